package com.obvolia.androscreen.echo.echolistview.swinginadapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvolia.androscreen.echo.echolistview.BaseAdapterDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fades each row in the first time it is shown (rows below the last animated one), together with
 * the subclass's animators. Rows shown in one go start one getAnimationDelayMillis apart.
 */
public abstract class AnimationAdapter extends BaseAdapterDecorator {

	/** Wait before the very first row starts. */
	private static final long INITIAL_DELAY_MILLIS = 150;

	/** Running animations by the hash of their view, so a recycled view can end its own. */
	private final SparseArray<Animator> mAnimators = new SparseArray<Animator>();

	private int mLastAnimatedPosition = -1;

	/** Uptime at which the next row may start; -1 before the first row. */
	private long mNextStartMillis = -1;

	public AnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	protected abstract long getAnimationDelayMillis();

	protected abstract long getAnimationDurationMillis();

	/** Animators played with the fade-in for this view; may be empty. */
	public abstract Animator[] getAnimators(ViewGroup parent, View view);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			Animator running = mAnimators.get(convertView.hashCode());
			if (running != null) {
				// Ending (not cancelling) leaves the recycled view at its final alpha.
				running.end();
				mAnimators.remove(convertView.hashCode());
			}
		}

		View view = super.getView(position, convertView, parent);

		if (position > mLastAnimatedPosition) {
			animateView(parent, view);
			mLastAnimatedPosition = position;
		}
		return view;
	}

	private void animateView(ViewGroup parent, View view) {
		// The fade ends at the alpha the decorated adapter gave the row, so dimmed rows stay dim.
		float alpha = view.getAlpha();
		view.setAlpha(0f);

		List<Animator> animators = new ArrayList<Animator>();
		for (Animator animator : getAnimators(parent, view)) {
			animators.add(animator);
		}
		animators.add(ObjectAnimator.ofFloat(view, "alpha", 0f, alpha));

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setStartDelay(calculateDelay());
		set.setDuration(getAnimationDurationMillis());
		set.start();

		mAnimators.put(view.hashCode(), set);
	}

	private long calculateDelay() {
		long now = SystemClock.uptimeMillis();
		if (mNextStartMillis < 0) {
			mNextStartMillis = now + INITIAL_DELAY_MILLIS;
		}
		long start = Math.max(now, mNextStartMillis);
		mNextStartMillis = start + getAnimationDelayMillis();
		return start - now;
	}
}
