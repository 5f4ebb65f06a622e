/*
 * Keeps the running Application in a static field set by onCreate, so getInstance returns null
 * until the framework has created the app, and builds its single Volley queue only when the first
 * request arrives.
 */
package com.calvonix.equlizeraccu;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application, holding the one Volley request queue.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets callers cancel a whole group of requests at once with Volley's cancelAll.
        req.setTag(tag);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(req);
    }
}
