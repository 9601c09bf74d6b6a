// Stand-in for a chart library's x axis: where its labels go and how many are skipped.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	/** The side of the chart the x labels are drawn on. */
	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;
	private int labelsToSkip = 0;

	public XAxisPosition getPosition() {
		return position;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}

	/** Draws one label, then leaves out this many. */
	public void setLabelsToSkip(int count) {
		labelsToSkip = count;
	}
}
