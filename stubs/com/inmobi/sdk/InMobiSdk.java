// Stand-in for an ad service's setup call: there is no account to set up, so it does nothing.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

	private InMobiSdk() {
	}

	/** The stand-in needs no setup. */
	public static void init(Context context, String accountId) {
	}
}
