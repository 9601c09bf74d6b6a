// Stand-in for Universal Image Loader's DisplayImageOptions (obfuscated name c_2): wraps the real one.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
	private final DisplayImageOptions options;

	private c_2(DisplayImageOptions options) {
		this.options = options;
	}

	/** The real options these stand for. */
	public DisplayImageOptions unwrap() {
		return options;
	}

	/** DisplayImageOptions.Builder */
	public static class a_2 {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** cacheInMemory */
		public a_2 a(boolean cache) {
			builder.cacheInMemory(cache);
			return this;
		}

		/** cacheOnDisk */
		public a_2 b(boolean cache) {
			builder.cacheOnDisk(cache);
			return this;
		}

		/** build */
		public c_2 a() {
			return new c_2(builder.build());
		}
	}
}
