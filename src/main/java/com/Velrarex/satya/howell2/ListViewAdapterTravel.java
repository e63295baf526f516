/*
 * Builds each row as ListViewAdapter does, then makes a tap start TravelSingleImage with the row's
 * TravelEdit.RANK and TravelEdit.FLAG values as the rank and flag extras.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

// A travel bill row opens the picture, where it can be deleted
public class ListViewAdapterTravel extends ListViewAdapter {

    public ListViewAdapterTravel(Context context, ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        // Final so the click listener keeps this row's map rather than reading data again at click
        // time.
        final HashMap<String, String> resultp = data.get(position);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, TravelSingleImage.class);
                intent.putExtra("rank", resultp.get(TravelEdit.RANK));
                intent.putExtra("flag", resultp.get(TravelEdit.FLAG));
                // No new-task flag is set, so the context given to the adapter has to be an
                // activity for this start to work.
                context.startActivity(intent);
            }
        });
        return itemView;
    }
}
