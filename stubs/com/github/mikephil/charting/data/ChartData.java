// Stand-in for a chart library's chart data: x labels, data sets and how values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

public abstract class ChartData<S extends DataSet<? extends Entry>> {
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#.#");

	private final List<String> xVals;
	private final List<S> dataSets;
	private ValueFormatter valueFormatter;
	private boolean drawValues = true;
	private float valueTextSize = 9f;
	private int valueTextColor = Color.BLACK;

	protected ChartData(List<String> xVals, List<S> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<S> getDataSets() {
		return dataSets;
	}

	/** The largest value of all sets. */
	public float getYMax() {
		float max = 0;
		for (S set : dataSets) {
			max = Math.max(max, set.getYMax());
		}
		return max;
	}

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}

	/** A value as text, through the formatter when one is set. */
	public String formatValue(float value) {
		return valueFormatter != null ? valueFormatter.getFormattedValue(value) : DEFAULT_FORMAT.format(value);
	}

	public boolean isDrawValues() {
		return drawValues;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	/** In dp. */
	public void setValueTextSize(float valueTextSize) {
		this.valueTextSize = valueTextSize;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public void setValueTextColor(int valueTextColor) {
		this.valueTextColor = valueTextColor;
	}
}
