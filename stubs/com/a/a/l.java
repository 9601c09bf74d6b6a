// Stand-in for an obfuscated animation backport's ObjectAnimator: hands on to android.animation.ObjectAnimator.
package com.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class l extends a_2 {
	private final ObjectAnimator animator;

	private l(ObjectAnimator animator) {
		this.animator = animator;
	}

	/** ofFloat */
	public static l a(Object target, String property, float... values) {
		return new l(ObjectAnimator.ofFloat(target, property, values));
	}

	/** setDuration */
	public l b(long duration) {
		animator.setDuration(duration);
		return this;
	}

	@Override
	public Animator unwrap() {
		return animator;
	}
}
