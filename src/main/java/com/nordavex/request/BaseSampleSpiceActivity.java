/*
 * Ties a SpiceManager to the activity's visible lifetime, so requests can run on it only between
 * onStart and onStop.
 */
package com.nordavex.request;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;

// Activity base que mantiene el SpiceManager para las peticiones asíncronas
public class BaseSampleSpiceActivity extends FragmentActivity {
	private SpiceManager spiceManager = new SpiceManager(UncachedSpiceService.class);

	@Override
	protected void onStart() {
		spiceManager.start(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The isStarted check avoids calling shouldStop on a manager that never started.
		if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	public SpiceManager getSpiceManager() {
		return spiceManager;
	}
}
