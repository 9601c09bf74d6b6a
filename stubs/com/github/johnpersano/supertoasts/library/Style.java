// Stand-in for SuperToasts' Style: the blue preset and its colour.
package com.github.johnpersano.supertoasts.library;

public class Style {
	public int color = 0xFF2196F3;

	/** The blue preset style. */
	public static Style blue() {
		return new Style();
	}
}
