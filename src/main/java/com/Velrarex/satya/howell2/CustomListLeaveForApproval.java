/*
 * Adapter listing leave entries with the employee name from parallel string arrays. The id array
 * sets the row count, and each row shows name, start date and leave type.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListLeaveForApproval extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] ID;
    private final String[] Type;
    private final String[] SDate;
    private final String[] Name;

    public CustomListLeaveForApproval(Activity context,
                                      String[] id, String[] type, String[] sdate, String[] name) {
        // Row count comes from id, so type, sdate and name need at least that many entries.
        super(context, R.layout.list_single_leave, id);
        this.context = context;
        this.ID = id;
        this.Type = type;
        this.SDate = sdate;
        this.Name = name;
    }

    /**
     * Each call inflates list_leave_for_approval afresh and fills name, date and type from index
     * position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_leave_for_approval, null, true);
        TextView txtname = (TextView) rowView.findViewById(R.id.EmpName);
        txtname.setText(Name[position]);
        TextView txtDate = (TextView) rowView.findViewById(R.id.LeaveDate);
        txtDate.setText(SDate[position]);
        TextView LeaveType = (TextView) rowView.findViewById(R.id.LeaveType);
        LeaveType.setText(Type[position]);

        return rowView;
    }
}
