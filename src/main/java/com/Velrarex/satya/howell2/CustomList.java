/*
 * Adapter that turns three parallel string arrays into list rows, one row per year entry, showing
 * year, month and amount in the list_single layout.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomList extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] Year;
    private final String[] Month;
    private final String[] Amt;

    public CustomList(Activity context,
                      String[] year, String[] month, String[] amt) {
        // The year array given to super sets the row count, so month and amt need at least as many
        // entries.
        super(context, R.layout.list_single, year);
        this.context = context;
        this.Year = year;
        this.Month = month;
        this.Amt = amt;
    }

    /**
     * Inflates a fresh row on every call, ignoring the recycled view, and reads index position
     * from each array.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single, null, true);
        TextView txtConYear = (TextView) rowView.findViewById(R.id.ConYear);
        TextView txtConMonth = (TextView) rowView.findViewById(R.id.ConMonth);
        TextView txtConAmt = (TextView) rowView.findViewById(R.id.ConAmt);

        txtConYear.setText(Year[position]);
        txtConMonth.setText(Month[position]);
        txtConAmt.setText(Amt[position]);

        return rowView;
    }
}
