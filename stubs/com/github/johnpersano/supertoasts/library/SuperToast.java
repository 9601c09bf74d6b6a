// Stand-in for SuperToasts' SuperToast: shows its text as a plain android.widget.Toast.
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

public class SuperToast {

	public interface OnDismissListener {
		void onDismiss(View view, Parcelable token);
	}

	private final Context context;
	private int duration = 2000;
	private String text;
	private boolean positioned;
	private int gravity;
	private int xOffset;
	private int yOffset;
	private OnDismissListener dismissListener;

	public SuperToast(Context context) {
		this.context = context;
	}

	/** In milliseconds; over 2000 shows a long toast. */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** A plain toast keeps the system look, so this does nothing. */
	public void setColor(int color) {
	}

	/** A plain toast keeps the system typeface, so this does nothing. */
	public void setTypefaceStyle(int typefaceStyle) {
	}

	/** A plain toast keeps the system look, so this does nothing. */
	public void setTextColor(int color) {
	}

	/** A plain toast keeps the system text size, so this does nothing. */
	public void setTextSize(int textSize) {
	}

	/** A plain toast has the system animation, so this does nothing. */
	public void setAnimations(int animations) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		positioned = true;
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** The dismiss listener is called when the toast's time is up. */
	public void show() {
		boolean isLong = duration > 2000;
		Toast toast = Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (positioned) toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		final OnDismissListener listener = dismissListener;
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
