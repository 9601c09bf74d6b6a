// Stand-in for an obfuscated animation backport's Animator: hands on to android.animation.Animator.
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class a_2 {

	/** The framework animator this one stands for. */
	public abstract Animator unwrap();

	/** start */
	public void a() {
		unwrap().start();
	}

	/** addListener */
	public void a(final c_2 listener) {
		unwrap().addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(a_2.this);
			}
		});
	}
}
