// Stand-in for a billing library's store requests: owned purchases come from Billing.OWNED, buying always fails.
package org.solovyev.android.checkout;

import java.util.ArrayList;

public class BillingRequests {
	/** The store's answer when billing cannot be used. */
	private static final int BILLING_UNAVAILABLE = 3;

	private final Checkout checkout;

	BillingRequests(Checkout checkout) {
		this.checkout = checkout;
	}

	/** Answers with the purchases in Billing.OWNED. */
	public void getAllPurchases(final String product, final RequestListener<Purchases> listener) {
		checkout.execute(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(new Purchases(product, new ArrayList<>(Billing.OWNED)));
			}
		});
	}

	/** Never grants: the flow's listener gets onError with BILLING_UNAVAILABLE (3). */
	public void purchase(String product, final String sku, String payload, final PurchaseFlow flow) {
		checkout.execute(new Runnable() {
			@Override
			public void run() {
				flow.listener.onError(BILLING_UNAVAILABLE, new Exception("Billing unavailable: " + sku));
			}
		});
	}
}
