/*
 * Adapter pairing leave types with their available balances from two parallel string arrays, one
 * row per type.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListLeaveAvailable extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] Type;
    private final String[] Available;

    public CustomListLeaveAvailable(Activity context,
                                    String[] type, String[] available) {
        // The type array sets the row count, so available needs at least as many entries.
        super(context, R.layout.list_single_leave, type);
        this.context = context;
        this.Type = type;
        this.Available = available;
    }

    /**
     * Rows are inflated from list_leave_available on every call, showing the type and its
     * available value at index position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_leave_available, null, true);
        TextView txtSite = (TextView) rowView.findViewById(R.id.LeaveType);
        txtSite.setText(Type[position]);
        TextView txtAvl = (TextView) rowView.findViewById(R.id.LeaveAvl);
        txtAvl.setText(Available[position]);

        return rowView;
    }
}
