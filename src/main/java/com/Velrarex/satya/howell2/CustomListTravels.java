/*
 * Turns parallel string arrays into travel list rows, each showing the amount, origin and
 * destination found at one index.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListTravels extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] ID;
    private final String[] Site;
    private final String[] Amount;
    private final String[] Remarks;
    private final String[] From;
    private final String[] To;

    public CustomListTravels(Activity context,
                      String[] ID, String[] Site,String[] Amount,String[] Remarks,String[] From,String[] To) {
        // Row count comes from ID.length, so Amount, From and To must each hold at least that many
        // entries for getView to index them.
        super(context, R.layout.list_single_travel, ID);
        this.context = context;
        this.ID = ID;
        this.Site = Site;
        this.Amount = Amount;
        this.Remarks = Remarks;
        this.From = From;
        this.To=To;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a fresh row.
        View rowView= inflater.inflate(R.layout.list_single_travel, null, true);

        TextView txtAmount = (TextView) rowView.findViewById(R.id.AmountP);
        txtAmount.setText(Amount[position]);

        // The local names do not match the views: txtSite fills FromPlace from the From array, and
        // txtRemarks below fills ToPlace from To.
        TextView txtSite = (TextView) rowView.findViewById(R.id.FromPlace);
        txtSite.setText(From[position]);

        TextView txtRemarks = (TextView) rowView.findViewById(R.id.ToPlace);
        txtRemarks.setText(To[position]);


        return rowView;
    }

}
