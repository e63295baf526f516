/*
 * Adapter that lists Sunday entries from three parallel string arrays, one row per site, showing
 * site, date and remark.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListSundayApprovals extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] Site;
    private final String[] SDate;
    private final String[] Remarks;

    public CustomListSundayApprovals(Activity context,
                                     String[] site, String[] sdate, String[] remarks) {
        // The site array sets the row count, so sdate and remarks need at least that many entries.
        super(context, R.layout.list_single_sundays, site);
        this.context = context;
        this.Site = site;
        this.SDate = sdate;
        this.Remarks = remarks;
    }

    /**
     * Each call inflates list_sunday_approvals afresh and fills site, date and remark from index
     * position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_sunday_approvals, null, true);
        TextView txtSite = (TextView) rowView.findViewById(R.id.SundaySite);
        txtSite.setText(Site[position]);
        TextView txtDate = (TextView) rowView.findViewById(R.id.SundayDate);
        txtDate.setText(SDate[position]);
        TextView txtRem = (TextView) rowView.findViewById(R.id.AppRemark);
        txtRem.setText(Remarks[position]);

        return rowView;
    }
}
