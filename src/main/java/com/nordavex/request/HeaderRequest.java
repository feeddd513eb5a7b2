/*
 * Performs one GET as the request's background work and returns the body as a String.
 */
package com.nordavex.request;

import android.content.SharedPreferences;

import com.nordavex.data.AppInfo;
import com.nordavex.utils.Utils;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// Petición GET que guarda el ETag de cada feed y lo reenvía (If-None-Match):
// si el servidor contesta 304 se devuelve AppInfo.notModified
public class HeaderRequest extends SpiceRequest<String> {
	private String url;
	private SharedPreferences etagPref;
	private String key;

	public HeaderRequest(String url) {
		super(String.class);
		this.url = url;
	}

	/**
	 * Optional. ETag handling happens only when both pref and key are set, and key names the
	 * stored ETag entry.
	 */
	public void setPreferences(SharedPreferences pref, String key) {
		this.etagPref = pref;
		this.key = key;
	}

	@Override
	public String loadDataFromNetwork() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("GET");
			// Turning off HttpURLConnection's own cache means the code sees the server's reply
			// itself, including a 304.
			connection.setUseCaches(false);
			if (etagPref != null && key != null) {
				String etag = etagPref.getString(key, null);
				if (etag != null) {
					connection.setRequestProperty("If-None-Match", etag);
				}
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return AppInfo.notModified;
			}
			// Any code other than 200 or 304 throws, and RoboSpice reports that to the listener's
			// onRequestFailure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			String body = Utils.readStream(connection.getInputStream());
			// guardamos el nuevo ETag
			String etag = connection.getHeaderField("ETag");
			if (etagPref != null && key != null && etag != null) {
				etagPref.edit().putString(key, etag).commit();
			}
			return body;
		} finally {
			connection.disconnect();
		}
	}
}
