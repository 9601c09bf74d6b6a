// Stand-in for a chart library's chart view: keeps the data it is given and draws it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Keeps the data, draws a bottom legend row, passes the rest to drawData, then the description.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected T data;
	private final Legend legend = new Legend();
	/**
	 * Empty by default, where the library shows a default description until it is set to empty.
	 */
	private String description = "";
	private boolean touchEnabled = true;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public T getData() {
		return data;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Text drawn in the bottom right corner; empty draws none. */
	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	/** When off, touches pass on to the views below (for example a list row). */
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are only swallowed or passed on; the library also zooms, drags and highlights.
		return touchEnabled;
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** Draws the data into the area left after the legend row. */
	protected abstract void drawData(Canvas canvas, RectF area);

	/** The legend rows: one per data set. */
	protected int legendCount() {
		return data.getDataSets().size();
	}

	protected String legendLabel(int index) {
		return data.getDataSets().get(index).getLabel();
	}

	protected int legendColor(int index) {
		return data.getDataSets().get(index).getColor(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data nothing is drawn, where the library shows a no-data message.
		if (data == null) {
			return;
		}
		RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		if (legend.isEnabled()) {
			float rowHeight = dp(legend.getTextSize()) * 2;
			drawLegend(canvas, area.left, area.right, area.bottom - rowHeight / 2);
			area.bottom -= rowHeight;
		}
		drawData(canvas, area);
		if (description != null && description.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextSize(dp(9));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - dp(2), getHeight() - getPaddingBottom() - dp(2), paint);
		}
	}

	private void drawLegend(Canvas canvas, float left, float right, float centerY) {
		float size = dp(legend.getTextSize());
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		int count = legendCount();
		float width = 0;
		for (int i = 0; i < count; i++) {
			width += size * 1.5f + paint.measureText(String.valueOf(legendLabel(i))) + size;
		}
		float x = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER ? (left + right - width) / 2 : left;
		for (int i = 0; i < count; i++) {
			String label = String.valueOf(legendLabel(i));
			paint.setColor(legendColor(i));
			canvas.drawRect(x, centerY - size / 2, x + size, centerY + size / 2, paint);
			x += size * 1.5f;
			paint.setColor(legend.getTextColor());
			canvas.drawText(label, x, centerY + size / 3, paint);
			x += paint.measureText(label) + size;
		}
	}
}
