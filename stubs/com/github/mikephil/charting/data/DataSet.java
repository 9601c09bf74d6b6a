// Stand-in for a chart library's data set: entries with a label and the colours to draw them in.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<E extends Entry> {
	private final List<E> entries;
	private final String label;
	private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
	private boolean drawValues = true;

	protected DataSet(List<E> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public List<E> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	/** The colour of the entry at index; colours repeat when there are fewer than entries. */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setColor(int color) {
		colors = Collections.singletonList(color);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/** Takes colour resource ids and resolves them with the context. */
	public void setColors(int[] colorResIds, Context context) {
		List<Integer> resolved = new ArrayList<>();
		for (int id : colorResIds) {
			resolved.add(context.getResources().getColor(id));
		}
		colors = resolved;
	}

	public boolean isDrawValues() {
		return drawValues;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	/** The largest value, or 0 when there is none above 0. */
	public float getYMax() {
		float max = 0;
		for (E e : entries) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}
}
