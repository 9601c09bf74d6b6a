// Stand-in for a billing library's checkout bound to an activity, which makes purchase flows.
package org.solovyev.android.checkout;

import android.app.Activity;
import android.content.Intent;

public class ActivityCheckout extends Checkout {

	ActivityCheckout(Activity activity, Billing billing) {
		super(billing);
	}

	/** A flow that reports one purchase's outcome to the listener. */
	public PurchaseFlow createOneShotPurchaseFlow(RequestListener<Purchase> listener) {
		return new PurchaseFlow(listener);
	}

	/** The stand-in opens no store screen, so no activity result is its own; returns false. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
