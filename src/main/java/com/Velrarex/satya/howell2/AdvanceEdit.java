/*
 * Shows one saved advance that AdvanceAdd passes in through the ID, site, Amount and Remarks
 * extras, and fetches its rejection remarks by ID in DownloadRemarks. The Submit and Delete
 * buttons each start a BWurl request carrying the ID and open Advance straight away, without
 * waiting for the reply. As on the other screens, touches refresh MainActivity.lastActivity, and
 * onResume opens LoginActivity after a minute without one.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvanceEdit extends AppCompatActivity {

    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    JSONObject jsonobject;
    JSONArray jsonarray;
    TextView txtSite,txtAmount,txtEdate,txtSdate,txtRemarks,remarks;
    Button Submit,Delete;
    /**
     * ID is the record identifier returned by the insert service; it is placed in request URLs as
     * received.
     */
    String ID,EmpID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs=getSharedPreferences("MyPref",MODE_PRIVATE);
        if(mPrefs.contains("EmpID")) {
            EmpID = mPrefs.getString("EmpID", "");
        }

        ID=getIntent().getStringExtra("ID");

        String site=getIntent().getStringExtra("site");
        txtSite=(TextView)findViewById(R.id.txtAdvanceEditSite);
        txtSite.setText(site);

        String amt=getIntent().getStringExtra("Amount");
        txtAmount=(TextView)findViewById(R.id.txtAdvanceEditAmount);
        // The amount arrives as the raw typed text; only the "Rs. " prefix is added for display.
        txtAmount.setText("Rs. "+amt);

        String remark=getIntent().getStringExtra("Remarks");
        txtRemarks=(TextView)findViewById(R.id.txtRemarks);
        txtRemarks.setText(remark);

        // Started before the buttons are wired; its result fills a separate remarks view when it
        // arrives.
        new DownloadRemarks().execute(ID);

        Submit=(Button)findViewById(R.id.btnAdvanceEditSubmit);

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BWurl backgroundWorker=new BWurl(AdvanceEdit.this);
                // execute returns at once, so the Advance screen opens while the request is still
                // running.
                backgroundWorker.execute("http://service-host.example/Service1.svc/SubmitAdvance/?ID="+ID);

                Intent intent=new Intent(AdvanceEdit.this,Advance.class);
                AdvanceEdit.this.startActivity(intent);
            }
        });

        Delete=(Button)findViewById(R.id.btnAdvanceEditDelete);

        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BWurl backgroundWorker=new BWurl(AdvanceEdit.this);
                backgroundWorker.execute("http://service-host.example/Service1.svc/DeleteAdvance/?ID="+ID);

                Intent intent=new Intent(AdvanceEdit.this,Advance.class);
                AdvanceEdit.this.startActivity(intent);
            }
        });

    }

    private class DownloadRemarks extends AsyncTask<String, Void, String>
    {
        /**
         * Starts null so the first line is taken as it is, and later lines are joined with "\n".
         * Example: reply lines "a" and "b" give "a\nb".
         */
        String Result;
        @Override
        protected String doInBackground(String... params) {
            String ID=params[0];
            HttpURLConnection httpURLConnection = null;
            try{
                String url_con="http://service-host.example/Service1.svc/GetAdvanceRejectionRemarksByID/?ID="+ID;

                URL url=new URL(url_con);

                httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                String Line;
                while((Line=bufferedReader.readLine())!=null)
                {
                    Result = Result == null ? Line : Result + "\n" + Line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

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
            // Reached only after an exception; returns the lines read so far, or null if none were
            // read.
            return Result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The fetched rejection remarks go to txtAdvanceEditRemarks, separate from txtRemarks,
            // which shows the remarks passed in.
            remarks=(TextView)findViewById(R.id.txtAdvanceEditRemarks);
            remarks.setText(s);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        long now = new Date().getTime();

        // Same one-minute (60000 ms) inactivity check as AdvanceAdd, against the shared static
        // timestamp.
        if(now - MainActivity.lastActivity > 60000) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }
}
