/*
 * Builds the ongoing status notification for the radio service from a player-state number and the
 * latest stream metadata. updateMetadata stores text that ongoingNotify later appends to the
 * playing message, so metadata must be updated before the notify call for it to show. When the
 * context is a RadioService, the first playing state puts the service in the foreground. Later
 * playing states replace the notification, and any other state cancels it and leaves the
 * foreground.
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

public class NotificationManage implements RadioService.INotificationManage {
	
	private Context mContext=null;
	
	private final NotificationManager mNotificationManager;
	
	/**
	 * Never null, because it starts empty and every updateMetadata branch assigns a string, so the
	 * equals check in ongoingNotify cannot throw.
	 */
	private String metadata;
	
	/**
	 * True once startForeground has run during the current playing stretch. It is cleared whenever
	 * a non-playing state is reported, so the next playing state calls startForeground again.
	 */
	private boolean notifyCreated=false;
	
	public final int ONGOING_NOTIFICATION_ID = 1;
		
	public NotificationManage(Context context)
	{
		mContext=context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		metadata="";
	}
	
	/* (non-Javadoc)
	 * @see com.belvavo.carinternetradio.radioservice.RadioService.INotificationManage#updateMetadata(java.lang.String, java.lang.String)
	 */
	public void updateMetadata(String metaArtist, String metaSong)
	{
		// For example, artist "A" with song "S" gives "A - S", and artist "A" alone gives "A".
		// When both are null the result is empty, which makes ongoingNotify show the generic
		// playing text.
		if (metaArtist!=null && metaSong!=null)
		{
			metadata = metaArtist+" - "+metaSong;
		}
		else if (metaArtist!=null)
		{
			metadata = metaArtist;
		}
		else if (metaSong!=null)
			metadata=metaSong;
		else
			metadata="";
	}

	public void updateMetadata(String metaString)
	{
		if (metaString!=null)
			metadata = metaString;
		else 
			metadata="";
	}
	
	/* (non-Javadoc)
	 * @see com.belvavo.carinternetradio.radioservice.RadioService.INotificationManage#ongoingNotify(int)
	 */
	public void ongoingNotify(int currentPlayerState) {
		String notificationMessage = null;
		
		// Any state other than 2, 4, 5, 6 or 7 leaves the message null, which String.format writes
		// as "null" in the ticker text.
		switch (currentPlayerState) {
		case 7: // error
			notificationMessage = mContext.getString(R.string.stream_error);
			break;
		case 4: // buffering
			notificationMessage = mContext.getString(R.string.stream_buffering);
			break;
		case 2: // connecting
			notificationMessage = mContext.getString(R.string.stream_connecting);
			break;
		case 6: // stopped
			notificationMessage = mContext.getString(R.string.stream_stopped);
			break;
		case 5: // playing
			if (metadata.equals(""))
				notificationMessage = mContext.getString(R.string.stream_playing);
			else
				notificationMessage = mContext.getString(R.string.playing)+": "+metadata;
			break;
		}

		
		
		Notification notification = new Notification(R.drawable.notifyicon, String.format("%s - %s", mContext.getString(R.string.app_name),
				notificationMessage), System.currentTimeMillis());
		
		//setting custom notification layout
		RemoteViews layout = new RemoteViews(mContext.getPackageName(), R.layout.notifylayout);
		layout.setTextViewText(R.id.NotificationMessage, notificationMessage);
		
		notification.contentView = layout;		
		
        notification.flags |= Notification.FLAG_ONGOING_EVENT; 
        
		// On click of the notification it will go to this Activity
		Intent notifyIntent = new Intent(mContext.getApplicationContext(), StartScreenActivity.class);
		// bring the existing Activity to the front instead of stacking a new one
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
		| Intent.FLAG_ACTIVITY_NEW_TASK
		| Intent.FLAG_ACTIVITY_CLEAR_TOP
		| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Created what to do when the notification is clicked and added it to the PendingIntent
		notifyIntent.putExtra("IS_RESTORING_FROM_NOTIFICATION", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each call.
		notification.contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With any other context the notification is built but never posted.
        if (mContext instanceof RadioService)
        {
        	if (currentPlayerState==5 && !notifyCreated )
        	{
		        // Starting service as foreground with a new notification
		        ((RadioService)mContext).startForeground(ONGOING_NOTIFICATION_ID, notification);
		        notifyCreated=true;
        	}
        	else if (currentPlayerState==5)
        	{
	        	// Reposting under the same ID replaces the foreground notification with the new
	        	// metadata text.
	        	mNotificationManager.cancel(ONGOING_NOTIFICATION_ID);
	            mNotificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
        	}
        	else
        	{
        		// Leaving the playing state removes the notification entirely, including for the
        		// buffering, stopped and error states.
        		cancelNotify();
        		notifyCreated=false;
        	}
        }
	}

	/* (non-Javadoc)
	 * @see com.belvavo.carinternetradio.radioservice.RadioService.INotificationManage#cancelNotify()
	 */
	public void cancelNotify() {

		if (mContext instanceof RadioService)
        {
            //Stop service as foreground
    		((RadioService)mContext).stopForeground(true);
        }
		
		// This cancel also covers contexts that are not a RadioService, where stopForeground is
		// not reached.
		mNotificationManager.cancel(ONGOING_NOTIFICATION_ID);
	}
	
	
}
