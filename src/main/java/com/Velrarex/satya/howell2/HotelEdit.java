/*
 * Shows one hotel expense entry received through intent extras, lets the user attach camera photos
 * of bills, and submits or deletes the entry through web service calls keyed by ID. On creation it
 * fills the text fields and fetches rejection remarks; each resume either sends the user to login
 * after a minute without touches or reloads the list of bill images. A photo goes from
 * createImageFile, which reserves a file, to the camera app, then to onActivityResult, which
 * halves it and rewrites it in place, then to BackgroundTransfer, which sends it by FTP and, on
 * success, records the file name for the entry and reloads the list. The fields path,
 * mCurrentPhotoPath and imageFileName carry that state between these steps and are kept in the
 * instance state.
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

public class HotelEdit extends AppCompatActivity {
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Button Submit, Delete;
    String ID, FTPPassword, imageFileName;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    /**
     * The camera intent is sent with REQUEST_IMAGE_CAPTURE while onActivityResult checks
     * CAMERA_REQUEST; both equal 1, so the result is matched.
     */
    private static final int CAMERA_REQUEST = 1;
    Bitmap photo;
    TextView txtSite, txtRemarks, txtSdate, txtEdate, txtAmount, remarks;
    /**
     * Stays empty when no EmpID is stored, in which case image file names just start with "JPEG_".
     */
    String EmpID = "";
    //DOWNLOAD
    ListViewAdapterHotel adapter;
    /**
     * Replaced by every DownloadJSON run on its worker thread and then handed to a new adapter on
     * the UI thread; each map holds a "rank" and a "flag" entry.
     */
    ArrayList<HashMap<String, String>> arraylist;
    JSONObject jsonobject;
    JSONArray jsonarray;
    ListView listview;
    ProgressBar pb;
    /**
     * RANK and FLAG hold the same strings DownloadJSON uses as map keys.
     */
    static String RANK = "rank";
    static String FLAG = "flag";
    ProgressDialog mProgressDialog;
    //IMAGE
    private String mCurrentPhotoPath;
    private Bitmap mImageBitmap;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = getSharedPreferences("MyPref",MODE_PRIVATE);
        if(mPrefs.contains("EmpID")) EmpID = mPrefs.getString("EmpID","");
        // FTPPassword stays null when no "FtpPwd" is stored, and is passed as is to
        // BackgroundTransfer.
        if(mPrefs.contains("FtpPwd")) FTPPassword = mPrefs.getString("FtpPwd", "");

        // Every service call on this screen and the image record insert use this ID.
        ID = getIntent().getStringExtra("ID");

        String site = getIntent().getStringExtra("site");
        txtSite = (TextView) findViewById(R.id.txtHotelEditSite);
        txtSite.setText(site);

        String sdate = getIntent().getStringExtra("StartDate");
        txtSdate = (TextView) findViewById(R.id.txtHotelEditStartDate);
        txtSdate.setText(sdate);

        String edate = getIntent().getStringExtra("EndDate");
        txtEdate = (TextView) findViewById(R.id.txtHotelEditEndDate);
        txtEdate.setText(edate);

        String amt = getIntent().getStringExtra("Amount");
        txtAmount = (TextView) findViewById(R.id.txtHotelEditAmount);
        // An "Amount" extra of "1500" shows as "Rs. 1500".
        txtAmount.setText("Rs. " + amt);

        String remark = getIntent().getStringExtra("Remarks");
        txtRemarks = (TextView) findViewById(R.id.txtRemarks);
        txtRemarks.setText(remark);

        pb = (ProgressBar)findViewById(R.id.progressBarHotel);

        // Remarks load once per creation; the image list loads in onResume instead, so it
        // refreshes on every return to this screen.
        new DownloadRemarks().execute(ID);

        Button photoButton = (Button) findViewById(R.id.btnHotelEditAddDoc);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Only continues when some app can take the capture intent; otherwise the tap does
                // nothing.
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // Besides returning the file, this sets path, mCurrentPhotoPath and
                        // imageFileName, which onActivityResult and the upload rely on.
                        photoFile = createImageFile();

                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.i("Error", String.valueOf(ex.getMessage()));
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // With EXTRA_OUTPUT the camera writes the full image to this file rather
                        // than returning it in the result intent.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                        startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        });

        Submit = (Button) findViewById(R.id.btnHotelEditSubmit);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs in the background while the Hotel screen is started straight
                // away, without waiting for its result.
                BWurl backgroundWorker = new BWurl(HotelEdit.this);
                String url = "http://service.example/Service1.svc/SubmitHotelExpenses/?ID=" + ID;
                backgroundWorker.execute(url);

                Intent intent = new Intent(HotelEdit.this, Hotel.class);
                startActivity(intent);
            }
        });

        Delete = (Button) findViewById(R.id.btnHotelEditDelete);
        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as Submit: the delete request is started and the Hotel screen opens
                // at once.
                BWurl backgroundWorker = new BWurl(HotelEdit.this);
                String url = "http://service.example/Service1.svc/DeleteHotelExpenses/?ID=" + ID;
                backgroundWorker.execute(url);

                Intent intent = new Intent(HotelEdit.this, Hotel.class);
                startActivity(intent);
            }
        });
    }

    public void onResume() {
        super.onResume();

        long currentTime = new Date().getTime();
        // lastActivity is set on every touch by dispatchTouchEvent; returning 90000 ms after the
        // last touch gives 90000 > 60000 and opens login instead of reloading.
        if((currentTime - MainActivity.lastActivity) > 60000) {   //1 minute of inactivity
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);

        }else {
        // Runs on the first resume after onCreate as well, so the image list is filled on opening.
        DownloadJSON downloadjson = new DownloadJSON();
        downloadjson.execute(ID);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{
            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                pb.setVisibility(View.VISIBLE);

                // Reads the full image the camera wrote, using the "file:" Uri kept in
                // mCurrentPhotoPath.
                mImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(mCurrentPhotoPath));

                // Halves each side with truncation: 4000x3000 gives 2000x1500, and a width of 3001
                // gives 1500.
                photo =  Bitmap.createScaledBitmap(mImageBitmap, (int)(mImageBitmap.getWidth()*0.5), (int)(mImageBitmap.getHeight()*0.5), true);

                Toast.makeText(this, "Please wait for image", Toast.LENGTH_SHORT).show();

                //IMAGE SAVE
                File prevFile = new File(path);
                try {
                    // Overwrites the camera file at path with the smaller JPEG at quality 60, so
                    // the uploaded file keeps the same name as recorded in imageFileName.
                    FileOutputStream fOut = new FileOutputStream(prevFile);
                    photo.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                    fOut.flush();
                    fOut.close();
                    // Both bitmaps are recycled only after the JPEG is written; neither is used
                    // again.
                    mImageBitmap.recycle();
                    photo.recycle();
                } catch (Exception e) {
                    Log.i("Error",e.toString());
                    pb.setVisibility(View.GONE);
                    Toast.makeText(this, "Error uploading File", Toast.LENGTH_SHORT).show();
                    // Returning here skips the upload for a file that could not be rewritten.
                    return;
                }
                //UPLOAD
                BackgroundTransfer backgroundWorker = new BackgroundTransfer(this, FTPPassword);
                // The progress bar stays visible until DownloadJSON, started after a successful
                // transfer, hides it.
                backgroundWorker.execute(path);

                new CountDownTimer(3000,1000){

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                    }
                }.start();

            }
        }catch ( IOException e){
            e.printStackTrace();
            pb.setVisibility(View.GONE);
            Toast.makeText(this, "Error uploading File", Toast.LENGTH_SHORT).show();
        }

    }

    //KEEP TRACK OF USER ACTIVITY
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // This is the timestamp onResume compares against the one-minute limit.
        MainActivity.lastActivity = new Date().getTime();
        return super.dispatchTouchEvent(ev);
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
        // Restores the photo location so a result arriving after the screen was recreated still
        // finds its file and name.
        path = savedInstanceState.getString("path");
        mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        imageFileName = savedInstanceState.getString("imageFileName");
    }

    //IMAGE
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = EmpID+"JPEG_" + timeStamp +"_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between the prefix and ".jpg", so the real
        // name differs from the prefix built above.
        File image = File.createTempFile(imageFileName,".jpg", storageDir);
        path = image.getAbsolutePath();
        // Replaces the prefix with the actual file name, which is what the FTP upload stores and
        // what gets recorded for the entry.
        imageFileName = image.getName();
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    //FTP CLIENT
    public class BackgroundTransfer extends AsyncTask<String, Void, String> {
        static final String FTP_HOST = "ftp.service.example";
        static final String FTP_USER = "FTP_USER_PLACEHOLDER";
        String  FTP_PASS = "";
        Context context;
        AlertDialog alertDialog;

        BackgroundTransfer(Context ctx, String ftppwd){
            context = ctx;
            FTP_PASS = ftppwd;
        }

        @Override
        protected String doInBackground(String... params) {
            String filePath = params[0];
            FTPClient client = new FTPClient();
            // Stays "Transferred" only when every step below completes; any exception replaces it
            // with "Error " plus the exception text.
            String Result="Transferred";
            try {
                client.connect(FTP_HOST, 21);
                client.login(FTP_USER, FTP_PASS);
                client.setType(FTPClient.TYPE_BINARY);
                // Sets ftp4j's auto-noop interval to 10000 ms for this session.
                client.setAutoNoopTimeout(10000);
                // The upload keeps the local file name, so the remote file is named as
                // imageFileName.
                client.changeDirectory("/httpdocs/Images/");
                client.upload(new File(filePath), new MyTransferListener());
                client.disconnect(true);
            } catch (Exception e) {
                e.printStackTrace();
                Result = "Error "+e.toString();
                try {
                    // A second disconnect attempt after a failure may itself throw, for example
                    // when the connection was never opened; that exception is only logged.
                    client.disconnect(true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return Result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // The raw result is shown in both cases, so a failure shows both the exception text
            // and the generic message.
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            // compareTo returns 0 only for an exact match with "Transferred".
            int t = result.compareTo("Transferred");
            if (t==0){
                //UPDATE BILL IMAGE DB ENTRY
                BWHotelImagesInsert backgroundWorker = new BWHotelImagesInsert(HotelEdit.this);
                // Records the uploaded file name against this entry's ID, then the list is
                // reloaded to show it.
                backgroundWorker.execute(ID, imageFileName);

                DownloadJSON downloadjson = new DownloadJSON();
                downloadjson.execute(ID);
            }
            else
                Toast.makeText(context,"Error uploading File", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Every callback is empty, so the upload reports no progress and its outcome comes only
         * from whether upload throws.
         */
        public class MyTransferListener implements FTPDataTransferListener {
            public void started() {
                // Transfer started
            }
            public void transferred(int length) {
                // Yet other length bytes has been transferred since the last time this
                // method was called
            }
            public void completed() {
                // Transfer completed
            }
            public void aborted() {
                // Transfer aborted
            }
            public void failed() {
                // Transfer failed
            }

        }
    }

    //Show Uploaded Images
    private class DownloadJSON extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            String HotelID = arg0[0];
            // A fresh list each run means a reload replaces the shown images rather than appending
            // to them.
            arraylist = new ArrayList<>();
            jsonobject = JSONFunctions.getJSONfromURL("http://service.example/Service1.svc/GetHotelBillImages/" + HotelID);
            // With no response the list stays empty; onPostExecute still runs, showing an empty
            // list and hiding the progress bar.
            if (jsonobject == null) return null;
            try {
                jsonarray = jsonobject.getJSONArray("worldpopulation");
                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // jsonobject is reused for each array element, so after the loop it holds the
                    // last element, not the response.
                    jsonobject = jsonarray.getJSONObject(i);
                    map.put("rank", jsonobject.getString("rank"));
                    map.put("flag", jsonobject.getString("flag"));
                    arraylist.add(map);
                }

            } catch (JSONException e) {
                // On a parse error the maps added before it are kept and still shown.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {

            // onPostExecute runs on the UI thread, so the list view and adapter are set up here
            // rather than in doInBackground.
            listview = (ListView) findViewById(R.id.listview2);
            adapter = new ListViewAdapterHotel(HotelEdit.this, arraylist);
            listview.setAdapter(adapter);
            pb.setVisibility(View.GONE);
        }
    }

    private class DownloadRemarks extends AsyncTask<String, Void, String> {
        String Result;

        @Override
        protected String doInBackground(String... args) {
            // This local ID shadows the activity field; callers pass the field value in.
            String ID = args[0];
            HttpURLConnection httpURLConnection = null;
            try {
                String url_con = "http://service.example/Service1.svc/GetHotelRejectionRemarksByID/?ID=" + ID;
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();

                InputStream inputStream = httpURLConnection.getInputStream();
                // The body is decoded as ISO-8859-1 line by line.
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                while ((Line = bufferedReader.readLine()) != null) {
                    // Lines are joined with "\n" and the final newline is dropped: a body "a\nb\n"
                    // gives "a\nb".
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
                // Runs on every path, including the exception paths that skip the disconnect
                // above.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
            // Null when the request fails before any line is read, or when the body is empty.
            return Result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            remarks = (TextView) findViewById(R.id.txtHotelEditRemarks);
            remarks.setText(s);
        }
    }

}
