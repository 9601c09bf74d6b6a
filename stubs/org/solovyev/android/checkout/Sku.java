// Stand-in for a billing library's store item: its id and price text.
package org.solovyev.android.checkout;

public class Sku {
	public final String id;
	public final String price;

	Sku(String id, String price) {
		this.id = id;
		this.price = price;
	}
}
