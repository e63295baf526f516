/*
 * Collects one travel expense claim and sends it to a web service. Choosing a state in the first
 * spinner starts DownloadJSONM, which fetches that state's sites and fills the site spinner. The
 * Save button checks the inputs and passes six values to BWTravelAdd, which sends them as query
 * parameters in a GET request. A non-empty reply is taken as the new record's ID and opens
 * TravelEdit with that ID and the entered values. Touches stamp MainActivity.lastActivity, and
 * onResume compares that stamp with the clock to send an idle user to login.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-selected listener for the state spinner only; the site spinner has no listener,
 * so a picked site is only read when Save is clicked.
 */
public class TravelAdd extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Button btnSave;
    EditText txtFrom, txtTo, txtAmount, txtRemarks;
    /**
     * Read from shared preferences in onCreate and sent as-is as the E parameter; stays empty when
     * the key is absent.
     */
    String EmpID = "";
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    Spinner spinnerSite;
    /**
     * Site names from the latest DownloadJSONM run; a new list is built on the worker thread and
     * handed to the site spinner's adapter afterwards on the UI thread.
     */
    List<String> labels;

    JSONObject jsonobject;
    JSONArray jsonarray;
    ArrayList<HashMap<String, String>> arraylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_add);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtFrom = (EditText) findViewById(R.id.txtTravelFrom);
        txtTo = (EditText) findViewById(R.id.txtTravelTo);
        txtAmount = (EditText) findViewById(R.id.txtTravelAmount);
        txtRemarks = (EditText) findViewById(R.id.txtTravelRemarks);
        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        if (mPrefs.contains("EmpID")) {
            EmpID = mPrefs.getString("EmpID", "");
        }
        Spinner spinner = (Spinner) findViewById(R.id.spnrStates);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.states_array, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter);
        // Android also reports the initial selection once the adapter is set, so the sites for the
        // first state load without any user action.
        spinner.setOnItemSelectedListener(this);
        spinnerSite = (Spinner) findViewById(R.id.spnrSite);
        btnSave = (Button) findViewById(R.id.btnTravelSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site spinner stays empty until a site download returns at least one name, so
                // a null selection means no sites for the chosen state or no finished download.
                if (spinnerSite.getSelectedItem() == null) {
                    Toast.makeText(TravelAdd.this, "Please provide site", Toast.LENGTH_SHORT).show();

                } else {
                    // Only the amount is trimmed, so an amount of spaces counts as empty, while
                    // From or To made only of spaces passes its check and is sent.
                    String AmtStr = txtAmount.getText().toString().trim();
                    int i = AmtStr.compareTo("");
                    if (i == 0) {
                        Toast.makeText(TravelAdd.this, "Please fill Amount", Toast.LENGTH_SHORT).show();
                    } else if (txtFrom.getText().toString().compareTo("") == 0) {
                        Toast.makeText(TravelAdd.this, "Please fill From Column", Toast.LENGTH_SHORT).show();
                    } else if (txtTo.getText().toString().compareTo("") == 0) {
                        Toast.makeText(TravelAdd.this, "Please fill To Column", Toast.LENGTH_SHORT).show();
                    } else {
                        String Remarks = txtRemarks.getText().toString();
                        String site = spinnerSite.getSelectedItem().toString();
                        String from = txtFrom.getText().toString();
                        String to = txtTo.getText().toString();

                        // A new task is made per click because an AsyncTask runs only once; each
                        // click that passes the checks sends its own insert.
                        BWTravelAdd backgroundWorker = new BWTravelAdd(TravelAdd.this);
                        backgroundWorker.execute(EmpID, site, from, to, AmtStr, Remarks);
                    }
                }

            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Each state selection starts a fresh download, and the site spinner keeps its old list
        // until that download completes.
        if (isNetworkConnected()) {
            new DownloadJSONM().execute(adapterView.getItemAtPosition(i).toString());
        } else {
            Toast.makeText(this, "Internet not Connected", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isNetworkConnected() {
        // Checks only that some network is active, not that the service can be reached.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on this screen refreshes the shared timestamp that onResume here and in
        // TravelEdit compares against.
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        long idleTime = new Date().getTime() - MainActivity.lastActivity;

        // Idle for more than a minute: ask for login again
        if (idleTime > 60000L) {

            // Login is started on top, so this screen stays in the back stack with its entered
            // data.
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends the insert off the UI thread; the params must come in the order EmpID, site, from, to,
     * amount, remarks, as the click handler passes them.
     */
    public class BWTravelAdd extends AsyncTask<String, Void, String> {
        Bitmap photoBmp;
        URL connectURL;
        Context context;
        AlertDialog alertDialog;
        /**
         * Starts empty and is appended to only on a successful read, so any network failure
         * returns an empty string, which onPostExecute treats as a failed save.
         */
        String Result = "";
        InputStream Ins, in = null;

        BWTravelAdd(Context ctx) {
            context = ctx;
        }

        /**
         * URLEncoder writes spaces as plus signs, which are then swapped for %20; a literal plus
         * was already encoded as %2B and is left alone. Example: New Delhi becomes New%20Delhi. If
         * UTF-8 were unsupported, the raw value would be sent.
         */
        private String encodeParam(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String EmpID = params[0];
            String Site = params[1];
            String From = params[2];
            String To = params[3];
            String amount = params[4];
            String remarks = params[5];
            String url_con = "http://service.example/Service1.svc/InsertTravel/?E=" + encodeParam(EmpID) + "&S=" + encodeParam(Site) + "&F=" + encodeParam(From) + "&T=" + encodeParam(To) + "&A=" + encodeParam(amount) + "&R=" + encodeParam(remarks);
            url_con = url_con.replaceAll(" ", "%20");
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1 and its lines are joined with no separator,
                // so a multi-line body becomes one string.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                while ((Line = bufferedReader.readLine()) != null) {
                    Result += Line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                // Strips the quotes around a JSON string reply; for example, a body of "57"
                // becomes 57, the ID later passed to TravelEdit.
                Result = Result.replace("\"", "");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            } catch (IOException e) {
                Log.e("Error", String.valueOf(e.getMessage()));
            } finally {
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }

            return Result;
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before the request runs, so onPostExecute can show it; the
            // context is this activity.
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Result");
        }

        @Override
        protected void onPostExecute(String result) {
            result = result.replaceAll("\"", "");
            int i = result.compareTo("");
            // Empty means the request failed or the body held nothing but quotes; any other text
            // is taken as the new ID without checking its form.
            if (i == 0) {
                alertDialog.setMessage("Error saving, please try again");
                alertDialog.show();
            } else {
                // The values are read again from the views, not from the task's params, so edits
                // made while the request ran are what TravelEdit receives.
                Intent intent = new Intent(TravelAdd.this, TravelEdit.class);
                EditText txtremarks = (EditText) findViewById(R.id.txtTravelRemarks);
                String Remarks = txtremarks.getText().toString();
                String site = spinnerSite.getSelectedItem().toString();
                EditText txtamt = (EditText) findViewById(R.id.txtTravelAmount);
                String AmtStr = txtamt.getText().toString().trim();
                EditText txtfrm = (EditText) findViewById(R.id.txtTravelFrom);
                String from = txtfrm.getText().toString();
                EditText txtTo = (EditText) findViewById(R.id.txtTravelTo);
                String to = txtTo.getText().toString();

                intent.putExtra("ID", result);
                intent.putExtra("site", site);
                intent.putExtra("Remarks", Remarks);
                intent.putExtra("Amount", AmtStr);
                intent.putExtra("fromPlace", from);
                intent.putExtra("ToPlace", to);
                startActivity(intent);

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Fetches the site names for one state name and puts them into the site spinner.
     */
    private class DownloadJSONM extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String State = params[0];
            // Only spaces are escaped here, unlike the full encoding in BWTravelAdd; for example,
            // Tamil Nadu becomes Tamil%20Nadu.
            State = State.replaceAll(" ", "%20");
            // A fresh list is made per run, so on a null reply or a JSON error the spinner gets
            // only the names read so far, possibly none.
            labels = new ArrayList<String>();
            try {
                String url = "http://service.example/Service1.svc/GetSiteByStateName/?S=" + State;
                jsonobject = JSONFunctions.getJSONfromURL(url);
                if (jsonobject != null) {

                    jsonarray = jsonobject.getJSONArray("Sites");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // The jsonobject field is reused for each element, overwriting the reply
                        // object it held.
                        jsonobject = jsonarray.getJSONObject(i);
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
            // Runs on the UI thread, where replacing the spinner's adapter is allowed.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(TravelAdd.this, R.layout.spinner_layout, labels);

            dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
            spinnerSite.setAdapter(dataAdapter);

        }
    }
}
