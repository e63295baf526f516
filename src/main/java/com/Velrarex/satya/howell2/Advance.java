/*
 * Lists one employee's entries from the web service, opens an edit screen for a tapped row and an
 * add screen from the button. The public constructor sets up advances; subclasses pass their own
 * URL, JSON array name and screens through the package constructor. onResume either sends an idle
 * user to login or calls load, which fetches listUrl plus EmpID in the background and hands the
 * reply to show. show replaces entries, and adapter, column and putExtras all read that shared
 * array by row index, so subclasses override those three to change columns and extras.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The user's advances from the service; the other list screens are this one with their own service call, rows and screens
public class Advance extends AppCompatActivity {

    /**
     * listUrl gets EmpID appended as the E query value; arrayName is the key of the array inside
     * the reply object. AllConveyances passes null for listUrl and replaces load instead.
     */
    final String listUrl, arrayName;
    /**
     * addScreen may be null, and onCreate then hides the add button.
     */
    final Class<?> editScreen, addScreen;
    /**
     * Starts empty so a click or column finds no rows before the first reply; show replaces it on
     * every load.
     */
    JSONArray entries = new JSONArray();
    ListView listview;
    /**
     * Read once in onCreate from MyPref; load appends it to listUrl.
     */
    String EmpID = "";
    SharedPreferences mPrefs;

    public Advance() {
        this("http://service-host.example/Service1.svc/GetAdvancesByEmpID/?E=", "Advances", AdvanceEdit.class, AdvanceAdd.class);
    }

    Advance(String listUrl, String arrayName, Class<?> editScreen, Class<?> addScreen) {
        this.listUrl = listUrl;
        this.arrayName = arrayName;
        this.editScreen = editScreen;
        this.addScreen = addScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        if (mPrefs.contains("EmpID")) {
            EmpID = mPrefs.getString("EmpID", "");
        }

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes entries directly, which holds because column builds
                // every list column in entries order.
                Intent intent = new Intent(Advance.this, editScreen);
                putExtras(intent, entries.optJSONObject(position));
                startActivity(intent);
            }
        });

        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        if (addScreen == null) {
            btnAdd.setVisibility(View.GONE);
        } else {
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Advance.this, addScreen));
                }
            });
        }
    }

    void load() {
        new BWurl(this) {
            @Override
            protected void onPostExecute(String json) {
                show(json);
            }
        }.execute(listUrl + EmpID);
    }

    // Shows the entries of the service's reply (null when it could not be had)
    void show(String json) {
        try {
            // A null reply from BWurl, unparsable text and a reply without arrayName all end as an
            // empty list rather than the previous one.
            entries = json == null ? new JSONArray() : new JSONObject(json).getJSONArray(arrayName);
        } catch (JSONException e) {
            Log.e("Error", e.getMessage());
            entries = new JSONArray();
        }
        listview.setAdapter(adapter());
    }

    ArrayAdapter<String> adapter() {
        return new CustomListAdvance(this, column("ID"), column("Site"), column("Amount"), column("Remarks"));
    }

    void putExtras(Intent intent, JSONObject entry) {
        intent.putExtra("ID", entry.optString("ID"));
        intent.putExtra("site", entry.optString("Site"));
        intent.putExtra("Amount", entry.optString("Amount"));
        intent.putExtra("Remarks", entry.optString("Remarks"));
    }

    /**
     * Gathers one field from each entry in order; optString turns a missing field into an empty
     * string, e.g. entries [{ID:7},{ID:8,Site:Goa}] give column("Site") = ["", "Goa"].
     */
    String[] column(String key) {
        String[] values = new String[entries.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = entries.optJSONObject(i).optString(key);
        }
        return values;
    }

    @Override
    public void onResume() {
        super.onResume();

        long now = new Date().getTime();

        // Over 60000 ms (one minute) since the last touch on any screen opens login instead of
        // loading: lastActivity 0 and now 60001 give login, while a gap of exactly 60000 still
        // loads.
        if (now - MainActivity.lastActivity > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // Reload: the edit screens come back here after a submit or a delete
            load();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stamped before dispatch, so every touch on this screen resets the shared idle clock that
        // each onResume checks.
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }
}
