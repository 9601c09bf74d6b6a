// Stand-in for an ad service's failed-request status.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
	private final String message;

	InMobiAdRequestStatus(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
