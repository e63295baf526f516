/*
 * Turns parallel string arrays into list rows, each showing the site and date found at one index.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListSundays extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] ID;
    private final String[] Site;
    private final String[] Remarks;
    private final String[] SDate;

    public CustomListSundays(Activity context,
                      String[] ID, String[] Site,String[] SDate,String[] Remarks) {
        // The ID array backs the adapter, so the row count is ID.length; Site and SDate must be at
        // least that long, or getView throws for the last rows.
        super(context, R.layout.list_single_sundays, ID);
        this.context = context;
        this.ID = ID;
        this.Site = Site;
        this.Remarks = Remarks;
        this.SDate = SDate;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call and the passed-in view is not reused.
        View rowView= inflater.inflate(R.layout.list_single_sundays, null, true);

        TextView txtSite = (TextView) rowView.findViewById(R.id.SundaySite);
        txtSite.setText(Site[position]);

        TextView txtDate = (TextView) rowView.findViewById(R.id.SundayDate);
        txtDate.setText(SDate[position]);


        return rowView;
    }

}
