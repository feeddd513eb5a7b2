package com.nordavex.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nordavex.GMSApplication;

/**
 * Cola de peticiones Volley unica para toda la aplicacion (sobre el contexto de la aplicacion).
 */
public class VolleySingleton {
	private static VolleySingleton instance;
	private final RequestQueue requestQueue;

	private VolleySingleton() {
		requestQueue = Volley.newRequestQueue(GMSApplication.getAppContext());
	}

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
