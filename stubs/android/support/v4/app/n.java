// Stand-in for the support library's DialogFragment (obfuscated name n): run by a framework DialogFragment.
package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class n extends Fragment {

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
	public void show(s manager, String tag) {
		((DialogFragment) unwrap()).show(manager.unwrap(), tag);
	}

	/** The framework dialog fragment that shows the dialog a support one makes. */
	public static class Host extends DialogFragment {
		n fragment;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return fragment.onCreateDialog(savedInstanceState);
		}
	}
}
