// Stand-in for a chart library's axis: which of labels, axis line and grid lines are drawn.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Holds an axis's draw switches, line colour and grid width; the library also offers grid colour
 * and label count.
 */
public abstract class AxisBase extends ComponentBase {
	private boolean drawLabels = true;
	private boolean drawAxisLine = true;
	private boolean drawGridLines = true;
	private int axisLineColor = Color.GRAY;
	private float gridLineWidth = 1f;

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public void setDrawLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawAxisLine(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	public void setAxisLineColor(int axisLineColor) {
		this.axisLineColor = axisLineColor;
	}

	public float getGridLineWidth() {
		return gridLineWidth;
	}

	/** In dp. */
	public void setGridLineWidth(float gridLineWidth) {
		this.gridLineWidth = gridLineWidth;
	}
}
