// Stand-in for a chart library's pie chart view: one slice per entry, sized by its share of the total.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Draws the first data set as slices clockwise from the top, each pushed out when highlighted,
 * then a white hole.
 */
public class PieChart extends Chart<PieData> {
	private boolean drawHole = true;
	private int[] highlighted;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the middle is left white, as a ring. */
	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
		invalidate();
	}

	/** Pulls the slices at these x indexes out a little; null pulls none. */
	public void highlightValues(int[] xIndexes) {
		highlighted = xIndexes;
		invalidate();
	}

	private boolean isHighlighted(int xIndex) {
		if (highlighted != null) {
			for (int i : highlighted) {
				if (i == xIndex) {
					return true;
				}
			}
		}
		return false;
	}

	/** The legend has one row per slice, labelled with its x label. */
	@Override
	protected int legendCount() {
		return data.getXVals().size();
	}

	@Override
	protected String legendLabel(int index) {
		return data.getXVals().get(index);
	}

	@Override
	protected int legendColor(int index) {
		return data.getDataSets().get(0).getColor(index);
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		PieDataSet set = data.getDataSets().get(0);
		float total = 0;
		for (Entry e : set.getEntries()) {
			total += e.getVal();
		}
		if (total <= 0) {
			return;
		}
		float shift = dp(6);
		float radius = Math.min(area.width(), area.height()) / 2 - shift;
		float cx = area.centerX();
		float cy = area.centerY();
		float angle = 270;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(dp(data.getValueTextSize()));
		for (int i = 0; i < set.getEntries().size(); i++) {
			Entry e = set.getEntries().get(i);
			float sweep = 360f * e.getVal() / total;
			double middle = Math.toRadians(angle + sweep / 2);
			float out = isHighlighted(e.getXIndex()) ? shift : 0;
			float x = cx + (float) Math.cos(middle) * out;
			float y = cy + (float) Math.sin(middle) * out;
			paint.setColor(set.getColor(i));
			canvas.drawArc(new RectF(x - radius, y - radius, x + radius, y + radius), angle, sweep, true, paint);
			if (data.isDrawValues() && set.isDrawValues()) {
				float at = radius * (drawHole ? 0.75f : 0.6f);
				paint.setColor(data.getValueTextColor());
				canvas.drawText(data.formatValue(e.getVal()), x + (float) Math.cos(middle) * at, y + (float) Math.sin(middle) * at, paint);
			}
			angle += sweep;
		}
		if (drawHole) {
			paint.setColor(Color.WHITE);
			// Only a white disc of half the radius, without the translucent ring the library draws
			// around its hole.
			canvas.drawCircle(cx, cy, radius / 2, paint);
		}
	}
}
