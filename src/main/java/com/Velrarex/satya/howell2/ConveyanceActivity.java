/*
 * Records a monthly conveyance expense on a form prefilled with the current year and a month list.
 * On every click, the save button re-reads the employee ID from the "MyPref" preferences and
 * redirects to GetUserIDActivity when it is empty. It then checks the amount and passes employee,
 * year, month, amount and remarks to BWConveyanceAdd, which sends them as a GET query. On a
 * non-empty reply, ConveyanceEdit opens with the reply as the record ID and the form values as
 * extras. Touches and onResume share the one-minute inactivity rule with the other screens.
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
import java.util.Calendar;
import java.util.Date;

public class ConveyanceActivity extends AppCompatActivity{
   
    EditText txtyear, txtAmt, txtRem;
    Spinner spn;
    private ImageView imageView;
    private Bitmap mImageBitmap;
    private String mCurrentPhotoPath;
    private static final int CAMERA_REQUEST = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    String path, EmpID = "";
    Bitmap photo;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    /**
     * Encodes one value as UTF-8 for the query string, with spaces as "%20" instead of "+".
     * Example: "Taxi fare" becomes "Taxi%20fare".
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
        setContentView(R.layout.activity_conveyance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtyear = (EditText) findViewById(R.id.txtYear);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The year is editable text; whatever it holds at save time is sent.
        txtyear.setText(Integer.toString(year));
        txtAmt = (EditText) findViewById(R.id.txtAmountExp);

        spn = (Spinner) findViewById(R.id.spinner);
        txtRem = (EditText) findViewById(R.id.txtRemarks);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.months_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Button saveButton = (Button) findViewById(R.id.btnSave);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);

                if (mPrefs.contains("EmpID")) {
                    EmpID = mPrefs.getString("EmpID", "");
                }
                // With no stored employee ID the user is sent to enter one and the save stops
                // here; the next click reads the preferences again.
                if ("".equals(EmpID)) {
                    Intent intent = new Intent(ConveyanceActivity.this, GetUserIDActivity.class);
                    ConveyanceActivity.this.startActivity(intent);
                    return;
                }

                // The amount is not trimmed here, so only a fully empty field is rejected.
                int i = txtAmt.getText().toString().compareTo("");
                if (i == 0) {
                    Toast.makeText(ConveyanceActivity.this, "Please fill Amount", Toast.LENGTH_SHORT).show();
                } else {

                    String year = txtyear.getText().toString();
                    // The month sent is the displayed label from months_array.
                    String month = spn.getSelectedItem().toString();
                    String amt = txtAmt.getText().toString();
                    String remarks = txtRem.getText().toString();

                    BWConveyanceAdd backgroundWorker = new BWConveyanceAdd(ConveyanceActivity.this);
                    // Order must match the params indices in doInBackground: employee, year,
                    // month, amount, remarks.
                    backgroundWorker.execute(EmpID, year, month, amt, remarks);
                }
            }
        });
    }

    public class BWConveyanceAdd extends AsyncTask<String, Void, String> {
        Context context;
        AlertDialog alertDialog;

        BWConveyanceAdd(Context ctx) {
            context = ctx;
        }

        String Result = "";
        InputStream in = null, Ins;
        Bitmap photoBmp;
        URL connectURL;

        @Override
        protected String doInBackground(String... params) {
            String EmpID = params[0];
            String year = params[1];
            String month = params[2];
            String amt = params[3];
            String remarks = params[4];

            // The URL ends with an open R= so the separately encoded remarks can be appended when
            // the URL object is built; the other values are encoded inline.
            String url_con = "http://service-host.example/Service1.svc/InsertConveyance/?E=" + encodeQueryValue(EmpID) + "&Y=" + encodeQueryValue(year) + "&M=" + encodeQueryValue(month) + "&A=" + encodeQueryValue(amt) + "&R=";
            String querystring=encodeQueryValue(remarks);
            HttpURLConnection httpURLConnection = null;
            try{
                URL url=new URL(url_con+querystring);

                httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                String Line;
                while((Line=bufferedReader.readLine())!=null)
                {
                    // Lines are concatenated without separators.
                    Result+=Line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                // Quotes are stripped here already, so the second strip in onPostExecute changes
                // nothing on this path; after a failure, Result keeps what was read without
                // stripping.
                Result=Result.replace("\"","");
                return Result;
            } catch (MalformedURLException e)
            {e.printStackTrace();
                Log.e("Error",e.getMessage());
            } catch (IOException e) {
                Log.e("Error",String.valueOf(e.getMessage()));
            } finally {
                // Disconnects on every path, including after an exception.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            return Result;
        }

        @Override
        protected void onPreExecute() {
            alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Result");
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty reply, including the empty Result left by a failed request, shows the error
            // dialog; any other text is taken as the new record ID.
            String s=result.replaceAll("\"","");
            int i=s.compareTo("");

            if(i==0)
            {
                alertDialog.setMessage("Error saving, please try again");
                alertDialog.show();
            }
            else
            {
                Intent intent=new Intent(ConveyanceActivity.this,ConveyanceEdit.class);

                // The views are looked up again and reassigned to the same fields; the values
                // passed on are those in the form now, not the ones that were sent.
                txtyear = (EditText) findViewById(R.id.txtYear);
                txtAmt = (EditText) findViewById(R.id.txtAmountExp);
                spn = (Spinner) findViewById(R.id.spinner);

                String year=txtyear.getText().toString();
                String month=spn.getSelectedItem().toString();
                String amt=txtAmt.getText().toString();
                String remarks=txtRem.getText().toString();

                intent.putExtra("ID",s);
                intent.putExtra("Year",year);
                intent.putExtra("Month",month);
                intent.putExtra("Amount",amt);
                intent.putExtra("Remarks",remarks);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();

        long now = new Date().getTime();

        // 60000 ms is one minute; for example, resuming 61000 ms after the last touch opens
        // LoginActivity.
        if(now - MainActivity.lastActivity > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
