// Stand-in for a chart library's x/y chart view: axes, x labels and a grid background around the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Lays out a grid background inside room for y labels and the x label row, draws both y axes and
 * the x axis, then the subclass's values.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
	private static final int Y_STEPS = 4;
	/**
	 * Grid lines of every axis share this fixed gray, where the library lets each axis set its own
	 * grid colour.
	 */
	private static final int GRID_COLOR = Color.rgb(160, 160, 160);

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private int gridBackgroundColor = Color.rgb(240, 240, 240);

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setGridBackgroundColor(int color) {
		gridBackgroundColor = color;
		invalidate();
	}

	/** Draws the entries into the content area, where yMax is at the top and 0 at the bottom. */
	protected abstract void drawValues(Canvas canvas, RectF content, float yMax);

	/** The x position of the middle of an x slot. */
	protected float slotCenter(RectF content, int xIndex) {
		return content.left + slotWidth(content) * (xIndex + 0.5f);
	}

	protected float slotWidth(RectF content) {
		return content.width() / Math.max(1, data.getXVals().size());
	}

	protected float valueY(RectF content, float value, float yMax) {
		return content.bottom - content.height() * value / yMax;
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		float yMax = data.getYMax() > 0 ? data.getYMax() : 1;
		float labelHeight = dp(xAxis.getTextSize()) * 2;
		boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
		RectF content = new RectF(area.left + labelWidth(axisLeft, yMax), area.top + (xOnTop ? labelHeight : dp(6)),
				area.right - labelWidth(axisRight, yMax), area.bottom - (xOnTop ? 0 : labelHeight));

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(gridBackgroundColor);
		canvas.drawRect(content, paint);
		drawYAxis(canvas, axisLeft, content, yMax, true);
		drawYAxis(canvas, axisRight, content, yMax, false);
		drawXAxis(canvas, content, xOnTop);
		drawValues(canvas, content, yMax);
	}

	private float labelWidth(YAxis axis, float yMax) {
		if (!axis.isDrawLabelsEnabled()) {
			return 0;
		}
		paint.setTextSize(dp(axis.getTextSize()));
		return paint.measureText(axis.format(yMax)) + dp(6);
	}

	private void drawYAxis(Canvas canvas, YAxis axis, RectF content, float yMax, boolean left) {
		float x = left ? content.left : content.right;
		paint.setTextSize(dp(axis.getTextSize()));
		paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		// Always four equal steps from 0 to the data maximum, where the library picks rounded
		// steps from the data range and a label count.
		for (int i = 0; i <= Y_STEPS; i++) {
			float value = yMax * i / Y_STEPS;
			float y = valueY(content, value, yMax);
			if (axis.isDrawGridLinesEnabled()) {
				paint.setColor(GRID_COLOR);
				paint.setStrokeWidth(dp(axis.getGridLineWidth()));
				canvas.drawLine(content.left, y, content.right, y, paint);
			}
			if (axis.isDrawLabelsEnabled()) {
				paint.setColor(axis.getTextColor());
				canvas.drawText(axis.format(value), left ? x - dp(3) : x + dp(3), y + dp(axis.getTextSize()) / 3, paint);
			}
		}
		if (axis.isDrawAxisLineEnabled()) {
			paint.setColor(axis.getAxisLineColor());
			paint.setStrokeWidth(dp(1));
			canvas.drawLine(x, content.top, x, content.bottom, paint);
		}
	}

	private void drawXAxis(Canvas canvas, RectF content, boolean onTop) {
		List<String> labels = data.getXVals();
		float size = dp(xAxis.getTextSize());
		float lineY = onTop ? content.top : content.bottom;
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < labels.size(); i += xAxis.getLabelsToSkip() + 1) {
			float x = slotCenter(content, i);
			if (xAxis.isDrawGridLinesEnabled()) {
				paint.setColor(GRID_COLOR);
				paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			if (xAxis.isDrawLabelsEnabled()) {
				paint.setColor(xAxis.getTextColor());
				canvas.drawText(labels.get(i), x, onTop ? lineY - size / 2 : lineY + size * 1.3f, paint);
			}
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			paint.setColor(xAxis.getAxisLineColor());
			paint.setStrokeWidth(dp(1));
			canvas.drawLine(content.left, lineY, content.right, lineY, paint);
		}
	}

	/** Writes a value above its point when both the data and its set draw values. */
	protected void drawValueText(Canvas canvas, DataSet<?> set, float value, float x, float y) {
		if (data.isDrawValues() && set.isDrawValues()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(data.getValueTextColor());
			paint.setTextSize(dp(data.getValueTextSize()));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(data.formatValue(value), x, y - dp(4), paint);
		}
	}
}
