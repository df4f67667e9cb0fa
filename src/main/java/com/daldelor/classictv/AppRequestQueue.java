package com.daldelor.classictv;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the app. Every request goes through it, so a request no longer starts
 * a queue of its own whose dispatcher threads are never stopped.
 */
public class AppRequestQueue {

    static RequestQueue queue;

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
