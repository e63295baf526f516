/*
 * Adapter that builds hotel-style list rows from parallel string arrays using the
 * list_single_hotel layout. The id array fixes the number of rows, and each row shows a start
 * date, an end date and an amount taken from the same position.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListHotel extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] ID;
    private final String[] Site;
    private final String[] StartDate;
    private final String[] EndDate;
    private final String[] Amount;

    public CustomListHotel(Activity context,
                           String[] id, String[] site, String[] startdate, String[] enddate, String[] amount) {
        // Row count comes from id; startdate, enddate and amount need at least as many entries.
        super(context, R.layout.list_single_hotel, id);
        this.context = context;
        this.ID = id;
        this.Site = site;
        this.StartDate = startdate;
        this.EndDate = enddate;
        this.Amount = amount;
    }

    /**
     * A new row is inflated every call, and the three text views are filled from index position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single_hotel, null, true);
        TextView txtStartDate = (TextView) rowView.findViewById(R.id.StartDateH);
        TextView txtEndDate = (TextView) rowView.findViewById(R.id.EndDateH);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.AmountH);
        txtStartDate.setText(StartDate[position]);
        txtEndDate.setText(EndDate[position]);
        txtAmount.setText(Amount[position]);

        return rowView;
    }
}
