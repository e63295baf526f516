/*
 * Lists the user's conveyance claims by year, month and amount on Advance's screen, but fetches
 * through BackgroundAllConveyance rather than a URL, so listUrl is null here.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

public class AllConveyances extends Advance {

    public AllConveyances() {
        super(null, "Conveyances", ConveyanceEdit.class, ConveyanceActivity.class);
    }

    @Override
    void load() {
        // Only EmpID is passed; listUrl is never used on this screen.
        new BackgroundAllConveyance(this).execute(EmpID);
    }

    @Override
    ArrayAdapter<String> adapter() {
        return new CustomList(this, column("Year"), column("Month"), column("Amount"));
    }

    @Override
    void putExtras(Intent intent, JSONObject entry) {
        // Remarks goes to the edit screen even though it is not a list column.
        intent.putExtra("ID", entry.optString("ID"));
        intent.putExtra("Year", entry.optString("Year"));
        intent.putExtra("Month", entry.optString("Month"));
        intent.putExtra("Amount", entry.optString("Amount"));
        intent.putExtra("Remarks", entry.optString("Remarks"));
    }
}
