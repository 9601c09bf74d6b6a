// Stand-in for a chart library's value formatter: turns a chart value into label text.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

	/** The label text for the value. */
	String getFormattedValue(float value);
}
