/*
 * Adapter that shows purchase rows from four parallel string arrays using the list_single_purchase
 * layout. The id array sets how many rows there are, and each row shows site, amount and remarks
 * at its position.
 */
package com.Velrarex.satya.howell2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomListPurchases extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] ID;
    private final String[] Site;
    private final String[] Amount;
    private final String[] Remarks;

    public CustomListPurchases(Activity context,
                               String[] id, String[] site, String[] amount, String[] remarks) {
        // Row count comes from id; site, amount and remarks need at least as many entries.
        super(context, R.layout.list_single_purchase, id);
        this.context = context;
        this.ID = id;
        this.Site = site;
        this.Amount = amount;
        this.Remarks = remarks;
    }

    /**
     * A new row is inflated per call, ignoring the recycled view, and its three fields are filled
     * from index position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single_purchase, null, true);
        TextView txtAmount = (TextView) rowView.findViewById(R.id.AmountP);
        txtAmount.setText(Amount[position]);
        TextView txtSite = (TextView) rowView.findViewById(R.id.SiteP);
        txtSite.setText(Site[position]);
        TextView txtRemarks = (TextView) rowView.findViewById(R.id.RemarksP);
        txtRemarks.setText(Remarks[position]);

        return rowView;
    }
}
