// Stand-in for Universal Image Loader's FailReason (obfuscated name b_2): wraps the real one.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 {
	private final FailReason reason;

	public b_2(FailReason reason) {
		this.reason = reason;
	}

	/** The real reason this one stands for. */
	public FailReason unwrap() {
		return reason;
	}
}
