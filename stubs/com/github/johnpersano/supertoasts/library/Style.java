// Stand-in for SuperToasts' Style: one preset whose colour is field c.
package com.github.johnpersano.supertoasts.library;

public class Style {
	/** color */
	public int c = 0xFF2196F3;

	/** The preset style. */
	public static Style a() {
		return new Style();
	}
}
