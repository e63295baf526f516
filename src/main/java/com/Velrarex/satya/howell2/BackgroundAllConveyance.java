package com.Velrarex.satya.howell2;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class BackgroundAllConveyance extends AsyncTask<String,Void,String>{

    public Context context;
    BackgroundAllConveyance(Context ctx)
    {
        context=ctx;
    }

    @Override
    protected String doInBackground(String... strings) {
        JSONObject json = JSONFunctions.getJSONfromURL("http://hr-portal.example/Service1.svc/GetConveyancesByEmpID/?E=" + strings[0]);
        return json == null ? null : json.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        ((AllConveyances) context).show(result);
    }
}
