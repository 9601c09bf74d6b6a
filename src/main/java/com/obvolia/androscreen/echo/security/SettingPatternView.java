/*
 * A 3 x 3 pattern-entry view. ACTION_DOWN clears a pattern whose result is still on show.
 * ACTION_MOVE snaps the finger to a node once it comes within TOUCH_THRESHOLD of the node's
 * center, and fills in any nodes jumped over. ACTION_UP calls testPattern, which colors the nodes.
 * Outside TYPE_INITIAL_SETUP, the drawn pattern is compared with the secret. A success goes to the
 * listener at once. A failure goes to the listener after RESULT_DISPLAY_MILLIS, together with the
 * reset. setListener must be called before the first ACTION_UP, because testPattern calls the
 * listener without a null check.
 */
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

import com.obvolia.androscreen.echo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Custom view for the pattern lock screen. The view contains a 3 x 3 grid of nodes that user can slide.
 * Any slide event will create a corresponding line that snaps to the center of node.
 */
public class SettingPatternView extends View {

	/**
	 * The grid is indexed [column][row]: generateGrid puts the node at horizontal index i in
	 * patternGrids[i][j], and touch lookups use [touchCell.x][touchCell.y].
	 */
	private PatternGrid[][] patternGrids;
	private Paint paint;
	private int mType;

	/**
	 * Secret pattern to be matched against
	 */
	private List<Point> secretPattern;
	/**
	 * Stores corresponding grid user slides to
	 */
	private List<Point> currentPattern;
	/**
	 * Detect re-slide event
	 */
	private Set<Point> currentPool;
	private SecurityListener mListener;

	/**
	 * UI vars
	 */
	private boolean shouldDrawTouch = false;
	/**
	 * This flag is true from testPattern until resetPattern, so the delayed callback and
	 * ACTION_DOWN can tell whether a result is still on show.
	 */
	private boolean isDisplaying = false;
	/**
	 * Counts the tested patterns, so a delayed result knows whether a newer one has been drawn
	 */
	private int attempts = 0;
	/**
	 * These points are reused on every move event, so onTouchEvent copies touchCell before storing
	 * it.
	 */
	private Point touchPoint = new Point(0, 0), touchCell = new Point(0, 0);
	/**
	 * Field initializers run after the View super constructor and before the constructor body, so
	 * getContext works here and CELL_LEN is already set when generateGrid runs. Example: a 1080 px
	 * portrait-only display gives min(918, 800) = 800, so CELL_LEN = 266 and TOUCH_THRESHOLD = 266
	 * * 0.65 * 0.5 = 86.45.
	 */
	public final int MAX_LENGTH_PX = getSecurityPatternWidth();
	public final int CELL_LEN = MAX_LENGTH_PX / NUM_NODES;
	public final float TOUCH_THRESHOLD = CELL_LEN * SettingPatternView.CELL_NODE_RATIO * 0.5f;

	/**
	 * The size comes from the full display width, not from the width the layout gives this view.
	 */
	private int getSecurityPatternWidth() {
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		android.graphics.Point outSize = new android.graphics.Point();
		display.getSize(outSize);
		int x = outSize.x;

		if(getResources().getBoolean(R.bool.portrait_only))
			return (int) Math.min(x * 0.85, 800);
		return (int) Math.min(x * 0.65, 500);
	}

	public static final int NUM_NODES = 3;
	public static final float CELL_NODE_RATIO = 0.65f;
	public static final int RESULT_DISPLAY_MILLIS = 1000;
	public static final int TYPE_INITIAL_SETUP = 0;
	public static final int TYPE_INITIAL_SETUP_CONFIRMATION = 1;
	public static final int TYPE_ENTER_PREVIOUS = 2;

