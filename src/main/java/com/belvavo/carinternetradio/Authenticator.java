/*
 * Gates an activity behind a time-limited key tied to the device's phone number, keeping the
 * accepted expiry in the private "auth" preferences. show() either checks a stored expiry, in
 * seconds, against the clock, or, when none is stored, prompts for a key. The key's first five
 * characters decode to an expiry date and the rest to the line number. Acceptance stores the
 * expiry, notifies an AcceptedAuth activity and shows the Eula. Every failure path finishes the
 * activity through refuse.
 */
package com.belvavo.carinternetradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

class Authenticator {
	
	private static final String PREFERENCES_AUTH = "auth";
	private static final String PREFERENCE_ENTERED_KEY = "authenticator.key";
	private static final int BUILD_SEED = 3136;

	interface AcceptedAuth {
		void acceptedAuth();
	}
	
	/**
	 * Returns true only when an expiry was already stored, even if it has passed; a key typed into
	 * the dialog is handled later in the button callback, so that path returns false.
	 */
	static boolean show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_AUTH, Context.MODE_PRIVATE);
		
		TelephonyManager tMgr =(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		final String mPhoneNumber = tMgr.getLine1Number();
		
		boolean retVal = false;
		// Zero means no key has been accepted yet; it is also written back when a stored key
		// expires, so the next launch prompts again.
		long storedKey = preferences.getLong(PREFERENCE_ENTERED_KEY, 0);
		if (storedKey == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Enter Key for " + mPhoneNumber);
			final EditText input = new EditText(activity);
			builder.setView(input);
			builder.setCancelable(true);
			builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						boolean phoneMatch = false;
						String inputCode = input.getText().toString();
						// The first five characters are rot13-decoded and parsed in base 17; the
						// decimal result, minus its leading digit, must hold MMDDYY, and any
						// shorter result throws into the outer catch.
						String uEncDate = Long.toString(Long.parseLong(rot13(inputCode.substring(0, 5)), 17)).substring(1);
						int monthChunk = Integer.parseInt(uEncDate.substring(0,2)) - 1; // Months are zero-indexed
						int dayChunk = Integer.parseInt(uEncDate.substring(2,4));
						// The two-digit year is prefixed with "20", so only years in the 2000s can
						// be encoded.
						int yearChunk = Integer.parseInt("20"+uEncDate.substring(4, 6));
						
						// The remaining characters decode in base 31; after day*1000 + BUILD_SEED
						// is subtracted, the decimal string must equal the device's line number
						// exactly.
						String uEncPhoneNumber = Long.toString(Long.parseLong(rot13(inputCode.substring(5)), 31) - (dayChunk*1000 + BUILD_SEED));
						if(mPhoneNumber.equalsIgnoreCase(uEncPhoneNumber)) {
							phoneMatch = true;
						}
						
						Calendar expireDate = new GregorianCalendar();
						// GregorianCalendar is lenient by default, so an out-of-range month or day
						// rolls over into a later date instead of failing.
						try {expireDate.set(yearChunk, monthChunk, dayChunk, 0, 0, 0);} catch (Exception e) {expireDate.set(0, 0, 0, 0, 0, 0);}
						long secondsLeft = expireDate.getTimeInMillis()/1000 - System.currentTimeMillis()/1000;
						// A key is accepted only when its expiry lies in the future, less than 180
						// days away, and the number matched.
						if (secondsLeft > 0 && secondsLeft < 180*24*3600 && phoneMatch) { //180 days valid
							// Stores the expiry in seconds, the unit the stored-key branch
							// compares with the clock.
							accept(preferences, expireDate.getTimeInMillis()/1000);
							if (activity instanceof AcceptedAuth) {
								((AcceptedAuth)activity).acceptedAuth();
							}
							Eula.show(activity);
						} else { // key isn't valid
							CharSequence text = "Invalid code";
							int duration = Toast.LENGTH_SHORT;
							Toast toast = Toast.makeText(activity, text, duration);
							toast.show();
							refuse(activity);
						}
					} catch (Exception e) {
						CharSequence text = "Invalid code";
						int duration = Toast.LENGTH_SHORT;
						Toast toast = Toast.makeText(activity, text, duration);
						toast.show();
						refuse(activity);
					}
				}
			});

			builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					refuse(activity);
				}
			});
			// Because the dialog is cancelable, dismissing it with back also closes the activity.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					refuse(activity);
				}
			});
			
			builder.create().show();
		} else {
			retVal = true;
			long secondsLeft = storedKey - System.currentTimeMillis() / 1000;
			if (secondsLeft < 0) {
				CharSequence text = "Trial has expired";
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(activity, text, duration);
				toast.show();
				// Resets the stored value to 0 so the next launch shows the key dialog instead of
				// this message.
				accept(preferences, 0);
				refuse(activity);
			} else {
				Eula.show(activity);
			}
		}
		return retVal;
	}

	private static void accept(SharedPreferences preferences, long validExpireDate) {
		preferences.edit().putLong(PREFERENCE_ENTERED_KEY, validExpireDate).commit();
	}

	private static void refuse(Activity activity) {
		activity.finish();
	}

	/**
	 * Rotates ASCII letters by 13 and passes other characters through unchanged, so applying it
	 * twice restores the input, e.g. "a1N" becomes "n1A" and back.
	 */
	public static String rot13(String s) {
		StringBuilder out = new StringBuilder(s.length());
		char[] ca = s.toCharArray();
		for (char c : ca) {
			if (c >= 'a' && c <= 'm') {
				c += 13;
			} else if (c >= 'n' && c <= 'z') {
				c -= 13;
			} else if (c >= 'A' && c <= 'M') {
				c += 13;
			} else if (c >= 'N' && c <= 'Z') {
				c -= 13;
			}
			out.append(c);
		}
		return out.toString();
	}
	
}
