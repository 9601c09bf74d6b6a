// Stand-in for the support library's FragmentManager: wraps the framework's FragmentManager.
package android.support.v4.app;

public class FragmentManager {
	private final android.app.FragmentManager manager;

	public FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	/** The framework manager this one stands for. */
	public android.app.FragmentManager unwrap() {
		return manager;
	}
}
