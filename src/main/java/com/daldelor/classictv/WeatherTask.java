/*
 * Downloads the whole body at one URL off the main thread and passes it to the listener, or null
 * on failure; the listener also hears before the download starts.
 */
package com.daldelor.classictv;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Fetches the weather answer of a URL in the background and hands its text to the listener (null on error). */
public class WeatherTask extends AsyncTask<String, Void, String> {

    public interface WeatherTaskListener {
        void onPreExecuteConcluded();

        void onPostExecuteConcluded(String result);
    }

    /**
     * Optional; set it before execute, or the callbacks are skipped.
     */
    private WeatherTaskListener listener;

    public void setListener(WeatherTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPreExecuteConcluded();
    }

    @Override
    protected String doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            // The "\A" delimiter makes the entire stream one token; an empty body throws, which
            // also yields null.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the listener may touch views.
        if (listener != null) listener.onPostExecuteConcluded(result);
    }
}
