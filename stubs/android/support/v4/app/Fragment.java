// Stand-in for the support library's Fragment: a plain object run by a framework fragment (its host).
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	private android.app.Fragment host;
	private Bundle arguments;

	/** The framework fragment that runs this one, made on first use. */
	public android.app.Fragment unwrap() {
		if (host == null) host = newHost();
		return host;
	}

	/** Makes the framework fragment that forwards its lifecycle here. */
	android.app.Fragment newHost() {
		Host host = new Host();
		host.fragment = this;
		return host;
	}

	/** The activity this fragment is attached to, or null when detached. */
	public FragmentActivity getActivity() {
		return host == null ? null : (FragmentActivity) host.getActivity();
	}

	public Resources getResources() {
		return unwrap().getResources();
	}

	public Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	/** Lifecycle hook for subclasses; the host does the framework work. */
	public void onAttach(Activity activity) {
	}

	/** Lifecycle hook for subclasses; the host does the framework work. */
	public void onCreate(Bundle savedInstanceState) {
	}

	/** Gives no view unless a subclass makes one. */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** Lifecycle hook for subclasses; the host does the framework work. */
	public void onStart() {
	}

	/** Lifecycle hook for subclasses; the host does the framework work. */
	public void onStop() {
	}

	/** The framework fragment that runs a support fragment and hands its lifecycle on. */
	public static class Host extends android.app.Fragment {
		Fragment fragment;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			fragment.onAttach(activity);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			fragment.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return fragment.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onStart() {
			super.onStart();
			fragment.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
			fragment.onStop();
		}
	}
}
