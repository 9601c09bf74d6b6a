// Stand-in for the support library's FragmentActivity: a framework Activity with a wrapped fragment manager.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {

	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}

	/**
	 * Fragment hosts hold their support fragment only in memory, so they are not saved; the
	 * activity adds its pages and dialogs again when it is made anew.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.remove("android:fragments");
	}
}
