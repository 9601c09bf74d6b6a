// Stand-in for a billing library's list of purchases of one product type.
package org.solovyev.android.checkout;

import java.util.List;

public class Purchases {
	public final String product;
	public final List<Purchase> list;

	Purchases(String product, List<Purchase> list) {
		this.product = product;
		this.list = list;
	}
}
