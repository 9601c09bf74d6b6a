// Stand-in for a chart library's bar chart view: one bar per entry.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Draws each entry as a filled bar centred in its x slot; bars of several sets overlap in one
 * slot, where the library sets them side by side.
 */
public class BarChart extends BarLineChartBase<BarData> {
	/** The share of the x slots shown, from 0 to 1; animateX moves it. */
	private float phaseX = 1f;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the bars from left to right over the given milliseconds. */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void drawValues(Canvas canvas, RectF content, float yMax) {
		int shown = Math.round(data.getXVals().size() * phaseX);
		float slot = slotWidth(content);
		for (BarDataSet set : data.getDataSets()) {
			float barWidth = slot * (1 - set.getBarSpacePercent() / 100f);
			for (int i = 0; i < set.getEntries().size(); i++) {
				BarEntry e = set.getEntries().get(i);
				if (e.getXIndex() >= shown) {
					continue;
				}
				float x = slotCenter(content, e.getXIndex());
				float top = valueY(content, e.getVal(), yMax);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getColor(i));
				canvas.drawRect(x - barWidth / 2, top, x + barWidth / 2, content.bottom, paint);
				drawValueText(canvas, set, e.getVal(), x, top);
			}
		}
	}
}
