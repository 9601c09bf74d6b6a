// Stand-in for a billing library's request listener: told the answer to one request.
package org.solovyev.android.checkout;

public interface RequestListener<R> {

	void onSuccess(R result);

	/** response is the store's response code. */
	void onError(int response, Exception e);
}
