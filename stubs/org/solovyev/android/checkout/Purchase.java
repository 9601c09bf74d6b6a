// Stand-in for a billing library's purchase: which item, and in what state.
package org.solovyev.android.checkout;

public class Purchase {

	public enum State {
		PURCHASED, CANCELLED, REFUNDED
	}

	public final String sku;
	public final State state;

	/** Made only by tests (see Billing.OWNED). */
	public Purchase(String sku, State state) {
		this.sku = sku;
		this.state = state;
	}
}
