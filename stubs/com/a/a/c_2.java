// Stand-in for an obfuscated animation backport's AnimatorListenerAdapter.
package com.a.a;

public abstract class c_2 {
	public void onAnimationEnd(a_2 animation) {
	}
}
