package com.nordavex.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.nordavex.GMSApplication;

import java.io.File;

/**
 * Cola de peticiones Volley unica para toda la aplicacion (sobre el contexto de la aplicacion):
 * cache en disco y red por HttpURLConnection.
 */
public class VolleySingleton {
	private static VolleySingleton instance;
	private final RequestQueue requestQueue;

	private VolleySingleton() {
		// The application context, so the queue keeps no Activity alive; the application must be
		// created before first use.
		Context context = GMSApplication.getAppContext();
		requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		// Started once here; requests added later are dispatched without another start.
		requestQueue.start();
	}

	/**
	 * Synchronized so that two threads making the first call still share one queue.
	 */
	public static synchronized VolleySingleton getInstance() {
		if (instance == null) {
			instance = new VolleySingleton();
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
