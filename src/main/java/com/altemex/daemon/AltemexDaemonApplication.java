package com.altemex.daemon;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue the image loading shares.
 */
public class AltemexDaemonApplication extends Application {

	public RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per process, before any activity or receiver of the app, so the queue
		// is set before anything uses it.
		requestQueue = Volley.newRequestQueue(this);
	}
}
