// Stand-in for OkHttp's Request (obfuscated name x): wraps okhttp3.Request.
package b;

import okhttp3.Request;

public class x {
	private final Request request;

	private x(Request request) {
		this.request = request;
	}

	/** The real request this one stands for. */
	public Request unwrap() {
		return request;
	}

	/** Request.Builder */
	public static class a {
		private final Request.Builder builder = new Request.Builder();

		/** url */
		public a a(String url) {
			builder.url(url);
			return this;
		}

		/** post */
		public a a(y body) {
			builder.post(body.unwrap());
			return this;
		}

		/** build */
		public x a() {
			return new x(builder.build());
		}
	}
}
