// Stand-in for the support library's ViewPager: a row of page titles over one page at a time, switched by tap or fling.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the support ViewPager, which drags and animates pages and shows no titles by itself, this
 * stub adds its own tab row and jumps from page to page without scrolling.
 */
public class ViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		/**
		 * This stub never calls onPageScrollStateChanged, which the support ViewPager calls as a
		 * drag or settle starts and ends.
		 */
		void onPageScrollStateChanged(int state);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}

	private final LinearLayout tabs;
	private final FrameLayout pages;
	private final GestureDetector swipes;
	private FragmentPagerAdapter adapter;
	private OnPageChangeListener listener;
	private int current = -1;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		HorizontalScrollView strip = new HorizontalScrollView(context);
		strip.setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		strip.addView(tabs);
		pages = new FrameLayout(context);
		pages.setId(View.generateViewId());
		column.addView(strip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		column.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final int minDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();
		swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				if (down == null) return false;
				float distance = up.getX() - down.getX();
				if (Math.abs(distance) < minDistance || Math.abs(velocityX) < Math.abs(velocityY)) return false;
				setCurrentItem(current + (distance < 0 ? 1 : -1));
				return true;
			}
		});
	}

	/** Shows the adapter's pages, starting at the first, with a tab for each page title. */
	public void setAdapter(FragmentPagerAdapter adapter) {
		this.adapter = adapter;
		current = -1;
		tabs.removeAllViews();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setCurrentItem(position);
				}
			});
			tabs.addView(tab);
		}
		if (adapter.getCount() > 0) show(0);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Moves to the page at item, kept within the pages there are. */
	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0) return;
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == current) return;
		show(item);
		if (listener != null) {
			listener.onPageSelected(item);
			listener.onPageScrolled(item, 0f, 0);
		}
	}

	private void show(int item) {
		current = item;
		adapter.showItem(pages.getId(), item);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setAlpha(i == item ? 1f : 0.5f);
		}
	}

	/** Watches every touch for a sideways fling while the page still gets it. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean swiped = swipes.onTouchEvent(event);
		return super.dispatchTouchEvent(event) || swiped;
	}
}
