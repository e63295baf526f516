/*
 * Shows one miscellaneous record whose ID, site, amount and remarks arrive as intent extras. It
 * also downloads the record's rejection remarks by ID into a separate text view. Submit and Delete
 * each give BWurl a service URL carrying the ID and open Miscellaneous straight away. It applies
 * the same one-minute idle check and touch stamping as the add screen.
 */
package com.Velrarex.satya.howell2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class MiscellaneousEdit extends AppCompatActivity {
    /**
     * Taken from the "ID" extra and used in the remarks download and in both button URLs.
     */
    String ID;
    Button Submit, Delete;
    TextView txtSite, txtSdate, txtEdate, txtAmount, txtRemarks, remarks;
    String EmpID = "";

    SharedPreferences.Editor mEditor;
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miscellaneous_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);

        if (mPrefs.contains("EmpID")) {
            EmpID = mPrefs.getString("EmpID", "");
        }
        ID = getIntent().getStringExtra("ID");
        String site = getIntent().getStringExtra("site");
        txtSite = (TextView) findViewById(R.id.txtMiscEditSite);
        txtSite.setText(site);

        String amt = getIntent().getStringExtra("Amount");
        txtAmount = (TextView) findViewById(R.id.txtMiscEditAmount);
        // The amount is shown with a prefix, so an extra of "250" displays as "Rs. 250".
        txtAmount.setText("Rs. " + amt);

        String remark = getIntent().getStringExtra("Remarks");
        txtRemarks = (TextView) findViewById(R.id.txtRemarks);
        txtRemarks.setText(remark);
        Submit = (Button) findViewById(R.id.btnMiscEditSubmit);
        // The remarks download starts as soon as the screen is built, independent of the buttons.
        new DownloadRemarks().execute(ID);

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BWurl backgroundWorker = new BWurl(MiscellaneousEdit.this);
                // Miscellaneous is started right after the task is launched, without waiting for
                // the server's answer.
                backgroundWorker.execute("http://service.example/Service1.svc/SubmitMisc/?ID=" + ID);
                Intent intent = new Intent(MiscellaneousEdit.this, Miscellaneous.class);
                startActivity(intent);
            }
        });
        Delete = (Button) findViewById(R.id.btnMiscEditDelete);
        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BWurl backgroundWorker = new BWurl(MiscellaneousEdit.this);
                // As with Submit, the list screen opens without waiting for the delete request to
                // finish.
                backgroundWorker.execute("http://service.example/Service1.svc/DeleteMisc/?ID=" + ID);
                Intent intent = new Intent(MiscellaneousEdit.this, Miscellaneous.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        final long now = new Date().getTime();
        final long duration = now - MainActivity.lastActivity;

        // The same one-minute limit as elsewhere: a gap over 60000 ms since the last recorded
        // activity opens LoginActivity.
        if (duration > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch renews the shared timestamp before normal dispatch, so ongoing use of this
        // screen keeps the session alive.
        MainActivity.lastActivity = new Date().getTime();

        return super.dispatchTouchEvent(ev); /* do not return true here */
    }

    private class DownloadRemarks extends AsyncTask<String, Void, String> {
        /**
         * Starts as null, so a failed or empty request returns null.
         */
        String Result;


        @Override
        protected String doInBackground(String... params) {
            String ID = params[0];
            HttpURLConnection httpURLConnection = null;
            try {
                String url_con = "http://service.example/Service1.svc/GetMiscRejectionRemarksByID/?ID=" + ID;
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");


                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                while ((Line = bufferedReader.readLine()) != null) {

                    // Lines are joined with newlines, so a reply with the lines "a" and "b"
                    // becomes "a\nb", with no trailing newline.
                    Result = Result == null ? Line : Result + "\n" + Line;

                }


                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The downloaded remarks go to their own view, separate from txtRemarks, which shows
            // the remarks passed in.
            remarks = (TextView) findViewById(R.id.txtMiscEditRemarks);
            remarks.setText(s);
        }
    }
}
