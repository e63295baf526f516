/*
 * Lists hotel expenses with site, start and end dates and amount, using Advance's loading and idle
 * handling; rows open HotelEdit, and the null add screen hides the add button.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

// Hotel expenses come from the service: there is no add screen
public class Hotel extends Advance {

    public Hotel() {
        super("http://service.example/Service1.svc/GetHotelExpensesByEmpID/?E=", "HotelExpenses", HotelEdit.class, null);
    }

    @Override
    ArrayAdapter<String> adapter() {
        return new CustomListHotel(this, column("ID"), column("Site"), column("StartDate"), column("EndDate"), column("Amount"));
    }

    @Override
    void putExtras(Intent intent, JSONObject entry) {
        // Adds the two dates to Advance's ID, site, Amount and Remarks extras.
        super.putExtras(intent, entry);
        intent.putExtra("StartDate", entry.optString("StartDate"));
        intent.putExtra("EndDate", entry.optString("EndDate"));
    }
}
