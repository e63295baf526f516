/*
 * Turns a list of string maps into rows of listview_item: each map's ConveyanceEdit.RANK value
 * becomes the rank text, and its ConveyanceEdit.FLAG value is loaded as an image URL through
 * ImageLoader. The hotel, purchase and travel adapters reuse these same keys.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

// One row per uploaded bill: its rank and its picture
public class ListViewAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so the list a caller passes is the one the rows are read from.
     */
    ArrayList<HashMap<String, String>> data;
    ImageLoader imageLoader;

    public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row and starts a new image
        // download.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
        HashMap<String, String> resultp = data.get(position);
        TextView rank = (TextView) itemView.findViewById(R.id.rank);
        ImageView flag = (ImageView) itemView.findViewById(R.id.flag);
        rank.setText(resultp.get(ConveyanceEdit.RANK));
        imageLoader.DisplayImage(resultp.get(ConveyanceEdit.FLAG), flag);
        return itemView;
    }
}
