/*
 * Vibrates the device for the given number of milliseconds, but only when the user's haptic
 * feedback preference allows it; the preference is read again on every call.
 */
package com.belvavo.carinternetradio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvavo.freecir.R;

public class Vibrator {

	public static void Vibrate(final Context context, final int milliseconds) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference defaults to true, so feedback is on until the user turns it off.
		if(prefs.getBoolean(context.getString(R.string.pref_enable_haptic_feedback_key), true)){
		    final android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		    if(vibrator != null){
		        vibrator.vibrate(milliseconds);
		    }
		}
	}
	
	public static void Vibrate(final Context context){
		Vibrate(context, 50);
	}
}
