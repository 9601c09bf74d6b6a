package com.obvolia.androscreen.echo.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvolia.androscreen.echo.App;

import java.util.List;

/**
 * The lock screen's pattern view: the settings' pattern grid, checked against the saved pattern.
 * Sharing the grid keeps the node list the same, so a pattern set in the settings matches here.
 */
public class ScreenPatternView extends SettingPatternView {

	public ScreenPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(TYPE_ENTER_PREVIOUS);
	}

	public void setListener(final ScreenSecurityListener listener) {
		setListener(new SecurityListener() {
			@Override
			public void onSecurityFinish(int type, boolean result, List<Point> pattern) {
				listener.onSecurityFinish(result);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The saved pattern may change while the lock screen exists, so it is read at each stroke.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setSecret(App.get().getConfig().getSecurity());
		}
		return super.onTouchEvent(event);
	}

	public interface ScreenSecurityListener {
		void onSecurityFinish(boolean isRight);
	}
}
