/*
 * Shows a saved travel claim and lets the user attach photos, submit it or delete it. onCreate
 * fills the fields from the extras TravelAdd sends and starts DownloadRemarks, and each onResume
 * either sends an idle user to login or reloads the attached images with DownloadJSON. A photo
 * goes through createImageFile, the camera app, then onActivityResult, which shrinks it in place
 * and hands its path to BackgroundTransfer for an FTP upload. On success the file name is recorded
 * against the claim's ID and the image list is reloaded. path, mCurrentPhotoPath and imageFileName
 * carry the photo across these steps and are kept in the saved instance state.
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

public class TravelEdit extends AppCompatActivity {
    TextView remarks, txtSite, txtAmount, txtRemarks, txtFrom, txtTo;
    /**
     * Claim ID taken from TravelAdd's reply; it is appended unencoded to every request URL here
     * and sent along with each uploaded file name.
     */
    String ID;
    JSONObject jsonobject;
    JSONArray jsonarray;
    ArrayList<HashMap<String, String>> arraylist;
    ListViewAdapterTravel adapter;
    ListView listview;
    String EmpID = "";
    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    /**
     * Both request codes equal 1, so a capture started with REQUEST_IMAGE_CAPTURE is matched by
     * the CAMERA_REQUEST test in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Bitmap photo;
    private String mCurrentPhotoPath;
    private Bitmap mImageBitmap;
    String imageFileName;
    private final static int CAMERA_REQUEST = 1;
    Button Submit, Delete;
    /**
     * FTP password read from the same preferences; it stays null when the key is absent.
     */
    String FTPPassword;
    ProgressDialog mProgressDialog;
    /**
     * Absolute path of the current photo file: the camera writes to it, onActivityResult
     * overwrites it with the shrunk JPEG, and BackgroundTransfer uploads it.
     */
    String path;
    /**
     * The map keys under which DownloadJSON stores each image entry.
     */
    static String RANK = "rank";
    static String FLAG = "flag";
    /**
     * Shown when a photo comes back; hidden when DownloadJSON finishes or when the photo cannot be
     * read or written.
     */
    ProgressBar pb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        if (mPrefs.contains("EmpID")) {
            EmpID = mPrefs.getString("EmpID", "");
        }
        if (mPrefs.contains("FtpPwd")) {
            FTPPassword = mPrefs.getString("FtpPwd", "");
        }

        ID = getIntent().getStringExtra("ID");
        String site = getIntent().getStringExtra("site");
        txtSite = (TextView) findViewById(R.id.txtTravelEditSite);
        txtSite.setText(site);
        String amt = getIntent().getStringExtra("Amount");
        txtAmount = (TextView) findViewById(R.id.txtTravelEditAmount);
        txtAmount.setText("Rs. " + amt);

        String remark = getIntent().getStringExtra("Remarks");
        txtRemarks = (TextView) findViewById(R.id.txtTravelEditRemarks);
        txtRemarks.setText(remark);

        String frm = getIntent().getStringExtra("fromPlace");
        String to = getIntent().getStringExtra("ToPlace");
        txtFrom = (TextView) findViewById(R.id.txtTraveleditFrom);
        txtTo = (TextView) findViewById(R.id.txtTravelEditTo); 
        txtFrom.setText(frm);
        txtTo.setText(to);
        pb = (ProgressBar) findViewById(R.id.progressBarTravel);
        // Remarks load once per screen creation, while the image list reloads on every onResume.
        new DownloadRemarks().execute(ID);
        Button photoButton = (Button) findViewById(R.id.btnTravelEditAddDoc);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Goes ahead only when some app can handle the capture intent; otherwise the click
                // does nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.i("Error", String.valueOf(ex.getMessage()));
                    }
                    if (photoFile != null) {
                        // The camera writes the full-size photo into this file, so
                        // onActivityResult reads it through mCurrentPhotoPath rather than from the
                        // returned intent.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);


                    }
                }
            }

        });

        Submit = (Button) findViewById(R.id.btnTravelEditSubmit);
        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Travel is started right after the task is queued, without waiting for it to
                // finish.
                BWurl backgroundWorker = new BWurl(TravelEdit.this);
                backgroundWorker.execute("http://service.example/Service1.svc/SubmitTravel/?ID=" + ID);
                Intent intent = new Intent(TravelEdit.this, Travel.class);
                startActivity(intent);
            }
        });

        Delete = (Button) findViewById(R.id.btnTravelEditDelete);
        Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as Submit, against the delete endpoint.
                BWurl backgroundWorker = new BWurl(TravelEdit.this);
                backgroundWorker.execute("http://service.example/Service1.svc/DeleteTravels/?ID=" + ID);
                Intent intent = new Intent(TravelEdit.this, Travel.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        long idleTime = new Date().getTime() - MainActivity.lastActivity;

        // Idle for more than a minute: ask for login again
        if (idleTime > 60000L) {

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // Runs on first start and on every return, including from the camera, which can come
            // before the upload ends; BackgroundTransfer reloads the list again once the upload
            // succeeds.
            new DownloadJSON().execute(ID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any other result, such as a cancelled capture, is ignored.
            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                pb.setVisibility(View.VISIBLE);
                // Reads the full-size photo through the file: URI set by createImageFile; if the
                // activity was recreated, this field comes from onRestoreInstanceState.
                mImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(mCurrentPhotoPath));

                // Halves each side, so a 4000 by 3000 photo becomes 2000 by 1500, a quarter of the
                // pixels; the int cast drops any half pixel.
                photo = Bitmap.createScaledBitmap(mImageBitmap, (int) (mImageBitmap.getWidth() * 0.5), (int) (mImageBitmap.getHeight() * 0.5), true);
                Toast.makeText(this, "Please wait for image", Toast.LENGTH_SHORT).show();

                // Writes over the camera's file at the same path, so the upload sends the smaller
                // JPEG at quality 60.
                File file = new File(path);

                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                    fOut.flush();
                    fOut.close();
                    // Both bitmaps are recycled after the write and must not be used again.
                    mImageBitmap.recycle();
                    photo.recycle();

                } catch (Exception e) {
                    Log.i("Error", e.toString());
                    pb.setVisibility(View.GONE);
                    Toast.makeText(this, "Error uploading File", Toast.LENGTH_SHORT).show();
                    // Returns before the upload starts, since the file may be only partly written.
                    return;
                }
                // The upload starts only after the stream is closed, so the FTP client reads the
                // finished JPEG.
                BackgroundTransfer backgroundWorker = new BackgroundTransfer(TravelEdit.this, FTPPassword);
                backgroundWorker.execute(path);

                new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            pb.setVisibility(View.GONE);
            Toast.makeText(this, "Error uploading File", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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
        // On recreation this runs after onStart and before onActivityResult, so the pending
        // photo's path is back before the camera result is handled.
        path = savedInstanceState.getString("path");
        mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        imageFileName = savedInstanceState.getString("imageFileName");
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name starts with EmpID, then JPEG_, then the capture time to the second.
        imageFileName = EmpID + "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique number after the prefix and needs a prefix of at least
        // three characters, which JPEG_ alone provides; the empty file exists once this returns.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        path = image.getAbsolutePath();
        // Replaced by the real name with its number and .jpg, which is the name uploaded and later
        // recorded through BWTravelImagesInsert.
        imageFileName = image.getName();

        // The file: prefix makes this a URI string for Uri.parse in onActivityResult, while path
        // stays a plain path for File.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private class DownloadRemarks extends AsyncTask<String, Void, String> {
        /**
         * Null until a line is read, so it stays null when the request fails or the body is empty.
         */
        String Result;

        @Override
        protected String doInBackground(String... params) {
            String ID = params[0];
            HttpURLConnection httpURLConnection = null;
            try {
                String url_con = "http://service.example/Service1.svc/GetTravelRejectionRemarksByID/?ID=" + ID;
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                while ((Line = bufferedReader.readLine()) != null) {
                    // Lines are joined with newlines, unlike BWTravelAdd, so multi-line remarks
                    // keep their breaks.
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
            // The view is looked up here on the UI thread; a null result leaves it showing no
            // text.
            remarks = (TextView) findViewById(R.id.txtTravelEditRemark);
            remarks.setText(s);
        }
    }

    /**
     * Uploads one file over FTP and returns a status string that onPostExecute matches exactly.
     */
    public class BackgroundTransfer extends AsyncTask<String, Void, String> {
        String FTP_PASS = "";
        static final String FTP_HOST = "ftp.uploads.example";
        static final String FTP_USER = "FTP_USER_PLACEHOLDER";
        Context context;
        AlertDialog alertDialog;

        BackgroundTransfer(Context ctx, String ftppwd) {
            context = ctx;
            FTP_PASS = ftppwd;
        }

        @Override
        protected String doInBackground(String... strings) {
            String path = strings[0];
            FTPClient client = new FTPClient();
            String msg = "Transferred";
            try {
                // Plain FTP on port 21; each run opens and closes its own connection.
                client.connect(FTP_HOST, 21);
                client.login(FTP_USER, FTP_PASS);
                // Binary mode keeps the JPEG bytes from being changed by text-mode line-ending
                // conversion.
                client.setType(FTPClient.TYPE_BINARY);
                // After 10000 ms (10 s) of idle control connection the client sends NOOP, keeping
                // the session alive during long transfers.
                client.setAutoNoopTimeout(10000);
                client.changeDirectory("/httpdocs/Images/");

                // The remote file takes the local file's name, so it matches imageFileName.
                client.upload(new File(path), new MyTransferListener());

                client.disconnect(true);
            } catch (Exception e) {
                e.printStackTrace();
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
            // Only the exact success text starts the follow-up; an Error result shows both the
            // error text and a second toast.
            int i = result.compareTo("Transferred");
            if (i == 0) {
                BWTravelImagesInsert bWorker = new BWTravelImagesInsert(TravelEdit.this);
                // ID and imageFileName are read from the activity at this moment, so a newer photo
                // started meanwhile would change the name sent.
                bWorker.execute(ID, imageFileName);
                new DownloadJSON().execute(ID);
            } else {
                Toast.makeText(context, "Error uploading File", Toast.LENGTH_SHORT).show();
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

    /**
     * Fetches the images recorded for a claim ID and shows them in listview2.
     */
    private class DownloadJSON extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            String PID = params[0];
            // A new list is made per run; on a null reply this returns early, and the list view is
            // given the empty list.
            arraylist = new ArrayList<HashMap<String, String>>();
            jsonobject = JSONFunctions
                    .getJSONfromURL("http://service.example/Service1.svc/GetTravelImages/" + PID);
            if (jsonobject == null) return null;
            try {
                // Each element needs rank and flag strings; a missing key throws, and the list
                // keeps the entries read before it.
                jsonarray = jsonobject.getJSONArray("worldpopulation");

                for (int i = 0; i < jsonarray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    jsonobject = jsonarray.getJSONObject(i);
                    map.put("rank", jsonobject.getString("rank"));
                    map.put("flag", jsonobject.getString("flag"));

                    arraylist.add(map);
                }
            } catch (JSONException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            listview = (ListView) findViewById(R.id.listview2);

            // A new adapter per run replaces what the list view showed before.
            adapter = new ListViewAdapterTravel(TravelEdit.this, arraylist);
            listview.setAdapter(adapter);
            // Hides the bar shown in onActivityResult; this also runs after each onResume reload.
            pb.setVisibility(View.GONE);
        }
    }
}
