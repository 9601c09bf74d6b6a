// Stand-in for a billing library's inventory: the items of each product type and their purchases.
package org.solovyev.android.checkout;

import java.util.List;
import java.util.Map;

public interface Inventory {

	/** Told when the inventory has loaded. */
	interface Listener {
		void onLoaded(Products products);
	}

	/** The loaded products by product type. */
	class Products {
		private final Map<String, Product> products;

		Products(Map<String, Product> products) {
			this.products = products;
		}

		public Product get(String productType) {
			return products.get(productType);
		}
	}

	/** The items and purchases of one product type; supported says whether the store sells it. */
	class Product {
		public final boolean supported;
		private final List<Sku> skus;
		private final List<Purchase> purchases;

		Product(boolean supported, List<Sku> skus, List<Purchase> purchases) {
			this.supported = supported;
			this.skus = skus;
			this.purchases = purchases;
		}

		public List<Sku> getSkus() {
			return skus;
		}

		/** The purchase of the item in the given state, or null. */
		public Purchase getPurchaseInState(Sku sku, Purchase.State state) {
			for (Purchase p : purchases) {
				if (p.sku.equals(sku.id) && p.state == state) {
					return p;
				}
			}
			return null;
		}
	}
}
