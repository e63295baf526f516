/*
 * Fetches a URL with a plain HTTP GET and returns the body as one string, raw through
 * getStringFromURL or parsed as a JSON object through getJSONfromURL, which logs and returns null
 * on I/O or parse failure. Both block, so they belong off the UI thread, where BWurl calls them.
 */
package com.Velrarex.satya.howell2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFunctions {

    // The service's JSON reply, or null when it can't be had
    public static JSONObject getJSONfromURL(String url) {
        try {
            return new JSONObject(getStringFromURL(url));
        } catch (IOException | JSONException e) {
            Log.e("Error", "getJSONfromURL " + url + ": " + e);
            return null;
        }
    }

    /**
     * Throws IOException on connection errors and, from getInputStream, on HTTP error statuses, so
     * only a successful reply returns a string.
     */
    static String getStringFromURL(String url_con) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url_con).openConnection();
        httpURLConnection.setRequestMethod("GET");
        try {
            InputStream inputStream = httpURLConnection.getInputStream();
            // Read as UTF-8 line by line with the line breaks dropped: a reply of the two lines
            // "{" and "}" comes back as "{}".
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String Line;
            while ((Line = bufferedReader.readLine()) != null) {
                result.append(Line);
            }
            bufferedReader.close();
            return result.toString();
        } finally {
            // disconnect runs both on success and when reading throws.
            httpURLConnection.disconnect();
        }
    }
}
