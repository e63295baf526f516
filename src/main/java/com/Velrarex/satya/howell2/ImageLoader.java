/*
 * Downloads an image URL in its own AsyncTask, decodes it to a bitmap and sets it on the view back
 * on the UI thread. A failed download or undecodable data leaves the view unchanged, and each call
 * fetches anew with no cache.
 */
package com.Velrarex.satya.howell2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Loads a picture off the UI thread and shows it in the given view
public class ImageLoader {

    /**
     * The context is not kept.
     */
    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, final ImageView imageView) {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                // try-with-resources closes the stream after decoding and on failure.
                try (InputStream in = new URL(params[0]).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.e("Error", params[0] + ": " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute(url);
    }
}
