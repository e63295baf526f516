/*
 * Lists travel entries from the Travels array, adding From and To columns to Advance's and sending
 * them on to TravelEdit.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

public class Travel extends Advance {

    public Travel() {
        super("http://service.example/Service1.svc/GetTravelsByEmpID/?E=", "Travels", TravelEdit.class, TravelAdd.class);
    }

    @Override
    ArrayAdapter<String> adapter() {
        return new CustomListTravels(this, column("ID"), column("Site"), column("Amount"), column("Remarks"), column("From"), column("To"));
    }

    @Override
    void putExtras(Intent intent, JSONObject entry) {
        super.putExtras(intent, entry);
        // The keys change on the way: the reply's From and To are sent as fromPlace and ToPlace.
        intent.putExtra("fromPlace", entry.optString("From"));
        intent.putExtra("ToPlace", entry.optString("To"));
    }
}
