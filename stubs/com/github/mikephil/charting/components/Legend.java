// Stand-in for a chart library's legend: a row of colour boxes with labels below the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

	/** Where the legend row is drawn. */
	public enum LegendPosition {
		BELOW_CHART_LEFT, BELOW_CHART_CENTER
	}

	private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

	public LegendPosition getPosition() {
		return position;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}
}
