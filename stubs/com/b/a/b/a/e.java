// Stand-in for Universal Image Loader's ImageSize (obfuscated name e): wraps the real one.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class e {
	private final ImageSize size;

	public e(int width, int height) {
		size = new ImageSize(width, height);
	}

	/** The real size this one stands for. */
	public ImageSize unwrap() {
		return size;
	}
}
