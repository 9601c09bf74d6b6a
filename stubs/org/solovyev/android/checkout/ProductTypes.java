// Stand-in for a billing library's product types.
package org.solovyev.android.checkout;

public final class ProductTypes {
	public static final String IN_APP = "inapp";

	private ProductTypes() {
	}
}
