/*
 * Shows one conveyance claim passed in through intent extras, lets the user photograph a receipt
 * and upload it, and submits or deletes the claim through web service calls. onCreate fills the
 * text views from the extras and starts DownloadRemarks once, while onResume either sends the user
 * to LoginActivity after more than a minute without a touch or reloads the image list with
 * DownloadJSON. A camera result is scaled to half size, recompressed as JPEG into the file
 * createImageFile made, and uploaded over FTP by BackgroundTransfer. On a successful upload the
 * image name is recorded against the claim and the list is reloaded. The fields path,
 * mCurrentPhotoPath and imageFileName carry the photo file across the camera round trip, and
 * dispatchTouchEvent stamps MainActivity.lastActivity so the idle check has a time to compare.
 */
package com.Velrarex.satya.howell2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConveyanceEdit extends AppCompatActivity {

    /**
     * month shows the Month extra even though it is bound to the txtAmountExp view.
     */
    TextView month, year, amt,remark,remarks;
    Button Submit, Delete;

    /**
     * Copied from the launching intent's extras; id is appended to every service URL this screen
     * calls.
     */
    String Year, Month, Amount,rem;
    String id;

    /**
     * Both request codes are 1, but onActivityResult only compares against CAMERA_REQUEST.
     */
    private static final int CAMERA_REQUEST = 1;
    ProgressBar pb;

    /**
     * mCurrentPhotoPath is the "file:" form that Uri.parse needs to read the bitmap, while path is
     * the plain absolute path used to rewrite and upload the same file.
     */
    private String mCurrentPhotoPath;
    private Bitmap mImageBitmap;
    String path;
    Bitmap photo;
    String imageFileName;
    /**
     * Prefixes photo file names; with no stored EmpID the name simply starts with "JPEG_".
     */
    String EmpID = "";

    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Left null when the preference is missing, and then passed as is to BackgroundTransfer.
     */
    String FTPPassword;
    ProgressDialog mProgressDialog;

    // Declare Variables
    JSONObject jsonobject;
    JSONArray jsonarray;
    ListView listview;
    ListViewAdapter adapter;
    /**
     * Replaced by a new list on each DownloadJSON run, filled on the background thread and read in
     * onPostExecute.
     */
    ArrayList<HashMap<String, String>> arraylist;

    /**
     * These equal the map keys "rank" and "flag" that DownloadJSON writes.
     */
    static String RANK = "rank";
    static String FLAG = "flag";

    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conveyance_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The contains checks keep the defaults, empty EmpID and null FTPPassword, when a key was
        // never stored.
        mPrefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (mPrefs.contains("EmpID"))
            EmpID = mPrefs.getString("EmpID", "");
        if (mPrefs.contains("FtpPwd"))
            FTPPassword = mPrefs.getString("FtpPwd", "");

        Intent intent = getIntent();

        id = intent.getStringExtra("ID");
        Year = intent.getStringExtra("Year");
        Month = intent.getStringExtra("Month");
        Amount = intent.getStringExtra("Amount");
        rem = intent.getStringExtra("Remarks");

        month = (TextView) findViewById(R.id.txtAmountExp);
        year = (TextView) findViewById(R.id.txtYear);
        amt = (TextView) findViewById(R.id.txtAmt);
        remark = (TextView) findViewById(R.id.txtConvRemark);

        month.setText(Month);
        year.setText(Year);
        amt.setText("Rs. " + Amount);
        remark.setText(rem);

        pb = (ProgressBar) findViewById(R.id.progressBar);

        // Remarks are fetched once per creation, whereas the image list is reloaded on every
        // resume.
        new DownloadRemarks().execute(id);

        // Capture photo
        Button photoButton = (Button) findViewById(R.id.btnScan);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no app able to take pictures resolveActivity returns null and the click
                // does nothing.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // createImageFile sets path, mCurrentPhotoPath and imageFileName as a side
                        // effect; on IOException photoFile stays null and the camera is not
                        // started.
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        Log.i("Error", String.valueOf(ex.getMessage()));
                    }
                    if (photoFile != null) {
                        // EXTRA_OUTPUT makes the camera write the full-size image into this file,
                        // so onActivityResult reads the file rather than the returned intent.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                }
            }
        });

        Submit = (Button) findViewById(R.id.btnSave);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BWurl backgroundWorker = new BWurl(ConveyanceEdit.this);
                // The request runs on a background task and AllConveyances is started straight
                // away, without waiting for its reply.
                backgroundWorker.execute("http://hr-portal.example/Service1.svc/SubmitConveyance/?ID=" + id);

                Intent intent = new Intent(ConveyanceEdit.this, AllConveyances.class);
                startActivity(intent);
            }
        });

        Delete = (Button) findViewById(R.id.btnDelete);
        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BWurl backgroundWorker = new BWurl(ConveyanceEdit.this);
                // Same pattern as Submit: fire the delete request, then open AllConveyances at
                // once.
                backgroundWorker.execute("http://hr-portal.example/Service1.svc/DeleteConveyance/?ID=" + id);

                Intent intent = new Intent(ConveyanceEdit.this, AllConveyances.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        long now = (new Date()).getTime();

        // Example: last touch at 100000 ms and now 165000 ms gives 65000 > 60000, so login opens;
        // only the else branch reloads the image list.
        if (now - MainActivity.lastActivity > (60 * 1000)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        else
        // Execute DownloadJSON AsyncTask
        new DownloadJSON().execute(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Other request codes and cancelled captures fall through without any action.
            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                pb.setVisibility(View.VISIBLE);
                // Reads back the full-size image the camera wrote, through its "file:" URI.
                mImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(mCurrentPhotoPath));

                // Halves each side, truncating: 4000x3000 becomes 2000x1500, and an odd width of
                // 4001 gives 2000.
                photo = Bitmap.createScaledBitmap(mImageBitmap, (int) (mImageBitmap.getWidth() * 0.5), (int) (mImageBitmap.getHeight() * 0.5), true);
                Toast.makeText(this, "Please wait for image", Toast.LENGTH_SHORT).show();

                FileOutputStream fOut = null;
                // Overwrites the camera's file, so the uploaded file keeps the name stored in
                // imageFileName but holds the smaller JPEG.
                File file = new File(path);
                try {
                    fOut = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.JPEG, 60, fOut);

                    fOut.flush();
                    fOut.close();

                    // Both bitmaps are recycled once written and must not be drawn afterwards.
                    mImageBitmap.recycle();
                    photo.recycle();

                } catch (Exception e1) {
                    // Any failure while writing hides the spinner and returns before an upload is
                    // started.
                    Log.i("Error", e1.toString());
                    pb.setVisibility(View.GONE);
                    Toast.makeText(this, "Error uploading File", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner shown above is hidden by DownloadJSON's onPostExecute, which runs
                // after a successful upload.
                BackgroundTransfer backgroundWorker = new BackgroundTransfer(this, FTPPassword);
                backgroundWorker.execute(path);

                new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                    }
                }.start();
            }
        }
        catch (IOException e) {
            // Reached when getBitmap cannot read the captured file.
            e.printStackTrace();
            pb.setVisibility(View.GONE);
            Toast.makeText(this, "Error uploading File", Toast.LENGTH_SHORT).show();
        }
    }

    // The camera app may outlive this screen: keep where its photo goes
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        outState.putString("imageFileName", imageFileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        path = savedInstanceState.getString("path");
        mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        imageFileName = savedInstanceState.getString("imageFileName");
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Prefix is EmpID + "JPEG_" + timestamp + "_"; createTempFile then adds random digits and
        // ".jpg".
        imageFileName = EmpID + "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file path and name for the upload after capture
        path = image.getAbsolutePath();
        // Overwritten with the real name including the random part; BackgroundTransfer later sends
        // this name to BWConveyanceImagesInsert.
        imageFileName = image.getName();

        // The "file:" scheme lets Uri.parse in onActivityResult resolve it to this local file.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }


    /**
     * Uploads one local file over FTP and returns "Transferred" or an error text; its
     * onPostExecute runs on the UI thread and drives the follow-up calls.
     */
    public class BackgroundTransfer extends AsyncTask<String, Void, String> {

        AlertDialog alertDialog;

        Context context;

        static final String FTP_HOST = "ftp.hr-portal.example";
        static final String FTP_USER = "YOUR_FTP_USER";
        /**
         * Replaced by the constructor argument, which is the password read from preferences.
         */
        String FTP_PASS = "YOUR_FTP_PASSWORD";

        BackgroundTransfer(Context ctx, String ftppwd) {
            context = ctx;
            FTP_PASS = ftppwd;
        }

        @Override
        protected String doInBackground(String... arg) {
            // Absolute path of the local JPEG, as passed from onActivityResult.
            String fileName = arg[0];
            FTPClient client = new FTPClient();
            String msg = "Transferred";

            try {
                client.connect(FTP_HOST, 21);

                client.login(FTP_USER, FTP_PASS);
                // Binary mode sends the JPEG bytes unchanged, and the auto-noop keeps the control
                // connection alive during the transfer.
                client.setType(FTPClient.TYPE_BINARY);
                client.setAutoNoopTimeout(10000);
                client.changeDirectory("/httpdocs/Images/");
                // ftp4j stores the file under its local name, which matches imageFileName.
                client.upload(new File(fileName), new MyTransferListener());
                client.disconnect(true);

            } catch (Exception e) {
                e.printStackTrace();
                // Any step failing replaces msg with "Error " plus the exception; the disconnect
                // attempt's own failure is only logged.
                msg = "Error " + e.toString();
                try {
                    client.disconnect(true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return msg;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();

            // compareTo is 0 only for the exact text "Transferred", so any error text takes the
            // first branch.
            int i = result.compareTo("Transferred");

            if (i != 0) {
                Toast.makeText(context, "Error uploading File", Toast.LENGTH_SHORT).show();
            } else {
                // Runs on the UI thread, so it can use the activity's id and imageFileName to
                // record the uploaded image before reloading the list.
                BWConveyanceImagesInsert bWorker = new BWConveyanceImagesInsert(ConveyanceEdit.this);
                bWorker.execute(id, imageFileName);

                // Refresh List view
                new DownloadJSON().execute(id);
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        public class MyTransferListener implements FTPDataTransferListener {

            public void started() {
            }

            public void transferred(int length) {
            }

            public void completed() {
            }

            public void aborted() {
            }

            public void failed() {
            }
        }
    }

    private class DownloadRemarks extends AsyncTask<String, Void, String> {
        /**
         * Starts null and stays null for an empty body or a failure before the first line.
         */
        String Result;
        @Override
        protected String doInBackground(String... params) {
            String ID = params[0];
            String url_con;
            HttpURLConnection httpURLConnection = null;
            try {
                url_con = "http://hr-portal.example/Service1.svc/GetRejectionRemarksByID/?ID=" + ID;
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                InputStream inputStream = httpURLConnection.getInputStream();
                // The response is decoded as ISO-8859-1.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

                String Line;
                while ((Line = bufferedReader.readLine()) != null) {
                    // Joins lines with newlines: lines "A" and "B" give "A\nB".
                    Result = Result == null ? Line : Result + "\n" + Line;
                }

                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                return Result;

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            } catch (IOException e) {
                Log.e("Error", String.valueOf(e.getMessage()));
            } finally {
                // Runs on both the success and error paths, after the explicit disconnect above.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }

            // Reached only after an exception, returning whatever was read so far, possibly null.
            return Result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The remarks view is looked up here rather than in onCreate.
            remarks = (TextView) findViewById(R.id.txtRemarks);
            remarks.setText(s);
        }
    }

    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... Params) {

            // The id is appended as a path segment here, not as an "?ID=" query.
            String ConveyanceID = Params[0];

            // Create an array to populate the list view
            arraylist = new ArrayList<HashMap<String, String>>();

            // JSON file URL address
            jsonobject = JSONFunctions.getJSONfromURL("http://hr-portal.example/Service1.svc/GetConveyanceImages/" + ConveyanceID);

            // A null response leaves arraylist empty, so onPostExecute shows an empty list.
            if (jsonobject == null) return null;
            try {

                // Locate the array name in JSON
                jsonarray = jsonobject.getJSONArray("worldpopulation");

                // Each element supplies "rank" and "flag" strings; a missing key throws
                // JSONException, ending the loop with the earlier rows kept.
                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // jsonobject is reused per element, so after the loop it holds the last row,
                    // not the response.
                    jsonobject = jsonarray.getJSONObject(i);
                    // Retrive JSON Objects

                    map.put("rank", jsonobject.getString("rank"));
                    map.put("flag", jsonobject.getString("flag"));
                    // Set the JSON Objects into the array
                    arraylist.add(map);
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds a new adapter on every run and hides the spinner shown during capture.
         */
        @Override
        protected void onPostExecute(Void args) {
            // Locate the listview in activity_conveyance_edit.xml
            listview = (ListView) findViewById(R.id.listview2);
            // Pass the results into ListViewAdapter.java
            adapter = new ListViewAdapter(ConveyanceEdit.this, arraylist);
            // Set the adapter to the ListView
            listview.setAdapter(adapter);
            // Hide the progress bar

            pb.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch refreshes the time that onResume compares against the one-minute limit.
        MainActivity.lastActivity = (new Date()).getTime();

        return super.dispatchTouchEvent(event);
    }
}
