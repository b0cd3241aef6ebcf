/*
 * Forwards media-button broadcasts to the RadioService held in a static field. Key-down and
 * repeated-key events go to mediaButtonDownEvent and key-up events go to mediaButtonUpEvent, each
 * with the event's key code.
 */
package com.belvavo.carinternetradio.radioservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

	/**
	 * While this stays null, onReceive only logs the intent and handles nothing.
	 */
	static RadioService mRadioService = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MEDIA_BUTTON",intent.toString());
		if (mRadioService!=null)
		{
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
				if (event != null) {
					switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN:
					case KeyEvent.ACTION_MULTIPLE:
						mRadioService.mediaButtonDownEvent(event.getKeyCode());
						event.getRepeatCount();
						break;
					case KeyEvent.ACTION_UP:
						mRadioService.mediaButtonUpEvent(event.getKeyCode());
						break;
					}
					Log.d("MEDIA_BUTTON KeyEvent",event.toString());
					// The result code is set only when a service is attached and the intent
					// carried a key event.
					setResult(Activity.RESULT_OK,null,null);
				}
			}
		}
	}

}
