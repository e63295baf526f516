/*
 * Fetches an employee's conveyance list as text, with the employee ID as the E query value, and
 * hands the result to AllConveyances.show on the UI thread.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public class BackgroundAllConveyance extends AsyncTask<String,Void,String>{

    public Context context;
    BackgroundAllConveyance(Context ctx)
    {
        context=ctx;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url_con = "http://hr-portal.example/Service1.svc/GetConveyancesByEmpID/?E=" + strings[0];
        try {
            return JSONFunctions.getStringFromURL(url_con);
        } catch (IOException e) {
            Log.e("Error", url_con + ": " + e);
            return null;
        }
    }

    /**
     * The context given to the constructor must be an AllConveyances activity, or the cast throws
     * ClassCastException; on an I/O error show receives null.
     */
    @Override
    protected void onPostExecute(String result) {
        ((AllConveyances) context).show(result);
    }
}
