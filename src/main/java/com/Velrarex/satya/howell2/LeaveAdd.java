/*
 * Lets an employee apply for leave. On creation it loads the leave type names from a web service
 * into a spinner, and each spinner selection fetches that type's available balance into a text
 * view. Three read-only date fields share one calendar and one picker listener, and controlid
 * records which field the picker will fill. Saving checks the fields, counts the inclusive days
 * and compares them with the shown balance. It then sends the request in a background task, whose
 * non-empty reply is taken as the new record's ID and passed, with the form values, to LeaveEdit.
 * Every touch stamps MainActivity.lastActivity, and resuming more than 60 seconds after the last
 * touch opens LoginActivity.
 */
package com.Velrarex.satya.howell2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the spinner's own selection listener, so picking a leave type calls onItemSelected
 * below.
 */
public class LeaveAdd extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner SpnrLeaveType;
    /**
     * Tells the shared picker which date field it is filling: 1 is the start date, 2 is the end
     * date, and any other value is the resume date. Each field's click listener sets it.
     */
    int controlid=0;
    EditText txtStartDate,txtEndDate,txtResumeDate,txtRemarks;
    Button btnSave;
    TextView TVLeaveAvl;
    /**
     * One calendar is shared by all three pickers, so each picker opens on the date last picked in
     * any field.
     */
    Calendar myCalendar;
    RadioGroup RGrp;
    RadioButton RBtn;
    ArrayList<HashMap<String, String>> arraylist;
    List<String> labels;
    /**
     * DownloadJSONM writes this from the background thread, first as the whole response and then
     * as each array element in turn.
     */
    JSONObject jsonobject;
    JSONArray jsonarray;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    /**
     * Employee ID read from the MyPref preferences. It stays empty when no ID is stored. It is
     * sent both as the balance query's card number and as the new leave's employee.
     */
    String EmpID="";
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_add);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        if (mPrefs.contains("EmpID")) {
            EmpID=mPrefs.getString("EmpID", "");
        }

        SpnrLeaveType=(Spinner)findViewById(R.id.spnrLeaveType);
        SpnrLeaveType.setOnItemSelectedListener(this);
        txtStartDate=(EditText)findViewById(R.id.txtLeaveStartDate);
        txtEndDate=(EditText)findViewById(R.id.txtLeaveEndDate);
        txtResumeDate=(EditText)findViewById(R.id.txtLeaveResume);
        txtRemarks=(EditText)findViewById(R.id.txtLeaveRemarks);
        btnSave=(Button)findViewById(R.id.BtnLeaveSave);
        TVLeaveAvl=(TextView)findViewById(R.id.txtLeaveAvailable);

        // The leave type list is fetched only when some network is active. Otherwise the spinner
        // gets no items, and saving stops at the leave type check.
        if(isNetworkConnected()) {
            new DownloadJSONM().execute(" ");
        }
        else {
            Toast.makeText(LeaveAdd.this, "Internet not Connected", Toast.LENGTH_SHORT).show();
        }

        myCalendar = Calendar.getInstance();
        txtStartDate.requestFocus();
        txtStartDate.setFocusable(true);
        // TYPE_NULL keeps the soft keyboard away, so these fields are filled only through the date
        // pickers.
        txtStartDate.setInputType(InputType.TYPE_NULL);
        txtEndDate.setInputType(InputType.TYPE_NULL);
        txtResumeDate.setInputType(InputType.TYPE_NULL);

        // Writes the picked date into whichever field opened the picker
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The calendar keeps the picked date, so the next picker for any field opens on
                // it.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if(controlid==1) {
                    updateStartDate();
                }
                else if(controlid==2) {
                    updateEndDate();
                }
                else {
                    updateResumeDate();
                }
            }
        };

        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show() does not wait for the user, so controlid is still set here before
                // onDateSet can run.
                new DatePickerDialog(LeaveAdd.this, 0, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                controlid=1;
            }
        });

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlid=2;
                new DatePickerDialog(LeaveAdd.this, 0, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        txtResumeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlid=3;
                new DatePickerDialog(LeaveAdd.this, 0, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // compareTo with the empty string gives zero only for an empty field. The three
                // date fields are checked in order, and only the first empty one is reported.
                int i=txtStartDate.getText().toString().compareTo("");
                if(i==0){
                    Toast.makeText(LeaveAdd.this,"Please fill Start Date",Toast.LENGTH_SHORT).show();
                }
                else {
                    if (txtEndDate.getText().toString().compareTo("") == 0) {
                        Toast.makeText(LeaveAdd.this, "Please fill End Date", Toast.LENGTH_SHORT).show();
                    } else {
                        if (txtResumeDate.getText().toString().compareTo("") == 0) {
                            Toast.makeText(LeaveAdd.this, "Please fill Resume Date", Toast.LENGTH_SHORT).show();
                        }

                        else {
                            // The selected item is null when no leave types were loaded, so no
                            // request is sent without a type.
                            if (SpnrLeaveType.getSelectedItem() == null) {
                                Toast.makeText(LeaveAdd.this, "Please provide Leave Type", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String leavetype = SpnrLeaveType.getSelectedItem().toString();

                            // Converts the picker's dd/MM/yyyy text into yyyy/MM/dd for the
                            // service and keeps the millisecond time for the day count. The end
                            // and resume dates below are converted the same way.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date sdate = null;
                            try {
                                sdate = sdf.parse(txtStartDate.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
                            String date1 = sdf1.format(sdate);
                            long startTime = sdate.getTime();

                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                            Date edate = null;
                            try {
                                edate = sdf2.parse(txtEndDate.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
                            String date2 = sdf3.format(edate);
                            long endTime = edate.getTime();

                            SimpleDateFormat sdf4 = new SimpleDateFormat("dd/MM/yyyy");
                            Date rdate = null;
                            try {
                                rdate = sdf4.parse(txtResumeDate.getText().toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy/MM/dd");
                            String date3 = sdf5.format(rdate);

                            // The checked day type button's label is sent as it is, and the exact
                            // text Half Day switches to the half day rules below.
                            RGrp = (RadioGroup) findViewById(R.id.radioDayType);
                            int selectedid = RGrp.getCheckedRadioButtonId();
                            RBtn = (RadioButton) findViewById(selectedid);
                            String DayType = RBtn.getText().toString();


                            String remarks = txtRemarks.getText().toString();
                            // Inclusive number of days between start and end date
                            long diffDays = Math.round((endTime - startTime) / (24 * 60 * 60 * 1000.0)) + 1;
                            // This is the balance shown by DownloadLeaveBalance. A failed fetch
                            // shows 0, so no request can pass the balance checks below, since by
                            // then diffDays is at least 1.
                            double LeaveDays = Double.parseDouble(TVLeaveAvl.getText().toString());
                            alertDialog = new AlertDialog.Builder(LeaveAdd.this).create();//Alert Dialog Object
                            alertDialog.setTitle("Error");
                            // Dividing by 86,400,000 ms and rounding absorbs a 23 or 25 hour day.
                            // A start and end two days apart give 172,800,000 / 86,400,000 = 2.0,
                            // so 3 days. An end one day before the start gives -1 + 1 = 0, which
                            // is rejected here. The same day gives 1.
                            if (diffDays < 1) {
                                alertDialog.setMessage("End Date can not be before Start Date!");
                                alertDialog.show();
                                return;
                            }
                            // A half day must start and end on the same day and needs at least 0.5
                            // days of balance. A full day request of 3 days against a balance of
                            // 2.5 is refused, because 3 > 2.5.
                            if (DayType.compareTo("Half Day") == 0) {
                                if (diffDays > 1) {
                                    alertDialog.setMessage("Can not take more than one half day!");
                                    alertDialog.show();
                                    return;
                                }
                                if (LeaveDays < 0.5) {
                                    alertDialog.setMessage("Enough Leave not available!");
                                    alertDialog.show();
                                    return;
                                }
                            } else {
                                if (diffDays > LeaveDays) {
                                    alertDialog.setMessage("Enough Leave not available!");
                                    alertDialog.show();
                                    return;
                                }
                            }


                            Toast.makeText(LeaveAdd.this, String.valueOf(LeaveDays), Toast.LENGTH_SHORT).show();
                            // The parameters go in the order BWLeaveAdd reads them: employee,
                            // type, start, end, resume, remarks and day type.
                            BWLeaveAdd backgroundWorker = new BWLeaveAdd(LeaveAdd.this);
                            backgroundWorker.execute(EmpID, leavetype, date1, date2, date3, remarks,DayType);
                        }
                    }
                }

            }
        });

    }

    private void updateStartDate() {

        String myFormat = "dd/MM/yyyy";
        // Writes the shared calendar's date back in the same dd/MM/yyyy form that the save handler
        // parses. Locale.US fixes the formatting locale whatever the device settings are.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edittext=(EditText)findViewById(R.id.txtLeaveStartDate);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateEndDate() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edittext=(EditText)findViewById(R.id.txtLeaveEndDate);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateResumeDate() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edittext=(EditText)findViewById(R.id.txtLeaveResume);
        edittext.setText(sdf.format(myCalendar.getTime()));
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only that an active network exists, not that the service answers.
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        long now = new Date().getTime();
        // lastActivity is a static millisecond timestamp shared with MainActivity. A gap of more
        // than 60000 ms, which is 60 seconds, since the last touch opens LoginActivity.
        if (now - MainActivity.lastActivity > 60000) {
            // The user returned after the inactivity timeout expired
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All touches will be handled here...
        MainActivity.lastActivity = new Date().getTime();
        // The time is stamped before the event is dispatched, so every touch on this screen,
        // handled or not, resets the timeout.
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long l) {

        if(isNetworkConnected()) {
            // Each selection refreshes the balance for that type, including the one made when the
            // adapter is first set.
            new DownloadLeaveBalance().execute(EmpID,parent.getItemAtPosition(pos).toString());
        }
        else {
            Toast.makeText(LeaveAdd.this, "Internet not Connected", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Fetches the available balance for one employee and leave type and shows it in TVLeaveAvl.
     * The save handler later compares the request against that value.
     */
    public class DownloadLeaveBalance extends AsyncTask<String, Void, String> {

        Context context;
        String Result="";
        AlertDialog alertDialog;

        @Override
        protected String doInBackground(String... params) {

            String CardNo=params[0];
            String s=params[1];
            HttpURLConnection httpURLConnection = null;
            try {
                // Only spaces are escaped, as %20. Other characters in the type name go into the
                // query unchanged.
                String LeaveType=s.replaceAll(" ","%20");
                String url_con = "http://leave-portal.example/Service1.svc/GetLeaveAvailableByCardNoLeaveType/?C="+CardNo+"&L="+LeaveType;

                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");

                httpURLConnection.connect();

                // getInputStream throws IOException on an HTTP error status, which lands in the
                // catch that sets Result to 0.
                InputStream inputStream = httpURLConnection.getInputStream();
                //iso-8859-1
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                String Line;

                // Lines are joined without separators, so a multi-line reply becomes one string.
                while ((Line = bufferedReader.readLine()) != null) {

                    Result += Line;
                }

                bufferedReader.close();

                inputStream.close();

                httpURLConnection.disconnect();



            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
                // Either failure shows a balance of 0 rather than leaving the previous type's
                // balance in place.
                Result="0";

            } catch (IOException e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                Result="0";
            } finally {
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }

            return Result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            // Double quotes are stripped from the reply, so a quoted number parses as a double in
            // the save handler.
            String s=result.replaceAll("\"", "");
            TVLeaveAvl.setText(s);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);

        }

    }

    /**
     * Sends the leave request as a GET query. On a non-empty reply it opens LeaveEdit, with the
     * reply as the record ID.
     */
    public class BWLeaveAdd extends AsyncTask<String, Void, String> {

        Context context;
        Bitmap photoBmp;
        URL connectURL;
        String Result="";
        InputStream in = null;
        InputStream Ins;
        AlertDialog alertDialog;

        /**
         * The context is used to build the result dialog in onPreExecute.
         */
        BWLeaveAdd(Context ctx) {
            context = ctx;
        }

        @Override
        protected String doInBackground(String... params) {

            String EmpID=params[0];
            String LeaveType = params[1];
            String SDate = params[2];
            String EDate=params[3];
            String RDate=params[4];
            String Remarks=params[5];
            String DayType=params[6];
            // Only Remarks is percent-encoded. The next line then turns the remaining spaces, as
            // in a leave type or day type label, into %20. Dates arrive as yyyy/MM/dd, slashes
            // included.
            String url_con = "http://leave-portal.example/Service1.svc/INSERTLeave2/?E="+EmpID+"&L="+LeaveType+"&D="+SDate+"&ED="+EDate+"&DR="+RDate+"&R="+Uri.encode(Remarks)+"&DT="+DayType;
            url_con = url_con.replaceAll(" ","%20");

            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");

                httpURLConnection.connect();

                InputStream inputStream = httpURLConnection.getInputStream();
                //iso-8859-1
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                String Line;

                while ((Line = bufferedReader.readLine()) != null) {

                    Result += Line;
                }

                bufferedReader.close();

                inputStream.close();

                httpURLConnection.disconnect();


                // Quotes are stripped here and again in onPostExecute, and the stripped text
                // becomes the record ID.
                Result=Result.replace("\"","");
                return Result;

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());

            } catch (IOException e) {
                Log.e("Error", String.valueOf(e.getMessage()));
            } finally {
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }

            // Reached only after an exception. It returns whatever text was read before the
            // exception, and onPostExecute reports an empty result as a save error.
            return Result;






        }

        @Override
        protected void onPreExecute() {
            // The dialog is built on the UI thread before the request starts, so onPostExecute
            // only has to set the message and show it.
            alertDialog = new AlertDialog.Builder(context).create();//Alert Dialog Object
            alertDialog.setTitle("Result");
        }

        @Override
        protected void onPostExecute(String result) {
            String s=result.replaceAll("\"", "");
            int i=s.compareTo("");
            // An empty reply means failure. Any other text is taken as the new leave's ID.
            if(i==0) {
                alertDialog.setMessage("Error saving, please try again");
                alertDialog.show();
            }
            else {

                Intent intent = new Intent(LeaveAdd.this,LeaveEdit.class);
                // The values are read again from the form rather than from the request parameters,
                // so they reflect the screen at the time the reply arrives.
                String leavetype = SpnrLeaveType.getSelectedItem().toString();


                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date sdate = null;
                try {
                    sdate = sdf.parse(txtStartDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The edit screen receives dates as dd-MMM-yy, with a month abbreviation in the
                // device's default locale, not the yyyy/MM/dd form sent to the service.
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yy");
                String date1 = sdf1.format(sdate);


                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                Date edate = null;
                try {
                    String txt=txtEndDate.getText().toString();
                    edate = sdf2.parse(txt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf3 = new SimpleDateFormat("dd-MMM-yy");
                String date2 = sdf3.format(edate);

                SimpleDateFormat sdf4 = new SimpleDateFormat("dd/MM/yyyy");
                Date rdate = null;
                try {
                    rdate = sdf4.parse(txtResumeDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf5 = new SimpleDateFormat("dd-MMM-yy");
                String date3 = sdf5.format(rdate);

                String remarks = txtRemarks.getText().toString();

                // ID holds the service's reply. The day type is not passed on.
                intent.putExtra("ID", s);
                intent.putExtra("Leavetype", leavetype);
                intent.putExtra("SDate", date1);
                intent.putExtra("EDate", date2);
                intent.putExtra("RDate", date3);
                intent.putExtra("Remarks", remarks);

                startActivity(intent);

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Loads the leave type names for the spinner. The list is replaced on each run, and a JSON
     * error keeps the names read so far.
     */
    private class DownloadJSONM extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Create an array to populate the spinner
            labels = new ArrayList<String>();

            // JSON file URL address
            String url = "http://leave-portal.example/Service1.svc/GetLeaveTypes";
            try {
                // A null result leaves labels empty, so the spinner ends up with no items.
                jsonobject = JSONFunctions.getJSONfromURL(url);
                if (jsonobject != null) {

                    // Expects an object with a LeaveTypes array whose elements each have a Name
                    // string.
                    jsonarray = jsonobject.getJSONArray("LeaveTypes");

                    for (int i = 0; i < jsonarray.length(); i++) {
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

            // Runs on the UI thread after the background list is complete. A non-empty adapter
            // gives the spinner a first selection, which calls onItemSelected and fetches that
            // type's balance.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(LeaveAdd.this, R.layout.leave_spinner_layout, labels);
            dataAdapter.setDropDownViewResource(R.layout.leave_spinner_layout);
            SpnrLeaveType.setAdapter(dataAdapter);
        }
    }
}
