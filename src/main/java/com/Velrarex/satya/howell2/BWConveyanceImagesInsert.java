package com.Velrarex.satya.howell2;

import android.content.Context;
import android.net.Uri;

// Records an uploaded bill with the service: executed with (entry ID, uploaded file name)
public class BWConveyanceImagesInsert extends BWurl {

    private final String url_con;

    BWConveyanceImagesInsert(Context ctx) {
        this(ctx, "http://hr-portal.example/Service1.svc/InsertConveyanceImages");
    }

    BWConveyanceImagesInsert(Context ctx, String url) {
        super(ctx);
        url_con = url;
    }

    @Override
    protected String doInBackground(String... params) {
        return super.doInBackground(url_con + "/?ID=" + Uri.encode(params[0]) + "&I=" + Uri.encode(params[1]));
    }
}
