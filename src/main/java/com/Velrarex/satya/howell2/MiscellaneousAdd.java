/*
 * Records a miscellaneous expense for the stored employee. Choosing a state in the first spinner
 * downloads that state's site names into the second spinner. Save checks that a site and an amount
 * are present and sends employee ID, site, amount and remarks to INSERTMisc. A non-empty reply is
 * treated as the new record's ID and passed, with the form values, to MiscellaneousEdit. Every
 * touch refreshes MainActivity.lastActivity, and onResume opens LoginActivity after more than a
 * minute without activity.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiscellaneousAdd extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    JSONObject jsonobject;
    JSONArray jsonarray;
    /**
     * Never read or written in this class.
     */
    ArrayList<HashMap<String, String>> arraylist;
    Spinner spinnerSite;
    /**
     * Replaced with a fresh list on each site download and read by that download's onPostExecute
     * to build the site adapter.
     */
    List<String> labels;
    String EmpID = "";
    Button btnSave;
    SharedPreferences.Editor mEditor;
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellaneous_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        // Without a stored ID, EmpID stays empty and is still sent with each save.
        if (mPrefs.contains("EmpID")) {
            EmpID = mPrefs.getString("EmpID", "");
        }
        Spinner spinner = (Spinner) findViewById(R.id.spnrStates);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.states_array, R.layout.spinner_layout);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        // Android normally reports a spinner's initial selection too, so the first state's sites
        // load when the screen opens.
        spinner.setOnItemSelectedListener(MiscellaneousAdd.this);

        spinnerSite = (Spinner) findViewById(R.id.spnrSite);

        btnSave = (Button) findViewById(R.id.btnMiscSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The site spinner has no selection while its list is empty, for example when a
                // download failed or returned no sites.
                if (spinnerSite.getSelectedItem() == null)

                    Toast.makeText(MiscellaneousAdd.this, "Please provide site", Toast.LENGTH_SHORT).show();

                else {

                    EditText txtamt = (EditText) findViewById(R.id.txtAmtMisc);
                    String AmtStr = txtamt.getText().toString().trim();
                    // compareTo("") returns 0 only for the empty string, so an amount of "   "
                    // trims to "" and is rejected.
                    int i = AmtStr.compareTo("");
                    if (i == 0) {
                        Toast.makeText(MiscellaneousAdd.this, "Please fill Amount", Toast.LENGTH_SHORT).show();
                    } else {

                        EditText txtremarks = (EditText) findViewById(R.id.txtRemarksMisc);
                        String Remarks = txtremarks.getText().toString();
                        String site = spinnerSite.getSelectedItem().toString();
                        BWMiscAdd backgroundWorker = new BWMiscAdd(MiscellaneousAdd.this);
                        // The amount goes out as text exactly as trimmed; it is not parsed or
                        // range-checked here.
                        backgroundWorker.execute(EmpID, site, AmtStr, Remarks);

                    }
                }
            }
        });

    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Every selection starts a new download. With no connection, the site spinner keeps its
        // previous list.
        if (isNetworkConnected()) {
            new DownloadJSONM().execute(adapterView.getItemAtPosition(pos).toString());
        } else
            Toast.makeText(MiscellaneousAdd.this, "Internet not Connected", Toast.LENGTH_SHORT).show();

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    @Override
    public void onResume() {
        super.onResume();

        final long now = new Date().getTime();
        final long duration = now - MainActivity.lastActivity;

        // 60000 ms is one minute: if lastActivity is 1,000,000 and now is 1,065,000, the gap of
        // 65,000 opens LoginActivity on top of this screen, which stays in the back stack.
        if (duration > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every touch before any child view does, so even touches consumed
        // by widgets count as activity.
        MainActivity.lastActivity = new Date().getTime();

        return super.dispatchTouchEvent(ev); /* do not return true here */
    }


    private class DownloadJSONM extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String State = params[0];
            // Only spaces are escaped, so "A B" becomes "A%20B"; other characters go into the URL
            // unchanged.
            State = State.replaceAll(" ", "%20");
            // A new list each run means a failed or empty response leaves the site spinner empty,
            // and Save then asks for a site.
            labels = new ArrayList<String>();
            try {
                jsonobject = JSONFunctions
                        .getJSONfromURL("http://service.example/Service1.svc/GetSiteByStateName/?S=" + State);

                if (jsonobject != null) {
                    // Locate the array name in JSON
                    jsonarray = jsonobject.getJSONArray("Sites");


                    for (int i = 0; i < jsonarray.length(); i++) {
                        // jsonobject is reused for each array element. An element without a "Name"
                        // string throws, which stops the loop but keeps the names already added.
                        jsonobject = jsonarray.getJSONObject(i);
                        // Retrive JSON Objects
                        labels.add(jsonobject.getString("Name"));
                    }
                }

            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Runs on the UI thread and replaces the whole site adapter with the labels just
            // downloaded.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MiscellaneousAdd.this, R.layout.spinner_layout, labels);
            // Drop down layout style
            dataAdapter
                    .setDropDownViewResource(R.layout.spinner_layout);

            // attaching data adapter to spinner
            spinnerSite.setAdapter(dataAdapter);
        }
    }

    public class BWMiscAdd extends AsyncTask<String, Void, String> {
        /**
         * Starts empty and collects every response line, so a failed or empty request leaves it as
         * "".
         */
        String Result = "";
        Context context;
        AlertDialog alertDialog;

        BWMiscAdd(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... args) {
            // Argument order matches backgroundWorker.execute(EmpID, site, AmtStr, Remarks) in the
            // Save handler.
            String EmpID = args[0];
            String site = args[1];
            String Amount = args[2];
            String Remarks = args[3];
            // Percent-encode query values (spaces become %20, '&' and the like are escaped)
            site = Uri.encode(site);
            Remarks = Uri.encode(Remarks);
            String url_con = "http://service.example/Service1.svc/INSERTMisc/?S=" + site + "&E=" + EmpID + "&A=" + Amount + "&R=" + Remarks;
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");


                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                while ((Line = bufferedReader.readLine()) != null) {

                    // Lines are joined with no separator, so a two-line reply "1" and "2" becomes
                    // "12".
                    Result = Result + Line;

                }


                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            } catch (IOException e) {
                // Errors are only logged; Result keeps whatever was read before the failure.
                Log.e("Error", String.valueOf(e.getMessage()));
            } finally {
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }

            return Result;
        }


        @Override
        protected void onPreExecute() {
            // The dialog is built here on the UI thread so that onPostExecute can fill in and show
            // it.
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Result");
        }

        @Override
        protected void onPostExecute(String result) {
            // Quotes are removed but the text is not trimmed. An empty result means the save
            // failed; anything else, such as "\"42\"", becomes the ID 42 passed on.
            String s = result.replaceAll("\"", "");
            int i = s.compareTo("");
            if (i == 0) {

                alertDialog.setMessage("Error saving, please try again");
                alertDialog.show();
            } else {

                Intent intent = new Intent(MiscellaneousAdd.this, MiscellaneousEdit.class);
                // The form values are read again from the views now, not taken from the values
                // that were sent.
                EditText txtremarks = (EditText) findViewById(R.id.txtRemarksMisc);
                String Remarks = txtremarks.getText().toString();
                String site = spinnerSite.getSelectedItem().toString();
                EditText txtamt = (EditText) findViewById(R.id.txtAmtMisc);
                String AmtStr = txtamt.getText().toString().trim();
                // These extra keys are the ones MiscellaneousEdit reads in its onCreate.
                intent.putExtra("ID", s);
                intent.putExtra("site", site);
                intent.putExtra("Remarks", Remarks);
                intent.putExtra("Amount", AmtStr);
                startActivity(intent);


            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

}
