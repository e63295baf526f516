/*
 * Collects a year, month, amount and remarks for one expense, sends them to a web service in a
 * background GET request, and on a non-empty reply opens ExpensesEdit with the returned text as
 * the ID. The save click first needs an employee ID in shared preferences and a non-empty amount;
 * without the ID it opens GetUserIDActivity instead. Touches stamp MainActivity.lastActivity, and
 * onResume sends the user to LoginActivity when more than a minute has passed since that stamp.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Date;

public class ExpensesAdd extends AppCompatActivity {

    static final int REQUEST_IMAGE_CAPTURE = 1;
    Bitmap photo;


    String EmpID="";
    EditText txtyear,txtAmt;
    Spinner spn;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    EditText txtRem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtyear = (EditText) findViewById(R.id.txtYear);
        txtAmt = (EditText) findViewById(R.id.txtAmountExp);
        spn = (Spinner) findViewById(R.id.spinner);
        txtRem = (EditText) findViewById(R.id.txtRemarks);


        Spinner spinner = (Spinner) findViewById(R.id.spinner);
// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.months_array, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        Button saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // EmpID is a field, so if the key is absent it keeps its earlier value, the empty
                // string at first.
                mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                if (mPrefs.contains("EmpID")) {
                    EmpID = mPrefs.getString("EmpID", "");
                }
                // An empty employee ID aborts the save and opens the screen for entering one.
                if("".equals(EmpID))
                {
                    Intent intent = new Intent(ExpensesAdd.this, GetUserIDActivity.class);
                    startActivity(intent);
                    return;
                }
                // compareTo returns 0 only for an empty string, so only a blank amount is
                // rejected; year and remarks may be empty.
                int cmp = txtAmt.getText().toString().compareTo("");
                if(cmp == 0){
                    Toast.makeText(ExpensesAdd.this , "Please fill Amount", Toast.LENGTH_SHORT).show();
                }
                else {

                    String year = txtyear.getText().toString();

                    String month = spn.getSelectedItem().toString();
                    String amt = txtAmt.getText().toString();
                    String remarks = txtRem.getText().toString();
                    BWExpensesAdd bw_expenses = new BWExpensesAdd(ExpensesAdd.this);
                    // Arguments go in the fixed order employee ID, year, month, amount, remarks,
                    // which doInBackground reads by index 0 to 4.
                    bw_expenses.execute(EmpID, year, month, amt,remarks);
                }
            }});
    }
    /**
     * Runs the request off the UI thread; onPreExecute builds the dialog on the UI thread so
     * onPostExecute can show it on failure.
     */
    public class BWExpensesAdd extends AsyncTask<String,Void,String> {
        URL connectURL;
        Bitmap photoBmp;
        Context context;
        AlertDialog alertDialog;
        /**
         * Accumulates the reply; it starts empty, so a failed request returns the empty string
         * unless some lines were read before the error.
         */
        String Result ="";
        InputStream Ins;
        InputStream in = null;
        BWExpensesAdd(Context ctx){
            context = ctx;
        }

        private String encode(String value) throws UnsupportedEncodingException {
            // URLEncoder turns spaces into "+", which is then replaced with "%20"; for example
            // "taxi fare" becomes "taxi+fare" and then "taxi%20fare", while a literal plus was
            // already encoded as "%2B" and is left alone.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }

        @Override
        protected String doInBackground(String... params) {
            String EmpID = params[0];
            String year = params[1];
            String month =params[2];
            String amt =params[3];
            String remarks=params[4];
            HttpURLConnection httpURLConnection = null;
            try {
                String url_con = "http://expenses.example/Service1.svc/InsertExpense/?E=" + encode(EmpID) + "&Y=" + encode(year) + "&M=" + encode(month)+"&A=" + encode(amt)+"&R=";
                String querystring = encode(remarks);
                URL url = new URL(url_con+querystring);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                // The reply is read line by line as ISO-8859-1 and joined without line breaks.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                while ((Line = bufferedReader.readLine()) != null) {
                    Result += Line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                // Double quotes are stripped, so a quoted reply like "17" becomes 17 before it is
                // returned.
                Result = Result.replace("\"", "");
                return Result;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error",e.getMessage());
            } catch (IOException e) {
                Log.e("Error",String.valueOf(e.getMessage()));
            } finally {
                // Disconnect runs again here to cover the exception paths; on success the
                // connection was already closed above.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Reached only after an exception, returning whatever Result held at that point.
            return Result;

        }

        @Override
        protected void onPreExecute() {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Result");
        }

        @Override
        protected void onPostExecute(String result) {
            String s = result.replaceAll("\"","");

            // An empty reply, whether from a failed request or an empty response, is treated as a
            // save error.
            int cmp = s.compareTo("");

            if(cmp == 0){
                if (alertDialog != null) {
                    alertDialog.setMessage("Error saving, please try again");
                    alertDialog.show();
                }
            }
            else{

                Intent intent = new Intent(ExpensesAdd.this, ExpensesEdit.class);
                // Year, month and amount are read again from the screen rather than from the
                // values sent, so edits made while the request ran are what ExpensesEdit receives.
                txtyear = (EditText) findViewById(R.id.txtYear);
                txtAmt = (EditText) findViewById(R.id.txtAmountExp);
                spn = (Spinner) findViewById(R.id.spinner);
                String year = txtyear.getText().toString();
                String month = spn.getSelectedItem().toString();
                String amt = txtAmt.getText().toString();
                intent.putExtra("ID",s);
                intent.putExtra("Year",year);
                intent.putExtra("Month",month);
                intent.putExtra("Amount",amt);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch in this activity refreshes the shared timestamp checked in onResume.
        MainActivity.lastActivity = (new Date()).getTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume(){
        super.onResume();
        long now = (new Date()).getTime();
        // 60000 ms is one minute; LoginActivity is started on top without finishing this screen.
        if(now - MainActivity.lastActivity >60000) {
            Intent intent = new Intent(ExpensesAdd.this, LoginActivity.class);
            startActivity(intent);
        }
    }
    private static final int CAMERA_REQUEST = 1;
    private ImageView imageView;
    private String mCurrentPhotoPath;
    private Bitmap mImageBitmap;
    String path;
}
