package com.Velrarex.satya.howell2;

import android.content.Context;
import android.os.AsyncTask;

public class BackgroundAllConveyance extends AsyncTask<String,Void,String>{

    public Context context;
    BackgroundAllConveyance(Context ctx)
    {
        context=ctx;
    }

    @Override
    protected String doInBackground(String... strings) {
        return null;
    }
}
