// Stand-in for an obfuscated animation backport's AnimatorSet: hands on to android.animation.AnimatorSet.
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class d_2 extends a_2 {
	private final AnimatorSet set = new AnimatorSet();

	private static List<Animator> unwrapAll(a_2... animators) {
		List<Animator> list = new ArrayList<Animator>();
		for (a_2 animator : animators) {
			if (animator != null) list.add(animator.unwrap());
		}
		return list;
	}

	/** playTogether */
	public void a(a_2... animators) {
		set.playTogether(unwrapAll(animators));
	}

	/** playSequentially */
	public void b(a_2... animators) {
		set.playSequentially(unwrapAll(animators));
	}

	/** setInterpolator */
	public void a(Interpolator interpolator) {
		set.setInterpolator(interpolator);
	}

	/** setDuration */
	public d_2 c(long duration) {
		set.setDuration(duration);
		return this;
	}

	@Override
	public Animator unwrap() {
		return set;
	}
}
