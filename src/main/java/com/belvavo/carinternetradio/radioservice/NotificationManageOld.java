/*
 * A simpler variant of the status notification that ignores metadata, because both updateMetadata
 * methods are empty. It always posts through NotificationManager and never moves a service to the
 * foreground. Each ongoingNotify call cancels and reposts notification ID 1 with a message for the
 * given state, including the stopped and error states, so only cancelNotify removes it.
 */
package com.belvavo.carinternetradio.radioservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belvavo.carinternetradio.StartScreenActivity;
import com.belvavo.freecir.R;

public class NotificationManageOld implements RadioService.INotificationManage {
	
	private Context mContext=null;
	
	private final NotificationManager mNotificationManager;
	
	private final int ONGOING_NOTIFICATION_ID = 1;
	
	public NotificationManageOld(Context context)
	{
		mContext=context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/* (non-Javadoc)
	 * @see com.belvavo.carinternetradio.radioservice.RadioService.INotificationManage#updateMetadata(java.lang.String, java.lang.String)
	 */
	public void updateMetadata(String artist, String song)
	{
		
	}
	
	public void updateMetadata(String meta)
	{
		
	}
	/* (non-Javadoc)
	 * @see com.belvavo.carinternetradio.radioservice.RadioService.INotificationManage#ongoingNotify(int)
	 */
	public void ongoingNotify(int currentPlayerState) {
		
		String playerState = null;
		// This uses the same state numbers as NotificationManage, and an unlisted state leaves the
		// message null. The playing state always shows the generic text, since no metadata is
		// kept.
		switch (currentPlayerState) {
		case 7: // error
			playerState = mContext.getString(R.string.stream_error);
			break;
		case 4: // buffering
			playerState = mContext.getString(R.string.stream_buffering);
			break;
		case 2: // connecting
			playerState = mContext.getString(R.string.stream_connecting);
			break;
		case 6: // stopped
			playerState = mContext.getString(R.string.stream_stopped);
			break;
		case 5: // playing
			playerState = mContext.getString(R.string.stream_playing);
			break;
		}

		// Cancelling before the rebuild makes each call start from a fresh notification under the
		// same ID.
		mNotificationManager.cancel(ONGOING_NOTIFICATION_ID);
		Notification notification = new Notification(R.drawable.icon, String.format("%s - %s", mContext.getString(R.string.app_name),
				playerState), System.currentTimeMillis());
			
		//setting custom notification layout
		RemoteViews layout = new RemoteViews(mContext.getPackageName(), R.layout.notifylayout);
		layout.setTextViewText(R.id.NotificationMessage, playerState);
		notification.contentView = layout;
		// The ongoing flag keeps the notification from being dismissed by the user, so it persists
		// until cancelNotify runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT; 
			
		Intent notifyIntent = new Intent(mContext.getApplicationContext(), StartScreenActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
		| Intent.FLAG_ACTIVITY_NEW_TASK
		| Intent.FLAG_ACTIVITY_CLEAR_TOP
		| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notifyIntent.putExtra("IS_RESTORING_FROM_NOTIFICATION", true);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are
		// refreshed each time.
		notification.contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
		
	}

	/* (non-Javadoc)
	 * @see com.belvavo.carinternetradio.radioservice.RadioService.INotificationManage#cancelNotify()
	 */
	public void cancelNotify() {

		// Only the notification is removed here, since this variant never starts foreground mode.
		mNotificationManager.cancel(ONGOING_NOTIFICATION_ID);
	}

}
