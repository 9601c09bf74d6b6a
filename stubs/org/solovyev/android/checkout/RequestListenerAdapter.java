// Stand-in for a billing library's request listener that does nothing until overridden.
package org.solovyev.android.checkout;

public class RequestListenerAdapter<R> implements RequestListener<R> {

	@Override
	public void onSuccess(R result) {
	}

	@Override
	public void onError(int response, Exception e) {
	}
}
