/*
 * Reads a flag from a private preference file and returns true at once if it is set. Otherwise it
 * builds a dialog with the agreement, where Accept stores the flag and Refuse or cancelling
 * finishes the caller. The dialog does not block, so show returns false before the user answers,
 * even when they then accept.
 */
package com.belvavo.carinternetradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.belvavo.freecir.R;

/**
 * The licence agreement shown at each start until the user accepts it; refusing it closes the
 * activity that asked.
 */
class Eula {

	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	private static final String EULA_TITLE = "License Agreement";
	private static final String EULA_TEXT =
		"This application is licensed to you, not sold. You may use it on the devices you own or control. " +
		"You may not copy, modify, rent or redistribute it, or take it apart to learn its source.\n\n" +
		"Do not operate the application while driving. Set it up before you drive, and obey the traffic laws.\n\n" +
		"Radio stations and their streams belong to their owners; their availability and content are not under our control.\n\n" +
		"The application is provided \"as is\", without warranty of any kind. To the extent the law allows, " +
		"we are not liable for any damage arising from its use.\n\n" +
		"By choosing Accept you agree to these terms.";

	/**
	 * Returns true when the agreement was accepted before; otherwise shows it and returns false.
	 */
	static boolean show(final Activity activity) {
		// The file "eula" holds only the accepted flag; a missing flag reads as false.
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(EULA_TITLE);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(EULA_TEXT);
		// A cancelable dialog lets the back key close it, which runs the cancel listener below and
		// is treated like Refuse.
		builder.setCancelable(true);
		builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Once committed, every later call returns true at the check above and no dialog
				// is built.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		// show() returns right away; the answer arrives later through the listeners.
		builder.show();
		return false;
	}
}
