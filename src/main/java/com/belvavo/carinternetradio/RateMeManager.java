/*
 * Decides when to ask the user to rate the app, based on usage counters kept in the "RateMe"
 * shared preferences. Callers report events such as stream starts and stops, presets, opens and
 * background opens. Each event bumps a counter and calls checkTargetsMet, which shows a
 * non-cancelable dialog once at least two of four thresholds are reached. Either answer resets the
 * counters and saves; Yes also marks the app rated and opens the rating URL. The rated flag only
 * holds for the version code it was saved under.
 */
package com.belvavo.carinternetradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvavo.freecir.R;

public class RateMeManager {
	
	private static final String PREF_NAME = "RateMe";
	
	private static final long NUM_PRESETS = 4;
	private static final long TIME_LISTENED = 900; //15 minutes converted to seconds
	private static final long NUM_OPENS = 8;
	private Context thisContext;

	private long streamChanges;
	private long timeListened;
	private long numPresets;
	/**
	 * Held only in memory: it is neither loaded nor saved, so it starts at zero for each instance.
	 */
	private long numBackgroundOpens;
	private long numOpens;
	private boolean rated;
	private long versionCode;
	private long currentVersion;
	/**
	 * Seconds since the epoch at the last streamStarted call; streamStopped measures listening
	 * time from it.
	 */
	private long streamStartedTime;
	private static final long NUM_STREAM_CHANGES = 15;
	private static final double BACKGROUND_OPEN_MODIFIER = 0.5;
	/**
	 * How many of the four thresholds checked in checkTargetsMet must be met before the dialog is
	 * shown.
	 */
	private static final long NUM_TARGETS_TO_MEET = 2;
	private boolean appInit;
	/**
	 * True while a dialog is on screen, so further events cannot open a second one; only the two
	 * dialog answers clear it.
	 */
	private boolean currentlyAsking;

	
	public RateMeManager(Context context)
	{

		// Get the current version code of the app
		try {
			// If the package cannot be read, the version falls back to 1.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 1;
		}
		// Load the preferences for the app into the member variables
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, 0);		
		streamChanges = settings.getLong("streamChanges", 0);
		timeListened = settings.getLong("timeListened", 0);
		numPresets = settings.getLong("numPresets", 0);
		numOpens = settings.getLong("numOpens", 0);
		// Defaults to the running version, so a first run with nothing stored counts as the same
		// version.
		currentVersion = settings.getLong("currentVersion", versionCode);
		
		if(versionCode == currentVersion)
		{
			rated = settings.getBoolean("rated", false);
		} else {
			// A version change forgets an earlier rating, while the usage counters carry over.
			rated = false;
		}
		
		thisContext = context;
		appInit = false;
		currentlyAsking = false;

	}
	
	public void saveState()
	{
		// Save the state of the rate me settings for the app
		SharedPreferences settings = thisContext.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("streamChanges", streamChanges);
		editor.putLong("timeListened", timeListened);
		editor.putLong("numPresets", numPresets);
		editor.putLong("numOpens", numOpens);
		// Stores the running version, so the rated flag saved with it is tied to that version.
		editor.putLong("currentVersion", versionCode);
		editor.putBoolean("rated", rated);
		editor.commit();
	}
	
	public void dialogBox()
	{

		// We need to ask the user if they want to rate the app
		AlertDialog.Builder DialogBox = new AlertDialog.Builder(thisContext);
		// Not cancelable, so the user must pick a button, and both buttons reset currentlyAsking.
		DialogBox.setMessage("Would you like to rate this app?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Records and saves the rating before the rating page is opened.
		        	   userRated();
		        	   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(thisContext.getString(R.string.rate_app_url)));
		        	   thisContext.startActivity(browserIntent);
		           }
		       })
		       .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                userRejected();
		                dialog.cancel();
		           }
		       })
		       ;
		AlertDialog alert = DialogBox.create();
		alert.setTitle("App Rating");
		alert.setIcon(R.drawable.icon);
		alert.show();
	}
	public void incrementPresets()
	{
		numPresets++;
		checkTargetsMet();
	}
	public void streamStarted()
	{
		// Whole seconds, matching the unit of TIME_LISTENED.
		long currentUnixTime = System.currentTimeMillis() / 1000L;
		streamStartedTime = currentUnixTime;
		streamChanges++;
		checkTargetsMet();
	}
	public void streamStopped()
	{
		// Check to see if the app just launched or not
		if(appInit) {
			long currentUnixTime;
			// The app is already operational
			currentUnixTime = System.currentTimeMillis() / 1000L;
			// Adds the whole seconds since the last streamStarted; started at 1000 and stopped at
			// 1300 adds 300, so three such plays reach the 900-second target.
			timeListened = timeListened + (currentUnixTime - streamStartedTime);
			checkTargetsMet();
		} else {
			// The first stop seen by this instance adds no time and only lets later stops count.
			appInit = true;
		}
	}
	public void incrementOpens()
	{
		numOpens++;
		checkTargetsMet();
	}
	public void incrementBackgroundOpens()
	{
		numBackgroundOpens++;
		checkTargetsMet();
	}
	public void userRated()
	{
		rated = true;
		streamChanges = 0;
		timeListened = 0;
		numPresets = 0;
		numOpens = 0;
		numBackgroundOpens = 0;
		currentlyAsking = false;
		saveState();
	}
	/**
	 * Differs from userRated only in leaving rated false, so the dialog can appear again once two
	 * targets are reached from zero.
	 */
	public void userRejected()
	{
		rated = false;
		streamChanges = 0;
		timeListened = 0;
		numPresets = 0;
		numOpens = 0;
		numBackgroundOpens = 0;
		currentlyAsking = false;
		saveState();
	}
	/**
	 * Counts how many of the four thresholds are reached and shows the dialog when at least
	 * NUM_TARGETS_TO_MEET are met, the app is not rated and no dialog is open. For example, 15
	 * stream changes plus 6 opens and 4 background opens (6 + 4 × 0.5 = 8) meet two targets.
	 */
	private void checkTargetsMet()
	{
		long targetsMet = 0;
		
		if(streamChanges >= NUM_STREAM_CHANGES)
		{
			targetsMet++;
		}
		if(timeListened >= TIME_LISTENED)
		{
			targetsMet++;
		}
		if(numPresets >= NUM_PRESETS)
		{
			targetsMet++;
		}

		// Background opens count half.
		if(((double)numOpens + (((double)numBackgroundOpens)*BACKGROUND_OPEN_MODIFIER)) >= (double)NUM_OPENS)
		{
			targetsMet++;
		}
		
		if(targetsMet >= NUM_TARGETS_TO_MEET && !rated && !currentlyAsking)
		{
			currentlyAsking = true;
			dialogBox();

		}
	}
}
