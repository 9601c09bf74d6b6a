// Stand-in for a billing library's purchase flow: carries the listener told how a purchase ended.
package org.solovyev.android.checkout;

public class PurchaseFlow {
	final RequestListener<Purchase> listener;

	PurchaseFlow(RequestListener<Purchase> listener) {
		this.listener = listener;
	}
}
