// Stand-in for a chart library's bar data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	private float barSpacePercent = 15f;

	public BarDataSet(List<BarEntry> entries, String label) {
		super(entries, label);
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	/** The part of each x slot left empty beside the bar, in percent. */
	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}
}
