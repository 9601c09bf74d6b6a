// Stand-in for a chart library's y axis: its labels are written through an optional formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#.#");

	private ValueFormatter valueFormatter;

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	/** A label value as text, through the formatter when one is set. */
	public String format(float value) {
		return valueFormatter != null ? valueFormatter.getFormattedValue(value) : DEFAULT_FORMAT.format(value);
	}
}
