// Stand-in for a chart library's line chart view: a polyline through the entries, with round points.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws each set as straight segments between its points, then filled circles with optional white
 * holes; the library can also draw cubic curves and filled areas.
 */
public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawValues(Canvas canvas, RectF content, float yMax) {
		for (LineDataSet set : data.getDataSets()) {
			Path path = new Path();
			for (int i = 0; i < set.getEntries().size(); i++) {
				Entry e = set.getEntries().get(i);
				float x = slotCenter(content, e.getXIndex());
				float y = valueY(content, e.getVal(), yMax);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(set.getLineWidth()));
			paint.setColor(set.getColor(0));
			canvas.drawPath(path, paint);

			float radius = dp(set.getCircleSize());
			paint.setStyle(Paint.Style.FILL);
			for (Entry e : set.getEntries()) {
				float x = slotCenter(content, e.getXIndex());
				float y = valueY(content, e.getVal(), yMax);
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, radius, paint);
				if (set.isDrawCircleHole()) {
					paint.setColor(Color.WHITE);
					canvas.drawCircle(x, y, radius / 2, paint);
				}
				drawValueText(canvas, set, e.getVal(), x, y - radius);
			}
		}
	}
}
