// Stand-in for the support library's VelocityTrackerCompat.
package android.support.v4.view;

import android.view.VelocityTracker;

public class VelocityTrackerCompat {

	public static float getXVelocity(VelocityTracker tracker, int pointerId) {
		return tracker.getXVelocity(pointerId);
	}

	public static float getYVelocity(VelocityTracker tracker, int pointerId) {
		return tracker.getYVelocity(pointerId);
	}
}
