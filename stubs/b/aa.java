// Stand-in for OkHttp's ResponseBody (obfuscated name aa): wraps okhttp3.ResponseBody.
package b;

import java.io.IOException;

import okhttp3.ResponseBody;

public class aa {
	private final ResponseBody body;

	public aa(ResponseBody body) {
		this.body = body;
	}

	/** string */
	public String e() throws IOException {
		return body.string();
	}
}
