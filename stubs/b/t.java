// Stand-in for OkHttp's MediaType (obfuscated name t): wraps okhttp3.MediaType.
package b;

import okhttp3.MediaType;

public class t {
	private final MediaType type;

	private t(MediaType type) {
		this.type = type;
	}

	/** parse */
	public static t a(String type) {
		return new t(MediaType.parse(type));
	}

	/** The real media type this one stands for. */
	public MediaType unwrap() {
		return type;
	}
}
