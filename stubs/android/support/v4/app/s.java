// Stand-in for the support library's FragmentManager (obfuscated name s): wraps the framework's FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class s {
	private final FragmentManager manager;

	public s(FragmentManager manager) {
		this.manager = manager;
	}

	/** The framework manager this one stands for. */
	public FragmentManager unwrap() {
		return manager;
	}
}
