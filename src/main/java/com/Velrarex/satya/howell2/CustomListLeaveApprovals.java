/*
 * Adapter that lists leave requests from parallel string arrays using the list_leave_approval
 * layout. The id array decides how many rows appear, and each row shows a leave type with its
 * start and end dates.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListLeaveApprovals extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] ID;
    private final String[] Type;
    private final String[] SDate;
    private final String[] EDate;

    public CustomListLeaveApprovals(Activity context,
                                    String[] id, String[] type, String[] sdate, String[] edate) {
        // Row count comes from id; type, sdate and edate need at least as many entries.
        super(context, R.layout.list_leave_approval, id);
        this.context = context;
        this.ID = id;
        this.Type = type;
        this.SDate = sdate;
        this.EDate = edate;
    }

    /**
     * Each call inflates a new row and sets type, start date and end date from index position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_leave_approval, null, true);
        TextView txttype = (TextView) rowView.findViewById(R.id.LeaveType);
        txttype.setText(Type[position]);
        TextView txtSDate = (TextView) rowView.findViewById(R.id.StartDate);
        txtSDate.setText(SDate[position]);
        TextView txtEDate = (TextView) rowView.findViewById(R.id.EndDate);
        txtEDate.setText(EDate[position]);

        return rowView;
    }
}
