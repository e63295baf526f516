/*
 * Records a new purchase against a site and, once the web service accepts it, opens the edit
 * screen for that purchase. Choosing a state in the first spinner starts DownloadJSONM, which
 * fetches that state's site names and refills the site spinner. The save button checks that a site
 * is selected and the amount is not blank, then passes the employee ID, site, amount and remarks
 * to BWPurchaseAdd. BWPurchaseAdd sends them as an HTTP GET and, on a non-empty reply, starts
 * PurchaseEdit with that reply and the form values. An idle check compares the current time with
 * MainActivity.lastActivity, which dispatchTouchEvent refreshes on every touch; after more than a
 * minute without a touch, resuming the screen sends the user to login.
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

public class PurchaseAdd extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    Spinner spinnerSite;
    /**
     * Site names, replaced by a fresh list on every DownloadJSONM run in the background and read
     * by that run's onPostExecute to build the site adapter.
     */
    List<String> labels;
    int controlid = 1;
    ArrayList<HashMap<String, String>> arraylist;
    JSONObject jsonobject;
    JSONArray jsonarray;
    Button btnSave;
    /**
     * Filled from the "MyPref" preferences in onCreate; if the key is absent, it stays empty and
     * is sent to the service that way.
     */
    String EmpID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        if (mPrefs.contains("EmpID")){
            EmpID=mPrefs.getString("EmpID","");
        }
        Spinner spinner= (Spinner) findViewById(R.id.spnrStates);
        // The state spinner is fed from a resource array, and this activity is its selection
        // listener, so every state choice reloads the site list.
        ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this,R.array.states_array,R.layout.spinner_layout);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        spinnerSite = (Spinner) findViewById(R.id.spnrSite);
        btnSave = (Button) findViewById(R.id.btnPurchaseSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The site spinner has no selected item until a site download has filled it, or
                // when the chosen state returned no sites.
                if (spinnerSite.getSelectedItem() != null){
                    EditText txtamt = (EditText) findViewById(R.id.txtAmtPurchase);
                    String AmtStr = txtamt.getText().toString().trim();
                    // compareTo("") returns 0 only for the empty string, so input that is blank
                    // after trim, such as "   ", is refused. The amount is not checked to be a
                    // number.
                    int i = AmtStr.compareTo("");
                    if (i != 0) {
                        EditText txtremarks = (EditText) findViewById(R.id.txtRemarksPurchase);
                        String Remarks = txtremarks.getText().toString();
                        String site = spinnerSite.getSelectedItem().toString();
                        BWPurchaseAdd backgroundWorker = new BWPurchaseAdd(PurchaseAdd.this);
                        // The argument order must match the indexes read in
                        // BWPurchaseAdd.doInBackground: 0 employee, 1 site, 2 amount, 3 remarks.
                        backgroundWorker.execute(EmpID,site,AmtStr,Remarks);
                    }
                    else
                        Toast.makeText(PurchaseAdd.this,"Please fill Amount",Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(PurchaseAdd.this,"Please provide site",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Reports true whenever the system has an active network entry; whether that network actually
     * reaches the service is not tested.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (isNetworkConnected()) {

            // The selected state's label becomes the only parameter of the site download.
            new DownloadJSONM().execute(adapterView.getItemAtPosition(i).toString());
        } else {
            Toast.makeText(this, "Internet not Connected", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume(){
        super.onResume();
        long now=new Date().getTime();
        // 60000 ms is one minute. For example, with lastActivity at 1,000,000 and now at
        // 1,090,000, the difference of 90,000 exceeds it and login opens on top of this screen,
        // which is not finished.
        if(now-MainActivity.lastActivity>60000){
            Intent intent =new Intent(this,LoginActivity.class);
            startActivity(intent);
        }
    }
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on this screen refreshes the shared idle timestamp before the touch is
        // handled as usual.
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }
    private class DownloadJSONM extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {
            String State = params[0];
            String Url = null;
            // Only spaces are escaped, so "A B" becomes "A%20B"; other characters go into the
            // query unchanged.
            State = State.replaceAll(" ", "%20");

            // A new list on each run drops the previous state's sites. If the request or parsing
            // fails, the list stays empty and the site spinner is cleared.
            labels = new ArrayList<>();

            try {
                Url = "http://service.example/Service1.svc/GetSiteByStateName/?S=" + State;

                // Retrieve JSON Objects from the given URL address
                jsonobject = JSONFunctions.getJSONfromURL(Url);

                if (jsonobject != null) {

                    // The reply must be an object with a "Sites" array whose entries each carry a
                    // "Name" string. The jsonobject field is reused per entry, so after the loop
                    // it holds the last site.
                    jsonarray = jsonobject.getJSONArray("Sites");


                    for (int i = 0; i < jsonarray.length(); i++) {

                        jsonobject = jsonarray.getJSONObject(i);
                        // Populate spinner with site names
                        labels.add(jsonobject
                                .getString("Name"));


                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop but keeps the names already added; if the third
                // entry lacks "Name", the first two are still shown.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after the download, so it is the only place the site spinner's
         * adapter is replaced.
         */
        @Override
        protected void onPostExecute(Void args) {

            // Spinner adapter
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                    PurchaseAdd.this,R.layout.spinner_layout,
                    labels);

            spinnerAdapter.setDropDownViewResource(R.layout.spinner_layout);


            // Set the adapter to the spinner
            spinnerSite.setAdapter(spinnerAdapter);

        }

    }


    /**
     * Saves one purchase: doInBackground sends the GET and returns the reply text, and
     * onPostExecute opens the edit screen or reports failure.
     */
    public class BWPurchaseAdd extends AsyncTask<String,Void,String> {
        AlertDialog alertDialog;
        Context context;
        String Result="";
        BWPurchaseAdd(Context ctx){
            context=ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            String EmpID=params[0];
            String site = params[1];
            String Amount = params[2];
            String Remarks = params[3];
            // Every value is passed through Uri.encode, so spaces, "&" or "=" in a site or remark
            // cannot break the query string.
            site = Uri.encode(site);
            Remarks = Uri.encode(Remarks);
            String url_con = "http://service.example/Service1.svc/INSERTPurchases/?S="+site+"&E="+Uri.encode(EmpID)+"&A="+Uri.encode(Amount)+"&R="+Remarks;

            HttpURLConnection httpURLConnection = null;
            try {
                URL url=new URL(url_con);
                httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                InputStream inputStream=httpURLConnection.getInputStream();
                // The reply is decoded as ISO-8859-1 and its lines are joined with no separator,
                // so a reply of "12" followed by a newline becomes "12".
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                String Line;
                while ((Line=bufferedReader.readLine())!=null)
                {
                    // Result is a field that starts empty, so each BWPurchaseAdd instance is meant
                    // for a single execute.
                    Result+=Line;
                }
                bufferedReader.close();

                inputStream.close();
                httpURLConnection.disconnect();
                return Result;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error",e.getMessage());
                // Any failure returns an empty string, which onPostExecute treats as a failed
                // save.
                Result="";
            } catch (IOException e) {
                Log.e("Error",String.valueOf(e.getMessage()));
                Result="";
            } finally {
                // The finally block releases the connection even when an exception skipped the
                // disconnect on the normal path.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            return Result;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created on the UI thread before the request starts, using the activity
            // passed to the constructor.
            alertDialog=new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Result");
        }

        @Override
        protected void onPostExecute(String result) {
            // Double quotes are stripped from the reply, so a JSON string reply "\"57\"" becomes
            // 57.
            String s=result.replaceAll("\"","");
            alertDialog.setMessage(s);
            alertDialog.show();
            int i=s.compareTo("");
            // On an empty reply, the dialog that was just shown with the empty text gets the error
            // message instead.
            if (i==0){
                alertDialog.setMessage("Error saving, please try again");
                alertDialog.show();
            }
            else{
                // A non-empty result is the new purchase ID
                Intent intent=new Intent(PurchaseAdd.this,PurchaseEdit.class);
                // The form values are read from the views when the reply arrives, not the ones
                // that were sent, and they are passed on as extras.
                EditText txtremarks = (EditText) findViewById(R.id.txtRemarksPurchase);
                String Remarks = txtremarks.getText().toString();
                String site = spinnerSite.getSelectedItem().toString();
                EditText txtamt = (EditText) findViewById(R.id.txtAmtPurchase);
                String AmtStr = txtamt.getText().toString().trim();
                intent.putExtra("ID",s);
                intent.putExtra("site",site);
                intent.putExtra("Remarks",Remarks);
                intent.putExtra("Amount",AmtStr);
                startActivity(intent);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
