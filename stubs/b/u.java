// Stand-in for OkHttp's OkHttpClient (obfuscated name u): wraps okhttp3.OkHttpClient.
package b;

import okhttp3.OkHttpClient;

public class u {
	private final OkHttpClient client = new OkHttpClient();

	/** newCall */
	public e a(x request) {
		return new e(client.newCall(request.unwrap()));
	}
}
