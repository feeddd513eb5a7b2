package com.nordavex.utils;

import android.os.Bundle;
import android.os.ResultReceiver;

// Recibe el resultado de InputMethodManager.hideSoftInputFromWindow
public class IMMResult extends ResultReceiver {
	/**
	 * -1 means no result has arrived yet; getResult waits only while it is still -1.
	 */
	private volatile int result = -1;

	public IMMResult() {
		super(null);
	}

	@Override
	public void onReceiveResult(int r, Bundle data) {
		result = r;
	}

	// Espera brevemente el resultado (-1 si no ha llegado)
	public int getResult() {
		try {
			int sleep = 0;
			// Polls every 100 ms for at most 500 ms; a value still -1 after that means no result
			// came in time.
			while (result == -1 && sleep < 500) {
				Thread.sleep(100);
				sleep += 100;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}
}
