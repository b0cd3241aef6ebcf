package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the Facebook Android SDK, which can't be had here (a sign-in service that is not
 * rebuilt). dialog() posts nothing: it shows the text that would be posted and reports the
 * user's choice to the listener.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String mAppId;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Facebook " + action + " (" + mAppId + ")");
		builder.setMessage(parameters.getString("message"));
		builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(parameters);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		builder.show();
	}
}
