package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which can't be had here: it sends nothing and only
 * writes each call to the log.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
