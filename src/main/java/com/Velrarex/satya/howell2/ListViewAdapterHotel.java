/*
 * Behaves exactly as ListViewAdapter: same row layout, keys and image loading.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapterHotel extends ListViewAdapter {

    public ListViewAdapterHotel(Context context, ArrayList<HashMap<String, String>> arraylist) {
        super(context, arraylist);
    }
}
