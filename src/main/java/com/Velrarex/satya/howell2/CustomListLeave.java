/*
 * Adapter that shows leave entries from parallel string arrays using the list_single_leave layout.
 * The id array sets the row count, and each row shows the leave type, the start date and the
 * number of days at its position.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListLeave extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] ID;
    private final String[] Type;
    private final String[] SDate;
    private final String[] NoOfDays;

    public CustomListLeave(Activity context,
                           String[] id, String[] type, String[] sdate, String[] noOfDays) {
        // Row count comes from id, so type, sdate and noOfDays need at least that many entries.
        super(context, R.layout.list_single_leave, id);
        this.context = context;
        this.ID = id;
        this.Type = type;
        this.SDate = sdate;
        this.NoOfDays = noOfDays;
    }

    /**
     * Inflates a fresh row each call, without reusing the passed view, and fills it from index
     * position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single_leave, null, true);
        TextView txtSite = (TextView) rowView.findViewById(R.id.LeaveType);
        txtSite.setText(Type[position]);
        TextView txtDate = (TextView) rowView.findViewById(R.id.LeaveDate);
        txtDate.setText(SDate[position]);
        TextView txtDays = (TextView) rowView.findViewById(R.id.LeaveNoOfDays);
        txtDays.setText(NoOfDays[position]);

        return rowView;
    }
}
