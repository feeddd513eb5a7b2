/*
 * Process-wide singleton that fetches one URL through RoboSpice and hands the body to the caller's
 * listener. setSpiceManager must be called before DownloadsRequest, because the request is
 * executed on that manager. Each call checks connectivity first. Without a connected network only
 * OnNoNetwork fires; otherwise a HeaderRequest runs and its outcome reaches the listener through
 * DownloadsRequestListener.
 */
package com.nordavex.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

// Descargas puntuales (álbumes, fotos, comentarios, directorios) que se muestran al momento
public class DownloadRequest {
	private SpiceManager	    m_spiceManager		=   null;	// spice manager for async requests

	private static DownloadRequest  m_instance;
	// Downloads
	private OnDownloadsDownloaded 	downloadsListener				= 	null;
	private HeaderRequest			downloadsRequest;

	// Etag preference
	private SharedPreferences  	etagPref;

	// singleton method
	public static synchronized DownloadRequest getSharedInstance() {
		if (m_instance==null) {
			m_instance = new DownloadRequest();
		}
		return m_instance;
	}

	public void setSpiceManager(SpiceManager spiceManager) {
		m_spiceManager = spiceManager;
	}

	public void setPreferences(SharedPreferences pref) {
		etagPref = pref;
	}

	// downloads
	public void DownloadsRequest(Context context, OnDownloadsDownloaded listener, String host, String key) {
		// This field is overwritten on each call and serves only the no-network path. The
		// request's own listener is captured in DownloadsRequestListener, so overlapping requests
		// each report to their own caller.
		downloadsListener = listener;

		// check for network connectivity
		ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, hence the null check.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
			// request data with callback; no ETag: the result is shown straight away,
			// so it must always be the content
			downloadsRequest = new HeaderRequest(host);
			m_spiceManager.execute(downloadsRequest, key, -1L,
					new DownloadsRequestListener(context, listener));
		} else {
			// no network connectivity
			if (downloadsListener!=null) {
				downloadsListener.OnNoNetwork();
			}
		}
	}

	/**
	 * Maps RoboSpice callbacks onto the caller's interface. A non-null body goes to
	 * OnDownloadsDownloaded; a null body or any request failure goes to OnDownloadsFailed. With a
	 * null listener, every outcome is silent.
	 */
	private final class DownloadsRequestListener implements RequestListener<String> {
		Context m_context;
		OnDownloadsDownloaded m_listener;

		DownloadsRequestListener(Context context, OnDownloadsDownloaded listener) {
			m_context = context;
			m_listener = listener;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (m_listener!=null) {
				m_listener.OnDownloadsFailed();
			}
		}

		@Override
		public void onRequestSuccess(String jsonResult) {
			if (jsonResult!=null) {
				if (m_listener!=null) {
					m_listener.OnDownloadsDownloaded(jsonResult);
				}
			} else {
				if (m_listener!=null) {
					m_listener.OnDownloadsFailed();
				}
			}
		}
	}

	// downloads
	public interface OnDownloadsDownloaded {
		public void OnDownloadsDownloaded(String jsonResult);
		public void OnDownloadsFailed();
		public void OnNoNetwork();
	}
}