	public SettingPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.Heavy_Gray));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		currentPattern = new ArrayList<Point>();
		currentPool = new HashSet<Point>();
		patternGrids = new PatternGrid[NUM_NODES][NUM_NODES];
		mType = SettingPatternView.TYPE_INITIAL_SETUP;

		generateGrid();
	}

	/**
	 * Callers also add the point to currentPool; appendPattern only recolors the node and records
	 * it.
	 */
	private void appendPattern(Point v) {
		PatternGrid p = this.patternGrids[v.x][v.y];
		p.setState(PatternGrid.STATE_SELECTED);
		this.currentPattern.add(v);
	}

	/**
	 * This only recolors the nodes; resetPattern empties the lists afterward.
	 */
	private void clearPattern() {
		for (Point v : this.currentPattern) {
			PatternGrid p = this.patternGrids[v.x][v.y];
			p.setState(PatternGrid.STATE_UNSELECTED);
		}
	}

	/**
	 * With CELL_LEN 266, cellLen is 172.9, the line stroke is 17.29, and the node centers sit at
	 * 133, 399 and 665 on each axis.
	 */
	private void generateGrid() {
		float cellLen = CELL_LEN * CELL_NODE_RATIO;
		paint.setStrokeWidth(cellLen * 0.1f);

		int halfCell = CELL_LEN / 2;
		for (int j = 0; j < NUM_NODES; ++j) {
			for (int i = 0; i < NUM_NODES; ++i) {
				Point v = new Point(i * CELL_LEN + halfCell, j * CELL_LEN + halfCell);
				// Passing false for lightMode gives the inner dots the Whole_Gray color.
				patternGrids[i][j] = new PatternGrid(this.getContext(), cellLen, v, false);
			}
		}
	}

	private void loadPattern(int state) {
		for (Point cell : currentPattern) {
			PatternGrid p = this.patternGrids[cell.x][cell.y];
			p.setState(state);
		}
	}

	private void resetPattern() {
		this.clearPattern();
		this.currentPattern.clear();
		this.currentPool.clear();
		isDisplaying = false;
	}

	private void testPattern() {
		isDisplaying = true;
		Boolean res;
		int toState;

		// In TYPE_INITIAL_SETUP every pattern counts as correct. This includes an empty one, from
		// a tap that touched no node.
		if (mType == SettingPatternView.TYPE_INITIAL_SETUP || this.currentPattern.equals(secretPattern)) {
			toState = PatternGrid.STATE_CORRECT;
			res = true;
		} else {
			toState = PatternGrid.STATE_INCORRECT;
			res = false;
		}

		// The copy is made before the delayed resetPattern empties currentPattern, so the listener
		// still gets the pattern that was drawn.
		final List<Point> points_copy = new ArrayList<Point>(this.currentPattern);
		
		this.loadPattern(toState);
		if(res == true)
			mListener.onSecurityFinish(mType, res, points_copy);

		
		final Boolean res_copy = res;
		// Each test gets a new number. A delayed run whose number is no longer the latest does
		// nothing.
		final int attempt = ++attempts;
		
		// A Handler built this way posts to the looper of the calling thread, which is the UI
		// thread when this runs from onTouchEvent.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// ACTION_DOWN clears isDisplaying through resetPattern, and a newer pattern raises
				// attempts, so a delayed run that is already stale does nothing.
				if (isDisplaying && attempt == attempts) {
					resetPattern();
					invalidate();
					if (res_copy == false)
						mListener.onSecurityFinish(mType, res_copy, points_copy);
				}
			}
		}, SettingPatternView.RESULT_DISPLAY_MILLIS);
	}

	public int getType() {
		return this.mType;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (this.currentPattern.size() > 0) {
			Point prevPos = null;
			for (Point cell : this.currentPattern) {
				Point currPos = this.patternGrids[cell.x][cell.y].getPosition();

				if (prevPos != null && currPos != null)
					canvas.drawLine(prevPos.x, prevPos.y, currPos.x, currPos.y, paint);

				prevPos = currPos;
			}

			if (shouldDrawTouch == true && prevPos != null && touchPoint != null)
				canvas.drawLine(prevPos.x, prevPos.y, touchPoint.x, touchPoint.y, paint);
		}

		for (int i = 0; i < NUM_NODES; ++i) {
			for (int j = 0; j < NUM_NODES; ++j) {
				this.patternGrids[j][i].draw(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int childWidth = parentWidth;

		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childHeight = parentHeight;

		// Example: an exact width of 1000 with an unspecified height sets childHeight to 1000, and
		// the last step caps it to MAX_LENGTH_PX, say 800. Two AT_MOST bounds of 900 x 600 give
		// 600 x 600.
		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
			childWidth = MAX_LENGTH_PX;
			childHeight = MAX_LENGTH_PX;
		} else if (widthMode != MeasureSpec.UNSPECIFIED) {
			if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeight = parentWidth;
			} else {
				childWidth = Math.min(childWidth, childHeight);
				childHeight = childWidth;
			}
		}

		// Whatever the branch, the view ends up square and no larger than MAX_LENGTH_PX, which
		// matches the area the touch math and grid positions assume.
		childWidth = Math.min(childHeight, MAX_LENGTH_PX);
		childHeight = childWidth;
		setMeasuredDimension(childWidth, childHeight);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			shouldDrawTouch = false;
			testPattern();
			break;
		case MotionEvent.ACTION_DOWN:
			// Touching again while a result is on show drops that pattern at once, so the pending
			// delayed run finds isDisplaying false and skips its reset.
			if (this.isDisplaying)
				resetPattern();
			shouldDrawTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX(), y = event.getY();

			// Draw preliminary line from last node to touch pt
			touchPoint.x = (int) x;
			touchPoint.y = (int) y;
			// Find the cell hovered on
			touchCell.x = (int) x / CELL_LEN;
			touchCell.y = (int) y / CELL_LEN;
			if (touchCell.x >= 0 && touchCell.x < NUM_NODES && touchCell.y >= 0 && touchCell.y < NUM_NODES) {
				Point gridCell = this.patternGrids[touchCell.x][touchCell.y].getPosition();
				// The squared distance is compared with the squared threshold, so no square root
				// is needed.
				double distance = Math.pow(x - gridCell.x, 2) + Math.pow(y - gridCell.y, 2);
				// Check if touch is <= threshold of grid
				if (distance < TOUCH_THRESHOLD * TOUCH_THRESHOLD && !currentPool.contains(touchCell)) {
					// Vibration feedback
					this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					// Draw solid line between nodes user slides to
					Point gCurrentPoint = new Point(touchCell);
					int currentPoolSize = currentPattern.size();
					if (currentPoolSize > 0) {
						Point gPrevPoint = currentPattern.get(currentPoolSize - 1);
						// Case of additional jumps / skipped nodes
						Point gDiff = new Point(gCurrentPoint.x - gPrevPoint.x, gCurrentPoint.y - gPrevPoint.y);
						// Example: a move from cell (0,0) to (2,2) gives a difference of (2,2) and
						// a gcd of 2, so (1,1) is inserted first. A move from (0,0) to (0,2)
						// inserts (0,1). A move from (0,0) to (2,1) has a gcd of 1 and inserts
						// nothing.
						int gDiffGcd = Math.abs(PatternGrid.gcd(gDiff.x, gDiff.y));
						if (gDiffGcd > 1) {
							for (int inc = 1; inc < gDiffGcd; ++inc) {
								// Dividing by the gcd gives a single grid step, and that division
								// is always exact.
								Point newPoint = new Point(gPrevPoint.x + gDiff.x / gDiffGcd * inc, gPrevPoint.y + gDiff.y / gDiffGcd * inc);
								// Only interpolate for currently unselected
								// nodes
								if (!currentPool.contains(newPoint)) {
									this.appendPattern(newPoint);
									currentPool.add(newPoint);
								}
							}
						}
					}

					this.appendPattern(gCurrentPoint);
					currentPool.add(gCurrentPoint);
				}
			}
			break;
		default:
			// Other actions, such as ACTION_CANCEL, return here and skip the invalidate call
			// below.
			return super.onTouchEvent(event);
		}

		invalidate();
		return true;
	}

	/**
	 * Rebuilding the grid replaces every node, so all of them show the unselected colors. The
	 * empty secret list matches only an empty pattern.
	 */
	public void reset() {
		this.secretPattern = Collections.emptyList();
		generateGrid();
	}

	public void setListener(SecurityListener listener) {
		this.mListener = listener;
	}

	/**
	 * The list is stored as given, not copied, and testPattern compares against it with
	 * List.equals.
	 */
	public void setSecret(List<Point> pattern) {
		this.secretPattern = pattern;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public interface SecurityListener {
		public abstract void onSecurityFinish(int type, boolean result, List<Point> pattern);
	}

}
