// Stand-in for the support library's DialogFragment: run by a framework DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

	@Override
	android.app.Fragment newHost() {
		Host host = new Host();
		host.fragment = this;
		return host;
	}

	/** Makes the dialog to show; subclasses build their own. */
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity());
	}

	/** show: adds the dialog to the manager under the tag. */
	public void show(FragmentManager manager, String tag) {
		((android.app.DialogFragment) unwrap()).show(manager.unwrap(), tag);
	}

	/** The framework dialog fragment that shows the dialog a support one makes. */
	public static class Host extends android.app.DialogFragment {
		DialogFragment fragment;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return fragment.onCreateDialog(savedInstanceState);
		}
	}
}
