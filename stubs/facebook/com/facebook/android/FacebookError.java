package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK's error type (see Facebook.java).
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
