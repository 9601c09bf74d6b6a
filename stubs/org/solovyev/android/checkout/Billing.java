// Stand-in for a billing library's connection to the store: there is no store, so nothing is ever paid.
package org.solovyev.android.checkout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Billing {

	/**
	 * The purchases the stand-in store reports as owned. Filled only by tests; the app never adds
	 * to it, so outside tests the user owns nothing.
	 */
	public static final List<Purchase> OWNED = new ArrayList<>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> waiting = new ArrayList<>();
	private boolean connected;

	public Billing(Context context) {
	}

	/** Connects; tasks that waited for the connection then run on the main thread. */
	public void connect() {
		connected = true;
		for (Runnable task : waiting) {
			handler.post(task);
		}
		waiting.clear();
	}

	/** Disconnects; later tasks wait for the next connect. */
	public void disconnect() {
		connected = false;
	}

	/** Runs the task on the main thread once connected. */
	void whenConnected(Runnable task) {
		if (connected) {
			handler.post(task);
		} else {
			waiting.add(task);
		}
	}

	/** Drops a task that has not run yet. */
	void cancel(Runnable task) {
		handler.removeCallbacks(task);
		waiting.remove(task);
	}
}
