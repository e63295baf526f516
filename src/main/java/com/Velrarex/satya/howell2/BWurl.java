package com.Velrarex.satya.howell2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

// Sends one request to the service (submit, delete, records) and returns its reply
public class BWurl extends AsyncTask<String, Void, String> {

    public Context context;

    BWurl(Context ctx) {
        context = ctx;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return JSONFunctions.getStringFromURL(params[0]);
        } catch (IOException e) {
            Log.e("Error", params[0] + ": " + e);
            return null;
        }
    }
}
