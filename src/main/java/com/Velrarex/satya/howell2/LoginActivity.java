/*
 * Signs the user in against a remote password check, using an employee ID kept in the "MyPref"
 * preferences. With no stored ID it opens GetUserIDActivity. With an ID it starts one background
 * fetch that saves a value under "FtpPwd" and wires the login button to a second background task.
 * That task sends the ID and the typed password to CheckPassword, opens MainActivity on a "1"
 * reply and clears the field on "0". Both tasks write the same Result field, and each login
 * attempt and each login reply update MainActivity.lastActivity.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class LoginActivity extends AppCompatActivity {

    public Button LoginBtn;
    /**
     * Written by both background tasks: each keeps the last response line here, and checkLogin
     * sets it back to null before its own request.
     */
    public String Result;
    AlertDialog alertDialog;
    public EditText Pwd;
    String EmpID;
    SharedPreferences.Editor mEditor;
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LoginBtn = (Button) findViewById(R.id.btnLogin);
        Pwd = (EditText) findViewById(R.id.txtpwd);
        EmpID = "";

        mPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        if (mPrefs.contains("EmpID")) {
            EmpID = mPrefs.getString("EmpID", "");

        }
        // When no EmpID key is stored, EmpID still holds the empty literal assigned above, so the
        // user is sent to GetUserIDActivity and the login button is never given a listener.
        if (EmpID == "") {
            Intent intent = new Intent(LoginActivity.this, GetUserIDActivity.class);
            startActivity(intent);
        } else {

            // The fetch starts as soon as an ID is known, before any login; doInBackground never
            // reads its argument.
            GetFtpPassword ftp = new GetFtpPassword();
            ftp.execute("a");
            final String login = EmpID;

            LoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String pass = Pwd.getText().toString();
                    // Stamping the time here restarts the one-minute idle window that the other
                    // screens check in onResume.
                    MainActivity.lastActivity = new Date().getTime();
                    checkLogin chk = new checkLogin();
                    // A new task is built on each click because an AsyncTask instance can be
                    // executed only once.
                    if (isNetworkConnected()) {
                        chk.execute(login, pass);
                    } else
                        Toast.makeText(LoginActivity.this, "Not connected to Internet", Toast.LENGTH_SHORT).show();

                }
            });
        }

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only tells whether an active network exists, not whether the server can be reached.
        return cm.getActiveNetworkInfo() != null;
    }


    /**
     * Downloads a single value from the GetFtpPassword service and, unless the reply is "0",
     * stores it in preferences under FtpPwd.
     */
    private class GetFtpPassword extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            HttpURLConnection httpURLConnection = null;
            try {

                String url_con = "http://service.example/Service1.svc/GetFtpPassword";
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");


                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                // Only the last line of the body is kept. With an empty body Result keeps its
                // earlier value, which is null on a first run and is then reported as a connection
                // error.
                while ((Line = bufferedReader.readLine()) != null) {

                    Result = Line;

                }


                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
                // Every failure becomes "0", so it is shown as a download-error toast rather than
                // the null-result dialog.
                Result = "0";
            } catch (IOException e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                Result = "0";
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                Result = "0";
            } finally {
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }

            return Result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Error connecting to Server");
                alertDialog.show();
            } else {
                // Every double quote is removed and the ends trimmed, so a body of "\"0\"" becomes
                // 0 and the error toast is shown.
                String s = result.replaceAll("\"", "").trim();
                if (s.equals("0")) {
                    Toast.makeText(LoginActivity.this, "Error downloading ftp password", Toast.LENGTH_SHORT).show();
                } else {
                    mPrefs = getApplicationContext().getSharedPreferences(
                            "MyPref", MODE_PRIVATE);
                    mEditor = mPrefs.edit();
                    mEditor.putString("FtpPwd", s);
                    // commit writes synchronously on the main thread; its success flag is not
                    // checked.
                    mEditor.commit();

                }


            }


        }
    }

    private class checkLogin extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... args) {
            // Argument order is login then password, matching chk.execute(login, pass).
            String login = args[0];
            String pass = args[1];
            // Query values are percent-encoded so special characters survive the request
            String url_con = "http://service.example/Service1.svc/CheckPassword/?U=" + Uri.encode(login) + "&P=" + Uri.encode(pass);
            HttpURLConnection httpURLConnection = null;
            Result = null; // this answer only, not the FTP password's
            try {
                URL url = new URL(url_con);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");


                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String Line;
                while ((Line = bufferedReader.readLine()) != null) {

                    // As with the other task, only the final line of the reply counts.
                    Result = Line;

                }


                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
                // On failure Result takes the exception message; getMessage can return null, in
                // which case onPostExecute shows the connection dialog.
                Result = e.getMessage();
            } catch (IOException e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                Result = e.getMessage();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                Result = e.getMessage();
            } finally {
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }

            return Result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Error connecting to Server");
                alertDialog.show();
            } else {
                // The reply is unquoted and trimmed before comparing, so "\"1\"" counts as a
                // success.
                String s = result.replaceAll("\"", "").trim();
                MainActivity.lastActivity = new Date().getTime();
                // "1" means the password was accepted and "0" means it was wrong; any other text,
                // such as an exception message from doInBackground, is shown as a toast.
                if (s.equals("1")) {
                    // LoggedIn is set before MainActivity starts, so it is already true when that
                    // screen opens.
                    MainActivity.LoggedIn =  true;
                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(i);


                } else if (s.equals("0")) {
                    Toast.makeText(LoginActivity.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                    // The password field is cleared only on an explicit "0" reply.
                    Pwd.setText("");
                } else
                    Toast.makeText(LoginActivity.this, Result, Toast.LENGTH_SHORT).show();

            }

        }
    }
}
