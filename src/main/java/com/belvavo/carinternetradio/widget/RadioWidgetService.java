/*
 * Keeps a home-screen radio widget in step with the separately bound RadioService. On creation it
 * binds to that service and registers three receivers: one for configuration changes, one for the
 * playback service's broadcasts, and one for the widget's own click broadcasts. Each receiver
 * builds a fresh RemoteViews and pushes it to every RadioWidgetProvider instance. The state they
 * share is the static service interface set by the connection callbacks, the last RadioInfo
 * received, and the favorite slot that matches it. Clients can also bind and call
 * requestWidgetUpdate to force a full redraw.
 */
package com.belvavo.carinternetradio.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.belvavo.carinternetradio.DirectStationInputActivity;
import com.belvavo.carinternetradio.FavoritesActivity;
import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.radioservice.IRadioServiceInterface;
import com.belvavo.carinternetradio.radioservice.RadioService;
import com.belvavo.carinternetradio.storage.StationRecord;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.freecir.R;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class RadioWidgetService extends Service {

	/**
	 * Besides logging, this value is the marker put into WIDGET_KEY extras; start, stop, favorite
	 * selection and vibration act only on broadcasts whose WIDGET_KEY equals it, ignoring case.
	 */
	private final String TAG = "RadioWidgetService";

	/**
	 * Every click broadcast uses this one action; the actual command travels in the ACTION_KEY
	 * extra.
	 */
	public final static String WIDGET_ACTIONS = "com.belvavo.carinternetradio.widget.actions";
	public final static String ACTION_STATION_SELECTED_RESULT = "ACTION_STATION_SELECTED_RESULT";
	private final String ACTION_START = "ACTION_START", ACTION_STOP = "ACTION_STOP", ACTION_FAVORITE = "ACTION_FAVORITE", ACTION_TUNEAREA = "ACTION_TUNEAREA";
	private final String FAVORITE_ID_KEY = "FAVORITE_ID";
	private final String ACTION_REFRESH = "ACTION_REFRESH";
	public final static String ACTION_KEY = "ACTION", WIDGET_KEY = "WIDGET_KEY";

	private BroadcastReceiver configChangedReceiver = null, serviceMessagesReceiver = null, widgetMessagesReceiver = null;
	/**
	 * Favorite slot from 1 to 5 that holds the current station, or -1 when none does;
	 * refreshFavoritesState paints that slot in the highlight color.
	 */
	private int mCurrentFavorite = -1;
	/**
	 * Last station info sent by the playback service. It stays null until the first station
	 * message arrives, and becomes null again if such a message carries no payload.
	 */
	private RadioInfo mCurrentRadioInfo = null;

	/**
	 * Runs the first widget update after onCreate and the 50 ms retries while the playback service
	 * is not yet bound.
	 */
	private Handler mHandler  = new Handler();

	/**
	 * Static, so it is shared by every instance of this class. It is null until onServiceConnected
	 * runs and again after a disconnect, so callers check it before each use.
	 */
	private static IRadioServiceInterface mRadioServiceInterface = null;
	private static final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mRadioServiceInterface = IRadioServiceInterface.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			mRadioServiceInterface = null;
		}
	};

	/**
	 * The IRadioWidgetServiceInterface is defined through IDL
	 */
	private final IRadioWidgetServiceInterface.Stub mBinder = new IRadioWidgetServiceInterface.Stub() {

		// When bound, asks the service to resend station info and reads the playback state. When
		// unbound, the state stays -1, which shows the play icon with a start action, and a
		// runnable polls every 50 ms. Once bound, it requests station info and status; the
		// service's replies then reach serviceMessagesReceiver, which redraws. The views below are
		// built right away in either case.
		public void requestWidgetUpdate() throws RemoteException {
			Log.d(TAG, "requestWidgetUpdate");
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(RadioWidgetService.this);
			int currentPlaybackState = -1;
			if(mRadioServiceInterface != null){
				try {
					mRadioServiceInterface.requestStationInfo();
					currentPlaybackState = mRadioServiceInterface.getCurrentState();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mRadioServiceInterface != null){
							try {
								mRadioServiceInterface.requestStationInfo();
								mRadioServiceInterface.notifyStatus();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}else{
							// Reposts itself with no retry limit until the binding completes.
							mHandler.postDelayed(this, 50);
						}
					}
				}, 50);
			}
			// A fresh RemoteViews starts empty, so every part the widget needs (button, click
			// targets, colors, status) must be set again before updateAppWidget.
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.radio_widget_layout);

			resetPlayStopBntState(views, currentPlaybackState);
			setPendingIntentForFavorites(views);
			refreshFavoritesState(views);
			updateStateInfo(views);
			appWidgetManager.updateAppWidget(new ComponentName(RadioWidgetService.this, RadioWidgetProvider.class), views);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		// BIND_AUTO_CREATE creates RadioService if needed. The connection arrives asynchronously,
		// so mRadioServiceInterface can still be null after onCreate returns.
		bindService(new Intent(this, RadioService.class), mConnection, Context.BIND_AUTO_CREATE);
		// On a configuration change, redraws the widget from cached state. It then broadcasts
		// ACTION_REFRESH, so widgetMessagesReceiver redraws once more, this time with the service
		// state.
		configChangedReceiver =  new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "configChangedReceiver.onReceive");
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.radio_widget_layout);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(RadioWidgetService.this);
				if(mRadioServiceInterface != null){
					refreshFavoritesState(views);
					try {
						resetPlayStopBntState(views, mRadioServiceInterface.getCurrentState());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				setPendingIntentForFavorites(views);
				if(mCurrentRadioInfo != null){
					updateCompositionInfo(views, mCurrentRadioInfo.getCompositionInfo());
					if(!mCurrentRadioInfo.isUrl()){
						updateStationName(views, mCurrentRadioInfo.getAudioStream().getStationName());
					}else{
						updateStationName(views, mCurrentRadioInfo.getUrl());
					}
				}
				updateStateInfo(views);
				appWidgetManager.updateAppWidget(new ComponentName(context, RadioWidgetProvider.class), views);
				// This broadcast has no WIDGET_KEY, and ACTION_REFRESH is excluded from vibration
				// anyway, so it never buzzes the device.
				Intent sendIntent = new Intent(WIDGET_ACTIONS);
				sendIntent.putExtra(ACTION_KEY, ACTION_REFRESH);
				RadioWidgetService.this.sendBroadcast(sendIntent);
			}
		};
		registerReceiver(configChangedReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
		serviceMessagesReceiver =  new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.radio_widget_layout);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(RadioWidgetService.this);
				// Only broadcasts whose key extra is radio update the station data; the play
				// button and status refresh below run for every broadcast on this action.
				if("radio".equalsIgnoreCase(intent.getStringExtra("key"))){ //$NON-NLS-1$
					if("CURRENT_STATION_CHANGED".equalsIgnoreCase(intent.getStringExtra("message")) || "STATION_INFO".equalsIgnoreCase(intent.getStringExtra("message")) || "STATION_INFO_CHANGED".equalsIgnoreCase(intent.getStringExtra("message"))){ //$NON-NLS-1$ //$NON-NLS-2$
						// The payload replaces the cached info. For a direct URL the widget shows
						// the URL itself as the station name, otherwise the audio stream's station
						// name.
						mCurrentRadioInfo = (RadioInfo)intent.getSerializableExtra("additional_info"); //$NON-NLS-1$
						if(mCurrentRadioInfo != null){
							defineCurrentFavorite();
							updateCompositionInfo(views, mCurrentRadioInfo.getCompositionInfo());
							if(!mCurrentRadioInfo.isUrl())
								updateStationName(views, mCurrentRadioInfo.getAudioStream().getStationName());
							else
								updateStationName(views, mCurrentRadioInfo.getUrl());
						}

					}
					if("STATIONS_LIST_CHANGED".equalsIgnoreCase(intent.getStringExtra("message"))){ //$NON-NLS-1$ //$NON-NLS-2$
						// additional_info must be a decimal integer here, since Integer.parseInt
						// throws otherwise. Only list types 0 and 2 trigger a new favorite match
						// and recoloring.
						int listType = Integer.parseInt(intent.getStringExtra("additional_info")); //$NON-NLS-1$
						if(listType == 0 || listType == 2){
							if(mRadioServiceInterface != null){
								defineCurrentFavorite();
							}
							refreshFavoritesState(views);
						}
					}

				}
				// Whenever bound, favorite colors and the play button are refreshed from the
				// service's current state.
				if(mRadioServiceInterface != null){
					refreshFavoritesState(views);
					try {
						resetPlayStopBntState(views, mRadioServiceInterface.getCurrentState());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				// A playing message adds the current station to the recents, unless its
				// additional_info is notify_status. It also rewrites the composition line.
				if("playing".equalsIgnoreCase(intent.getStringExtra("message")) && !"notify_status".equalsIgnoreCase(intent.getStringExtra("additional_info"))){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(mCurrentRadioInfo != null){
						if(!mCurrentRadioInfo.isUrl()){
							String composition = null;
							// The recent entry's subtitle depends on the info type. STATION uses
							// the current composition and falls back to the stream subtext; TOPIC
							// uses the topic description; any other type leaves it null.
							if(mCurrentRadioInfo.getInfoType() == ObjectType.STATION){
								composition = mCurrentRadioInfo.getStationInfo().getCurrentComposition();
								if(composition == null)
								composition = mCurrentRadioInfo.getAudioStream().getSubText();
							}else if(mCurrentRadioInfo.getInfoType() == ObjectType.TOPIC){
								composition = mCurrentRadioInfo.getTopicInfo().getDescription();
							}
							String stationName = mCurrentRadioInfo.getAudioStream().getStationName();
							try {
								// Storage errors are caught and printed, so a failed recents write
								// still lets the widget update finish.
								StationRecordsManager.getInstance().addRecent(mCurrentRadioInfo.getGuideId(), stationName, mCurrentRadioInfo.getAudioStream().getBitrate(), composition, Calendar.getInstance().getTimeInMillis());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								// Direct URL playback is recorded only when neither the info
								// object nor its station info is a partner type.
								if(!(mCurrentRadioInfo instanceof PartnerRadioInfo) && !(mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo)){
									StationRecordsManager.getInstance().addRecent(mCurrentRadioInfo.getUrl(), Calendar.getInstance().getTimeInMillis());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						updateCompositionInfo(views, mCurrentRadioInfo.getCompositionInfo());
					}
				}
				updateStateInfo(views);
				appWidgetManager.updateAppWidget(new ComponentName(context, RadioWidgetProvider.class), views);
			}
		};
		registerReceiver(serviceMessagesReceiver, new IntentFilter("com.belvavo.carinternetradio.radioservice.BROADCAST")); //$NON-NLS-1$
		// Handles the widget's own click and refresh broadcasts. It does nothing, not even a
		// redraw, while the playback service is unbound.
		widgetMessagesReceiver =  new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "widgetMessagesReceiver.onReceive");

				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.radio_widget_layout);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

				if (intent.getAction().equalsIgnoreCase(WIDGET_ACTIONS)){
					String action = intent.getStringExtra(ACTION_KEY);
					// Vibrates only for clicks coming from this widget; refreshes and
					// station-selection results stay silent.
					if(!ACTION_REFRESH.equalsIgnoreCase(action) && !ACTION_STATION_SELECTED_RESULT.equalsIgnoreCase(action) && TAG.equalsIgnoreCase(intent.getStringExtra(WIDGET_KEY))){
						Vibrator.Vibrate(context);
					}
					if(mRadioServiceInterface != null){
						try {
							resetPlayStopBntState(views, mRadioServiceInterface.getCurrentState());
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
						setPendingIntentForFavorites(views);
						if (ACTION_START.equalsIgnoreCase(action) && TAG.equalsIgnoreCase(intent.getStringExtra(WIDGET_KEY))) {
							if(mRadioServiceInterface != null){
								if(mCurrentRadioInfo != null){
									try {
										// Replays the cached station by guide id, or by URL when
										// it is a link. With no cached info, the service is asked
										// to resume its own current station.
										mRadioServiceInterface.startRadioPlayback(!mCurrentRadioInfo.isUrl() ? mCurrentRadioInfo.getGuideId() : null, mCurrentRadioInfo.isUrl() ? mCurrentRadioInfo.getUrl() : null, true);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}else{
									try {
										mRadioServiceInterface.startCurrentRadioPlayback();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						} else if (ACTION_STOP.equalsIgnoreCase(action) && TAG.equalsIgnoreCase(intent.getStringExtra(WIDGET_KEY))) {
							try {
								mRadioServiceInterface.stopRadioPlayback(true);
							} catch (RemoteException e) {
								e.printStackTrace();
								// Returning here skips updateAppWidget, so the widget keeps its
								// previous views after a failed stop.
								return;
							}
						} else if (ACTION_FAVORITE.equalsIgnoreCase(action) && mRadioServiceInterface != null) {
							// A missing extra gives 0, which matches no case below, so only the
							// favorite colors are refreshed.
							int tempCurrentFavorite = intent.getIntExtra(FAVORITE_ID_KEY, 0);
							if(TAG.equalsIgnoreCase(intent.getStringExtra(WIDGET_KEY))){
								StationRecord favorite = null;
								switch(tempCurrentFavorite) {
								    // The goto_favorite_station target sends -1. It opens
								    // FavoritesActivity, passing along the playing station if
								    // known, and returns without redrawing. FLAG_ACTIVITY_NEW_TASK
								    // is required to start an activity from a service context.
								    case -1: {
								    	Intent gotoFavoriteIntent = new Intent(RadioWidgetService.this,FavoritesActivity.class);
								    	gotoFavoriteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								    	gotoFavoriteIntent.putExtra(WIDGET_KEY, TAG);
								    	if(mCurrentRadioInfo != null)
								    		gotoFavoriteIntent.putExtra("CURRENTLY_PLAYING_RADIO", (Serializable) mCurrentRadioInfo); //$NON-NLS-1$
								    	RadioWidgetService.this.startActivity(gotoFavoriteIntent);
								        return;
								    }
								    case 1:{
								    	favorite = StationRecordsManager.getInstance().getFavoriteRecord(1);
								        break;
								    }
								    case 2:{
								    	favorite = StationRecordsManager.getInstance().getFavoriteRecord(2);
								        break;
								    }
								    case 3:{
								    	favorite = StationRecordsManager.getInstance().getFavoriteRecord(3);
								        break;
								    }
								    case 4:{
								    	favorite = StationRecordsManager.getInstance().getFavoriteRecord(4);
								        break;
								    }
								    case 5:{
								    	favorite = StationRecordsManager.getInstance().getFavoriteRecord(5);
								      break;
								    }
								}
								// Empty slots are ignored. A filled slot starts playback, shows
								// the pause icon at once by passing state 2, and becomes the
								// highlighted favorite. Example: tapping slot 3 loads favorite
								// record 3, calls setCurrentStation, and refreshFavoritesState
								// then paints slot 3 in the highlight color.
								if(favorite != null && !favorite.isEmptySpot()){
									setCurrentStation(favorite);
									resetPlayStopBntState(views, 2);
									mCurrentFavorite = tempCurrentFavorite;
								}
							}
							refreshFavoritesState(views);
						}else if(ACTION_REFRESH.equalsIgnoreCase(action)){
							refreshFavoritesState(views);
							try {
								resetPlayStopBntState(views, mRadioServiceInterface.getCurrentState());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							if(mCurrentRadioInfo != null){
								updateCompositionInfo(views, mCurrentRadioInfo.getCompositionInfo());
								if(!mCurrentRadioInfo.isUrl())
									updateStationName(views, mCurrentRadioInfo.getAudioStream().getStationName());
								else
									updateStationName(views, mCurrentRadioInfo.getUrl());
							}
							updateStateInfo(views);
						}else if(ACTION_TUNEAREA.equalsIgnoreCase(action)){
							// Opens the direct station input screen tagged with WIDGET_KEY,
							// returning without a redraw.
							Intent gotoTuneIntent = new Intent(RadioWidgetService.this,DirectStationInputActivity.class);
							gotoTuneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							gotoTuneIntent.putExtra(WIDGET_KEY, TAG);
					    	RadioWidgetService.this.startActivity(gotoTuneIntent);
					    	return;
						}else if(ACTION_STATION_SELECTED_RESULT.equalsIgnoreCase(action)){
							String url = intent.getStringExtra("ENTERED_RADIO_URL");
							if(url != null){
								try {
									mRadioServiceInterface.startRadioPlayback(null, url, true);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}else if(intent.getSerializableExtra("TUNED_TO_PARTNER") != null){
								setCurrentStation((RadioInfo)intent.getSerializableExtra("TUNED_TO_PARTNER"));
							}else{
								String stationGuid = intent.getStringExtra("SELECTED_STATION_RADIOTIMEGUID_ID");
								if(stationGuid != null)
									setCurrentStation(stationGuid);
							}

						}
						// This one redraw serves every branch above except those that return
						// early.
						appWidgetManager.updateAppWidget(new ComponentName(context, RadioWidgetProvider.class), views);
					}
				}
			}
		};

		registerReceiver(widgetMessagesReceiver, new IntentFilter(WIDGET_ACTIONS));
		// Posted rather than called inline, so the first update runs after onCreate has finished.
		// If binding has not completed by then, requestWidgetUpdate falls back to its 50 ms
		// polling.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					mBinder.requestWidgetUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		Log.i(TAG,"onDestroy");
		// Unbinds only while connected. Each teardown call swallows its exception so the remaining
		// receivers still get unregistered.
		if (null != mRadioServiceInterface){
			try{unbindService(mConnection);}catch (Exception e){}
		}
		if (null != configChangedReceiver) {
			try{
				unregisterReceiver(configChangedReceiver);
			} catch (Exception e){}
		}
		if (null != serviceMessagesReceiver) {
			try{
				unregisterReceiver(serviceMessagesReceiver);
			} catch (Exception e){}
		}
		if(null != widgetMessagesReceiver){
			try{
				unregisterReceiver(widgetMessagesReceiver);
			} catch (Exception e){}
		}
		super.onDestroy();
		stopSelf();
	}

	/**
	 * Resets the match, then compares the cached station's guide id, or its URL for links, with
	 * favorite slots 1 to 5, ignoring case. The first match wins. Example: if slots 2 and 4 both
	 * hold the playing guide id, mCurrentFavorite becomes 2.
	 */
	private void defineCurrentFavorite() {
		mCurrentFavorite = -1;
		if(mCurrentRadioInfo != null){
			String stationRadioTimeGUID_or_LinkUrl = mCurrentRadioInfo.getGuideId();
			if (mCurrentRadioInfo.isUrl()) {
				stationRadioTimeGUID_or_LinkUrl = mCurrentRadioInfo.getUrl();
			}
			for (int i = 1; i < 6; i++) {
				StationRecord record = StationRecordsManager.getInstance()
						.getFavoriteRecord(i);
				if (record != null
						&& !record.isEmptySpot()
						&& ((!record.isLinkUrl() && record
								.getRadiotimeGuidId().equalsIgnoreCase(
										stationRadioTimeGUID_or_LinkUrl)) || (record
								.isLinkUrl() && record.getUrl().equalsIgnoreCase(
										stationRadioTimeGUID_or_LinkUrl)))) {
					mCurrentFavorite = i;
					break;
				}
			}
		}
	}

	/**
	 * The string decides the playback mode. Example: a value that parses as a URL is passed as the
	 * URL with a null guide id; a plain guide id is passed the other way round.
	 */
	private void setCurrentStation(String stationGUID){
		boolean isLink = false;
		// a value that parses as a URL is a direct link, anything else a guide id
		try {
			new URL(stationGUID);
			isLink = true;
		} catch (MalformedURLException e) {}
		if(mRadioServiceInterface != null){
			try {
				mRadioServiceInterface.startRadioPlayback(isLink ? null : stationGUID, isLink ? stationGUID : null, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Partner records are wrapped in a PartnerRadioInfo with the default uid and started with full
	 * info. All other records are started by URL or by guide id, as their link flag says.
	 */
	private void setCurrentStation(StationRecord station){
		if(station instanceof PartnerStationRecord){
			setCurrentStation(new PartnerRadioInfo(RequestHelper.getUid_defualt(), (PartnerStationRecord)station));
			return;
		}
		setCurrentStation(station.isLinkUrl() ? station.getUrl() : station.getRadiotimeGuidId());
	}

	/**
	 * Hands a complete info object to the service; nothing happens while unbound.
	 */
	private void setCurrentStation(RadioInfo info){
		if(mRadioServiceInterface != null){
			try {
				mRadioServiceInterface.startRadioPlaybackWithInfo(info, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Intents that differ only in extras count as the same PendingIntent, so the distinct request
	 * codes 10 and 20 keep the start and stop intents apart. FLAG_UPDATE_CURRENT refreshes the
	 * extras of an existing one.
	 */
	private PendingIntent getPendingIntentForPlaybackState(int currentPlaybackState) {
		Intent playOrStopIntent = new Intent(WIDGET_ACTIONS);
		PendingIntent playOrStopPendingIntent = null;
		// the button stops playback while a stream is active and starts it otherwise
		if (currentPlaybackState == 4
				|| currentPlaybackState == 2
				|| currentPlaybackState == 3
				|| currentPlaybackState == 5) {
			playOrStopIntent.putExtra(ACTION_KEY, ACTION_STOP);
			playOrStopIntent.putExtra(WIDGET_KEY, TAG);
			playOrStopPendingIntent = PendingIntent.getBroadcast(this, 20,
					playOrStopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			playOrStopIntent.putExtra(ACTION_KEY, ACTION_START);
			playOrStopIntent.putExtra(WIDGET_KEY, TAG);
			playOrStopPendingIntent = PendingIntent.getBroadcast(this, 10,
					playOrStopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return playOrStopPendingIntent;
	}

	/**
	 * The favorite id doubles as the request code, so slots 1 to 5 and the -1 favorites-screen
	 * target each get their own PendingIntent. The tune area uses 30, which is distinct from all
	 * of these.
	 */
	private PendingIntent getFavoritePendingIntent(int favoriteID) {
		Intent intent = new Intent(WIDGET_ACTIONS);
		intent.putExtra(ACTION_KEY, ACTION_FAVORITE);
		intent.putExtra(FAVORITE_ID_KEY, favoriteID);
		intent.putExtra(WIDGET_KEY, TAG);
		return PendingIntent.getBroadcast(this,
				favoriteID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Filled slots are painted white and empty ones gray, then the slot in mCurrentFavorite is
	 * overpainted red. A value of -1 matches no case and leaves no highlight.
	 */
	private void refreshFavoritesState(RemoteViews views) {
		int settedColor = Color.parseColor("#FFFFFF");
		int currentColor = Color.parseColor("#FC000B");
		int unsettedColor = Color.parseColor("#808080");
		if (StationRecordsManager.getInstance() != null) {
			StationRecord record = StationRecordsManager.getInstance()
					.getFavoriteRecord(1);
			if (record != null && !record.isEmptySpot()) {
				views.setTextColor(R.id.widget_favorite_station_1, settedColor);
			} else {
				views.setTextColor(R.id.widget_favorite_station_1, unsettedColor);
			}
			record = StationRecordsManager.getInstance().getFavoriteRecord(2);
			if (record != null && !record.isEmptySpot()) {
				views.setTextColor(R.id.widget_favorite_station_2, settedColor);
			} else {
				views.setTextColor(R.id.widget_favorite_station_2, unsettedColor);
			}
			record = StationRecordsManager.getInstance().getFavoriteRecord(3);
			if (record != null && !record.isEmptySpot()) {
				views.setTextColor(R.id.widget_favorite_station_3, settedColor);
			} else {
				views.setTextColor(R.id.widget_favorite_station_3, unsettedColor);
			}
			record = StationRecordsManager.getInstance().getFavoriteRecord(4);
			if (record != null && !record.isEmptySpot()) {
				views.setTextColor(R.id.widget_favorite_station_4, settedColor);
			} else {
				views.setTextColor(R.id.widget_favorite_station_4, unsettedColor);
			}
			record = StationRecordsManager.getInstance().getFavoriteRecord(5);
			if (record != null && !record.isEmptySpot()) {
				views.setTextColor(R.id.widget_favorite_station_5, settedColor);
			} else {
				views.setTextColor(R.id.widget_favorite_station_5, unsettedColor);
			}

			switch (mCurrentFavorite) {
			case 1:
				views.setTextColor(R.id.widget_favorite_station_1, currentColor);
				break;
			case 2:
				views.setTextColor(R.id.widget_favorite_station_2, currentColor);
				break;
			case 3:
				views.setTextColor(R.id.widget_favorite_station_3, currentColor);
				break;
			case 4:
				views.setTextColor(R.id.widget_favorite_station_4, currentColor);
				break;
			case 5:
				views.setTextColor(R.id.widget_favorite_station_5, currentColor);
				break;
			}
		}

	}

	/**
	 * Click targets must be set again on every fresh RemoteViews, or the redrawn widget would lose
	 * its taps.
	 */
	private void setPendingIntentForFavorites(RemoteViews views) {
		views.setOnClickPendingIntent(R.id.widget_favorite_station_1,
				getFavoritePendingIntent(1));
		views.setOnClickPendingIntent(R.id.widget_favorite_station_2,
				getFavoritePendingIntent(2));
		views.setOnClickPendingIntent(R.id.widget_favorite_station_3,
				getFavoritePendingIntent(3));
		views.setOnClickPendingIntent(R.id.widget_favorite_station_4,
				getFavoritePendingIntent(4));
		views.setOnClickPendingIntent(R.id.widget_favorite_station_5,
				getFavoritePendingIntent(5));
		views.setOnClickPendingIntent(R.id.goto_favorite_station,
				getFavoritePendingIntent(-1));
		Intent tuneIntent = new Intent(WIDGET_ACTIONS);
		tuneIntent.putExtra(ACTION_KEY, ACTION_TUNEAREA);
		tuneIntent.putExtra(WIDGET_KEY, TAG);
		PendingIntent tuneIntentPendingIntent = PendingIntent.getBroadcast(this, 30,tuneIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.tuneArea,tuneIntentPendingIntent);
	}

	/**
	 * States 2, 3, 4 and 5 show the pause icon; any other state, including -1 when unbound, shows
	 * play. This list must match the one in getPendingIntentForPlaybackState so the icon and the
	 * click action agree.
	 */
	private void resetPlayStopBntState(RemoteViews views, int currentPlaybackState) {
		views.setOnClickPendingIntent(R.id.widget_play_bnt,getPendingIntentForPlaybackState(currentPlaybackState));
		if(currentPlaybackState == 4
				|| currentPlaybackState == 2
				|| currentPlaybackState == 3
				|| currentPlaybackState == 5){
			views.setImageViewResource(R.id.widget_play_bnt, R.drawable.pause);
		}else{
			views.setImageViewResource(R.id.widget_play_bnt, R.drawable.play);
		}
	}

	/**
	 * setCharSequence with setText calls TextView.setText on the widget's view by reflection.
	 */
	private void updateCompositionInfo(RemoteViews views, String compositionName){
		views.setCharSequence(R.id.compositionTitle, "setText", compositionName);
	}

	private void updateStationName(RemoteViews views, String stationName){
		views.setCharSequence(R.id.stationName, "setText", stationName);
	}

	/**
	 * Writes a status text into the composition line for states 2, 4, 6 and 7, overwriting any
	 * composition set earlier. Other states, and -1 when unbound, leave that line unchanged.
	 * Callers invoke this last so that the status text wins.
	 */
	private void updateStateInfo(RemoteViews views){
		int currState = -1;
		if(mRadioServiceInterface != null){
			try {
				currState = mRadioServiceInterface.getCurrentState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		switch(currState){
			case 2:
				updateStateInfo(views,getString(R.string.stream_connecting));
				break;
			case 4:
				updateStateInfo(views,getString(R.string.stream_buffering));
				break;
			case 7:
				updateStateInfo(views,getString(R.string.stream_error));
				break;
			case 6:
				updateStateInfo(views,getString(R.string.stream_stopped));
				break;
		}
	}

	/**
	 * Shares the compositionTitle view with updateCompositionInfo, so whichever runs last decides
	 * the text shown.
	 */
	private void updateStateInfo(RemoteViews views, String state){
		views.setCharSequence(R.id.compositionTitle, "setText", state);
	}

}
