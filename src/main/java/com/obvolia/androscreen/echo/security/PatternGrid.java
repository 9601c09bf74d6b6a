/*
 * Draws one node of the pattern grid as two concentric circles, an outer ring and a smaller inner
 * dot, kept in mCircles at the indexes given by the layer constants. The constructor sizes and
 * colors both circles once. After that, setState recolors only the outer circle. draw, setAlpha
 * and setColorFilter pass through to both circles. The static gcd helper is used by
 * SettingPatternView to find nodes skipped between two selected cells.
 */
package com.obvolia.androscreen.echo.security;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.obvolia.androscreen.echo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The GridShape Drawable draws a grid node and update it.
 */
public class PatternGrid extends Drawable {

	/**
	 * Configurable resources
	 */
	public Context context;
	public boolean lightMode;

	/**
	 * Grid shape
	 */
	protected List<ShapeDrawable> mCircles;
	protected int mState;
	protected Point mCenter;

	/**
	 * The layer constants double as list indexes, because the constructor adds the outer circle
	 * first and the inner one second; getOpacity and setState depend on that order.
	 */
	public static final int OUTER_LAYER = 0;
	public static final int INNER_LAYER = 1;
	/**
	 * getColorForState gives any state outside these four the Light_White default.
	 */
	public static final int STATE_UNSELECTED = 0;
	public static final int STATE_SELECTED = 1;
	public static final int STATE_CORRECT = 3;
	public static final int STATE_INCORRECT = 4;

	public PatternGrid(Context context, float len, Point v, boolean lightMode) {
		this.context = context;
		this.lightMode = lightMode;

		this.mCircles = new ArrayList<ShapeDrawable>();
		this.mCenter = v;
		this.mState = PatternGrid.STATE_UNSELECTED;

		// Insertion order also sets the draw order, so the inner dot is painted over the outer
		// circle.
		this.mCircles.add(generateCircle(len, v, OUTER_LAYER));
		this.mCircles.add(generateCircle(len, v, INNER_LAYER));
	}

	/**
	 * This is Euclid's algorithm. The sign of the result follows Java's remainder, so it can be
	 * negative: gcd(0, -2) = gcd(-2, 0) = -2. Callers take the absolute value. gcd(0, 0) returns
	 * 0.
	 */
	public static int gcd(final int a, final int b) {
		return b == 0 ? a : gcd(b, a % b);
	}

	private ShapeDrawable generateCircle(float len, Point v, int layer) {
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		Paint paint = circle.getPaint();
		paint.setColor(getCircleColor(layer));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// The radius is len times the ratio, halved. With len 130, the
		// outer circle gets 58 and the inner gets 13.
		int radius = (int) (len * getCircleRatio(layer) / 2);
		// The bounds form a square of side 2 * radius centered on v, so the OvalShape draws as a
		// circle.
		circle.setBounds(v.x - radius, v.y - radius, v.x + radius, v.y + radius);

		return circle;
	}

	private int getCircleColor(int layer) {
		// This default is kept for any layer value other than the two constants.
		int color = context.getResources().getColor(R.color.Light_White);

		switch (layer) {
		case OUTER_LAYER:
			color = context.getResources().getColor(R.color.Light_White);
			break;
		case INNER_LAYER:
			// Only the inner dot depends on lightMode; the outer circle is always Light_White when
			// first built.
			color = (lightMode) ? context.getResources().getColor(R.color.Whole_White) : context.getResources().getColor(R.color.Whole_Gray);
			break;
		}

		return color;
	}

	private float getCircleRatio(int layer) {
		// The fallback ratio of 1.0 would make a circle whose diameter is the full len.
		float ratio = 1.0f;

		switch (layer) {
		case OUTER_LAYER:
			ratio = 0.9f;
			break;
		case INNER_LAYER:
			ratio = 0.2f;
			break;
		}

		return ratio;
	}

	private int getColorForState(int state) {
		int color = context.getResources().getColor(R.color.Light_White);

		switch (state) {
		case STATE_UNSELECTED:
			color = context.getResources().getColor(R.color.Light_White);
			break;
		case STATE_SELECTED:
			color = context.getResources().getColor(R.color.Light_Gray);
			break;
		case STATE_CORRECT:
			color = context.getResources().getColor(R.color.Light_Green);
			break;
		case STATE_INCORRECT:
			color = context.getResources().getColor(R.color.Light_Red);
			break;
		}

		return color;
	}

	@Override
	public void draw(final Canvas canvas) {
		for (ShapeDrawable circle : mCircles) {
			circle.draw(canvas);
		}
	}

	@Override
	public int getOpacity() {
		// Only the outer circle's opacity is reported, and it stands for the whole node.
		return mCircles.get(OUTER_LAYER).getOpacity();
	}

	public Point getPosition() {
		return mCenter;
	}

	@Override
	public void setAlpha(final int alpha) {
		for (ShapeDrawable circle : mCircles) {
			circle.setAlpha(alpha);
		}
	}

	@Override
	public void setColorFilter(final ColorFilter cf) {
		for (ShapeDrawable circle : mCircles) {
			circle.setColorFilter(cf);
		}
	}

	/**
	 * Update state and color of the grid
	 */
	public void setState(int newState) {
		int color = getColorForState(newState);

		// Only the outer circle is recolored, so the inner dot keeps the color it got at
		// construction.
		ShapeDrawable outerCircle = mCircles.get(OUTER_LAYER);
		outerCircle.getPaint().setColor(color);

		this.mState = newState;
	}

}
