// Stand-in for OkHttp's RequestBody (obfuscated name y): wraps okhttp3.RequestBody.
package b;

import okhttp3.RequestBody;

public class y {
	private final RequestBody body;

	private y(RequestBody body) {
		this.body = body;
	}

	/** create */
	public static y a(t type, String content) {
		return new y(RequestBody.create(type.unwrap(), content));
	}

	/** The real body this one stands for. */
	public RequestBody unwrap() {
		return body;
	}
}
