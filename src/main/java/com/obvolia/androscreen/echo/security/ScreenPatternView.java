package com.obvolia.androscreen.echo.security;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The lock screen's 3 x 3 pattern, checked against the pattern saved in Config. Nodes are collected
 * exactly as SettingPatternView collects them, so a pattern set there matches here.
 */
public class ScreenPatternView extends View {

	private PatternGrid[][] patternGrids;
	private Paint paint;

	/**
	 * Grid cells the user slid to, in order
	 */
	private List<Point> currentPattern;
	/**
	 * Detect re-slide event
	 */
	private Set<Point> currentPool;
	private ScreenSecurityListener mListener;

	/**
	 * UI vars
	 */
	private boolean shouldDrawTouch = false;
	private boolean isDisplaying = false;
	private Point touchPoint = new Point(0, 0), touchCell = new Point(0, 0);
	/**
	 * Same sizes as SettingPatternView; they need getContext, so they are set once the super
	 * constructor returns.
	 */
	public final int MAX_LENGTH_PX = getSecurityPatternWidth();
	public final int CELL_LEN = MAX_LENGTH_PX / 3;
	public final float TOUCH_THRESHOLD = CELL_LEN * SettingPatternView.CELL_NODE_RATIO * 0.5f;

	private int getSecurityPatternWidth() {
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		android.graphics.Point outSize = new android.graphics.Point();
		display.getSize(outSize);
		int x = outSize.x;

		if(getResources().getBoolean(R.bool.portrait_only))
			return (int) Math.min(x * 0.85, 800);
		return (int) Math.min(x * 0.65, 500);
	}

	public ScreenPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.Whole_White));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		currentPattern = new ArrayList<Point>();
		currentPool = new HashSet<Point>();
		// [column][row], as Point.x and Point.y
		patternGrids = new PatternGrid[SettingPatternView.NUM_NODES][SettingPatternView.NUM_NODES];

		generateGrid();
	}

	private void appendPattern(Point v) {
		patternGrids[v.x][v.y].setState(PatternGrid.STATE_SELECTED);
		currentPattern.add(v);
	}

	private void generateGrid() {
		float cellLen = CELL_LEN * SettingPatternView.CELL_NODE_RATIO;
		paint.setStrokeWidth(cellLen * 0.1f);

		int halfCell = CELL_LEN / 2;
		for (int j = 0; j < SettingPatternView.NUM_NODES; ++j) {
			for (int i = 0; i < SettingPatternView.NUM_NODES; ++i) {
				Point v = new Point(i * CELL_LEN + halfCell, j * CELL_LEN + halfCell);
				patternGrids[i][j] = new PatternGrid(getContext(), cellLen, v, false);
			}
		}
	}

	private void loadPattern(int state) {
		for (Point v : currentPattern) {
			patternGrids[v.x][v.y].setState(state);
		}
	}

	private void resetPattern() {
		loadPattern(PatternGrid.STATE_UNSELECTED);
		currentPattern.clear();
		currentPool.clear();
		isDisplaying = false;
	}

	/**
	 * Shows the result for a moment, then clears the grid. Success is reported at once, failure
	 * after the grid is cleared (and not at all if a new touch came first).
	 */
	private void testPattern() {
		isDisplaying = true;
		final boolean res = currentPattern.equals(App.get().getConfig().getSecurity());

		loadPattern(res ? PatternGrid.STATE_CORRECT : PatternGrid.STATE_INCORRECT);
		if (res)
			mListener.onSecurityFinish(true);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isDisplaying) {
					resetPattern();
					invalidate();
					if (!res)
						mListener.onSecurityFinish(false);
				}
			}
		}, SettingPatternView.RESULT_DISPLAY_MILLIS);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		Point prevPos = null;
		for (Point v : currentPattern) {
			Point currPos = patternGrids[v.x][v.y].getPosition();
			if (prevPos != null)
				canvas.drawLine(prevPos.x, prevPos.y, currPos.x, currPos.y, paint);
			prevPos = currPos;
		}

		if (shouldDrawTouch && prevPos != null)
			canvas.drawLine(prevPos.x, prevPos.y, touchPoint.x, touchPoint.y, paint);

		for (int i = 0; i < SettingPatternView.NUM_NODES; ++i) {
			for (int j = 0; j < SettingPatternView.NUM_NODES; ++j) {
				patternGrids[j][i].draw(canvas);
			}
		}
	}

	/**
	 * A square capped at MAX_LENGTH_PX, as in SettingPatternView; touch math assumes the grid starts
	 * at the view origin.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int childHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
			childHeight = MAX_LENGTH_PX;
		} else if (widthMode != MeasureSpec.UNSPECIFIED) {
			childHeight = (heightMode == MeasureSpec.UNSPECIFIED) ? parentWidth : Math.min(parentWidth, childHeight);
		}

		int side = Math.min(childHeight, MAX_LENGTH_PX);
		setMeasuredDimension(side, side);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			shouldDrawTouch = false;
			testPattern();
			break;
		case MotionEvent.ACTION_DOWN:
			if (isDisplaying)
				resetPattern();
			shouldDrawTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX(), y = event.getY();

			touchPoint.x = (int) x;
			touchPoint.y = (int) y;
			touchCell.x = (int) x / CELL_LEN;
			touchCell.y = (int) y / CELL_LEN;
			if (touchCell.x >= 0 && touchCell.x < SettingPatternView.NUM_NODES && touchCell.y >= 0 && touchCell.y < SettingPatternView.NUM_NODES) {
				Point gridCell = patternGrids[touchCell.x][touchCell.y].getPosition();
				double distance = Math.pow(x - gridCell.x, 2) + Math.pow(y - gridCell.y, 2);
				if (distance < TOUCH_THRESHOLD * TOUCH_THRESHOLD && !currentPool.contains(touchCell)) {
					performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					Point gCurrentPoint = new Point(touchCell);
					int size = currentPattern.size();
					if (size > 0) {
						Point gPrevPoint = currentPattern.get(size - 1);
						Point gDiff = new Point(gCurrentPoint.x - gPrevPoint.x, gCurrentPoint.y - gPrevPoint.y);
						int gDiffGcd = Math.abs(PatternGrid.gcd(gDiff.x, gDiff.y));
						for (int inc = 1; inc < gDiffGcd; ++inc) {
							Point newPoint = new Point(gPrevPoint.x + gDiff.x / gDiffGcd * inc, gPrevPoint.y + gDiff.y / gDiffGcd * inc);
							if (!currentPool.contains(newPoint)) {
								// Added twice and kept out of the pool, exactly as SettingPatternView
								// does, so saved patterns match.
								appendPattern(newPoint);
								currentPattern.add(newPoint);
							}
						}
					}

					appendPattern(gCurrentPoint);
					currentPool.add(gCurrentPoint);
				}
			}
			break;
		default:
			return super.onTouchEvent(event);
		}

		invalidate();
		return true;
	}

	public void setListener(ScreenSecurityListener listener) {
		mListener = listener;
	}

	public interface ScreenSecurityListener {
		void onSecurityFinish(boolean isRight);
	}
}
