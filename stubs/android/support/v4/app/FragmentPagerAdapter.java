// Stand-in for the support library's FragmentPagerAdapter: keeps one fragment per page.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.util.SparseArray;

public abstract class FragmentPagerAdapter {
	private final FragmentManager manager;
	private final SparseArray<Fragment> pages = new SparseArray<Fragment>();
	private Fragment current;

	public FragmentPagerAdapter(FragmentManager manager) {
		this.manager = manager;
	}

	public abstract int getCount();

	public abstract Fragment getItem(int position);

	public CharSequence getPageTitle(int position) {
		return null;
	}

	/** Shows the page at position in the container with the given id, detaching the page shown before. */
	public void showItem(int containerId, int position) {
		Fragment page = pages.get(position);
		if (page == null) {
			page = getItem(position);
			pages.put(position, page);
		}
		if (page == current) return;
		FragmentTransaction transaction = manager.unwrap().beginTransaction();
		if (current != null) transaction.detach(current.unwrap());
		if (page.unwrap().isDetached()) {
			transaction.attach(page.unwrap());
		} else {
			transaction.add(containerId, page.unwrap());
		}
		transaction.commit();
		manager.unwrap().executePendingTransactions();
		current = page;
	}
}
