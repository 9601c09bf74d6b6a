// Stand-in for a billing library's checkout: hands out billing requests once the billing is connected.
package org.solovyev.android.checkout;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Checkout {

	/** Told when billing requests can be made. */
	public interface Listener {
		void onReady(BillingRequests requests);
	}

	/** A listener that does nothing until overridden. */
	public static class ListenerAdapter implements Listener {
		@Override
		public void onReady(BillingRequests requests) {
		}
	}

	final Billing billing;
	private final BillingRequests requests = new BillingRequests(this);
	private final List<Runnable> tasks = new ArrayList<>();

	Checkout(Billing billing) {
		this.billing = billing;
	}

	public static Checkout forApplication(Billing billing) {
		return new Checkout(billing);
	}

	public static ActivityCheckout forActivity(Activity activity, Checkout checkout) {
		return new ActivityCheckout(activity, checkout.billing);
	}

	public void start(Listener listener) {
		whenReady(listener);
	}

	/** Calls the listener on the main thread once the billing is connected. */
	public void whenReady(final Listener listener) {
		execute(new Runnable() {
			@Override
			public void run() {
				listener.onReady(requests);
			}
		});
	}

	/** Drops the listeners and request answers that have not been delivered yet. */
	public void stop() {
		for (Runnable task : tasks) {
			billing.cancel(task);
		}
		tasks.clear();
	}

	/** Runs the task once connected, unless stop comes first. */
	void execute(final Runnable task) {
		Runnable tracked = new Runnable() {
			@Override
			public void run() {
				tasks.remove(this);
				task.run();
			}
		};
		tasks.add(tracked);
		billing.whenConnected(tracked);
	}
}
