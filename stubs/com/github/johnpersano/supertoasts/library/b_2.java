// Stand-in for SuperToasts' SuperToast (obfuscated name b_2): shows its text as a plain android.widget.Toast.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

public class b_2 {

	/** OnDismissListener */
	public interface a_2 {
		void onDismiss(View view, Parcelable token);
	}

	private final Context context;
	private int duration = 2000;
	private String text;
	private boolean positioned;
	private int gravity;
	private int xOffset;
	private int yOffset;
	private a_2 dismissListener;

	public b_2(Context context) {
		this.context = context;
	}

	/** setDuration, in milliseconds; over 2000 shows a long toast */
	public void a(int duration) {
		this.duration = duration;
	}

	/** setColor: a plain toast keeps the system look, so this does nothing. */
	public void b(int color) {
	}

	/** Style value a plain toast cannot show, so this does nothing. */
	public void c(int value) {
	}

	/** setTextColor: a plain toast keeps the system look, so this does nothing. */
	public void d(int color) {
	}

	/** Style value a plain toast cannot show, so this does nothing. */
	public void e(int value) {
	}

	/** setAnimations: a plain toast has the system animation, so this does nothing. */
	public void f(int animations) {
	}

	/** setText */
	public void a(String text) {
		this.text = text;
	}

	/** getText */
	public String f() {
		return text;
	}

	/** setGravity */
	public void a(int gravity, int xOffset, int yOffset) {
		positioned = true;
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	/** setOnDismissListener */
	public void a(a_2 listener) {
		dismissListener = listener;
	}

	/** show: the dismiss listener is called when the toast's time is up. */
	public void o() {
		boolean isLong = duration > 2000;
		Toast toast = Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (positioned) toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		final a_2 listener = dismissListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.onDismiss(null, null);
				}
			}, isLong ? 3500 : 2000);
		}
	}
}
