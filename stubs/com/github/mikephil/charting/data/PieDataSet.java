// Stand-in for a chart library's pie data set: one slice per entry.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

	public PieDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}
}
