// Stand-in for an ad service's impression listener: told when an ad's impression is counted.
package com.facebook.ads;

public interface ImpressionListener {

	void onLoggingImpression(Ad ad);
}
