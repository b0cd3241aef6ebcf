package com.belvavo.carinternetradio.analytics;

import android.content.Context;

import com.belvavo.carinternetradio.VersionConfig;
import com.flurry.android.FlurryAgent;

/**
 * Hands the app's analytics events on to the Flurry SDK. eventOccurs may be called from any
 * thread.
 */
public class FlurryAgentHelper {

	public enum EventType {
		ApplicationStart,
		ScanForSimilarStation,
		RadioTimeSync
	}

	public static void startSession(Context context) {
		FlurryAgent.onStartSession(context, VersionConfig.FLURRY_APP_KEY);
	}

	public static void endSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void eventOccurs(EventType event) {
		FlurryAgent.logEvent(event.name());
	}
}
