// Stand-in for OkHttp's Response (obfuscated name z): wraps okhttp3.Response.
package b;

import okhttp3.Response;

public class z {
	private final Response response;

	public z(Response response) {
		this.response = response;
	}

	/** body */
	public aa e() {
		return new aa(response.body());
	}
}
