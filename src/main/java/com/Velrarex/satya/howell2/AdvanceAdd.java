/*
 * Records a salary advance for the signed-in employee. Picking a state in the first spinner makes
 * DownloadJSONM download that state's site names into the site spinner. The save button checks
 * that a site and an amount are given, then BWAdvanceAdd sends employee ID, site, amount and
 * remarks as a GET query. When the service answers with a non-empty value, AdvanceEdit opens with
 * that value as the record ID. The employee ID is read once from the "MyPref" preferences at
 * creation, and touches stamp MainActivity.lastActivity, which onResume checks against a
 * one-minute limit.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class AdvanceAdd extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Holds the sites of the chosen state; its adapter is replaced each time DownloadJSONM
     * finishes.
     */
    Spinner spinnerSite;
    JSONObject jsonobject;
    JSONArray jsonarray;
    ArrayList<HashMap<String, String>> arraylist;
    /**
     * Site names built by DownloadJSONM on its worker thread and bound to spinnerSite when it
     * finishes; a new list is created for each download.
     */
    List<String> labels;
    Button btnSave;
    /**
     * Stays empty when the preferences hold no EmpID, and is then sent as an empty E value.
     */
    String EmpID="";

    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    /**
     * Percent-encodes one query value as UTF-8 and turns URLEncoder's "+" for spaces into "%20". A
     * literal plus is already "%2B" by then, so it is untouched. Example: "Site A&B" becomes
     * "Site%20A%26B". UTF-8 is always supported, so the wrapped exception is not expected.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        if(mPrefs.contains("EmpID"))
        {
            EmpID=mPrefs.getString("EmpID","");
        }

        Spinner spinner = (Spinner) findViewById(R.id.spnrStates);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.states_array, R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter);
        // Android also reports the first selection when the spinner is laid out, so the site list
        // loads for the initial state without user action.
        spinner.setOnItemSelectedListener(this);

        spinnerSite=(Spinner)findViewById(R.id.spnrSite);
        btnSave=(Button)findViewById(R.id.btnAdvanceSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null selection means the site list is empty, for example when the download
                // failed or returned no sites.
                if(spinnerSite.getSelectedItem()==null){
                    Toast.makeText(AdvanceAdd.this,"Please provide site",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    EditText txtamt= (EditText)findViewById(R.id.txtAmtAdvance);
                    // The amount is trimmed, so input of only spaces counts as empty.
                    String AmtStr=txtamt.getText().toString().trim();
                    int i=AmtStr.compareTo("");
                    if(i==0)
                    {
                        Toast.makeText(AdvanceAdd.this,"Please fill Amount",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {   EditText txtremarks=(EditText)findViewById(R.id.txtRemarksAdvance);
                        String Remarks=txtremarks.getText().toString();

                        String site=spinnerSite.getSelectedItem().toString();

                        BWAdvanceAdd backgroundWorker=new BWAdvanceAdd(AdvanceAdd.this);
                        // Argument order must match the params indices read in doInBackground:
                        // employee, site, amount, remarks.
                        backgroundWorker.execute(EmpID,site,AmtStr,Remarks);
                    }

                }
            }
        });
    }

    /**
     * Runs the insert request off the UI thread, then on the UI thread either reports failure in a
     * dialog or opens the edit screen for the new record.
     */
    public class BWAdvanceAdd extends AsyncTask<String, Void, String> {
        Context context;
        AlertDialog alertDialog;

        BWAdvanceAdd(Context ctx) {
            context = ctx;
        }
          /**
           * Accumulates the response body; it stays empty when the request fails, which
           * onPostExecute treats as a failed save.
           */
          String Result="";

        @Override
        protected String doInBackground(String... params) {

            String EmpID = params[0];
            String site = params[1];
            String Amount = params[2];
            String Remarks = params[3];

            // Each value is encoded before it goes into the query, so characters such as "&" or
            // "=" in the remarks cannot split it into extra parameters.
            site=encodeQueryValue(site);
            Remarks=encodeQueryValue(Remarks);
            EmpID=encodeQueryValue(EmpID);
            Amount=encodeQueryValue(Amount);

            String url_con="http://service-host.example/Service1.svc/INSERTAdvance/?S="+site+"&E="+EmpID+"&A="+Amount+"&R="+Remarks;

            HttpURLConnection httpURLConnection = null;
            try{
                URL url=new URL(url_con);

                httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                String Line;
                while((Line=bufferedReader.readLine())!=null)
                {
                    // Lines are joined without separators, so a multi-line reply becomes one
                    // string.
                    Result+=Line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                return Result;
            }catch (MalformedURLException e)
            {e.printStackTrace();
                Log.e("Error",e.getMessage());
            } catch (IOException e) {
                Log.e("Error",String.valueOf(e.getMessage()));
            } finally {
                // Disconnects on every path, including after an exception thrown before the normal
                // disconnect.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            return Result;
        }

        @Override
        protected void onPreExecute() {
            // Built here on the UI thread so that onPostExecute only has to set a message and show
            // it.
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Result");
        }

        @Override
        protected void onPostExecute(String result) {

            // Removing quotes turns a quoted reply such as "42" into 42, which becomes the record
            // ID. An empty reply, including the empty Result left by a failed request, shows the
            // error dialog.
            String s=result.replaceAll("\"","");
            int i=s.compareTo("");

            if(i==0)
            {
                alertDialog.setMessage("Error saving, please try again");
                alertDialog.show();
            }
            else
            {
                Intent intent=new Intent(AdvanceAdd.this,AdvanceEdit.class);

                // The extras are read again from the form at completion, not taken from the values
                // that were sent.
                EditText txtremarks=(EditText)findViewById(R.id.txtRemarksAdvance);
                String Remarks=txtremarks.getText().toString();

                String site=spinnerSite.getSelectedItem().toString();

                EditText txtamt= (EditText)findViewById(R.id.txtAmtAdvance);
                String AmtStr=txtamt.getText().toString().trim();

                intent.putExtra("ID",s);
                intent.putExtra("site",site);
                intent.putExtra("Remarks",Remarks);
                intent.putExtra("Amount",AmtStr);


                AdvanceAdd.this.startActivity(intent);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
        // Without an active network only a toast is shown, and the site spinner keeps its previous
        // list.
        if(isNetworkConnected()) {
            new DownloadJSONM().execute(parent.getItemAtPosition(pos).toString());
        }
        else{
            Toast.makeText(this, "Internet not Connected", Toast.LENGTH_SHORT).show();

        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // True whenever the system reports any active network; the connection state itself is not
        // examined.
        return cm.getActiveNetworkInfo() != null;
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private class DownloadJSONM extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params) {

            // Spaces in the state name are sent as %20 by encodeQueryValue.
            String State=encodeQueryValue(params[0]);
            // Create an array
            labels = new ArrayList<String>();
            // Retrieve JSON Objects from the given URL address
            try{
                jsonobject = JSONFunctions.getJSONfromURL("http://service-host.example/Service1.svc/GetSiteByStateName/?S="+State);

                // A null result leaves labels empty, so the site spinner ends up with no items.
                if(jsonobject!=null) {
                    // Locate the sites array
                    jsonarray = jsonobject.getJSONArray("Sites");

                    for (int i = 0; i < jsonarray.length(); i++) {
                        // Reuses jsonobject for each element of the "Sites" array and reads its
                        // "Name" field.
                        jsonobject = jsonarray.getJSONObject(i);
                        // Collect each site's name
                        labels.add(jsonobject.getString("Name"));
                    }
                }
            }
            catch (JSONException e) {
                // A JSON error stops the loop; names read before it stay in labels and are still
                // shown.
                Log.e("Error",e.getMessage());

                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            // Bind the downloaded site names to the site spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AdvanceAdd.this, R.layout.spinner_layout, labels);
            dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
            // Replacing the adapter resets the site selection to the first downloaded name.
            spinnerSite.setAdapter(dataAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        long now = new Date().getTime();

        // lastActivity is a shared static timestamp in milliseconds, and 60000 ms is one minute.
        // Example: a last touch 90000 ms ago gives 90000 > 60000, so LoginActivity is started.
        if(now - MainActivity.lastActivity > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on this screen refreshes the shared timestamp before normal dispatch, which
        // keeps the session alive.
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }
}
