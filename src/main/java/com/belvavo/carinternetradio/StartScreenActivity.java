/*
 * Drives the radio app's main screen. It shows a logo screen, then a warning screen, then a tune
 * screen, and passes user actions to a radio playback service through the inherited
 * mServiceInterface. The service reports playback back as broadcasts. mServiceMsgsReceiver turns
 * these into text updates, preset-button states and recent-station records. Presets, browsing,
 * favorites, settings and voice search all return through onActivityResult, which either restarts
 * the current station or tunes a new guide ID, partner station or URL. The service interface can
 * still be null, so the tuning helpers and start-up tasks re-post themselves on mHandler until it
 * exists, and views are re-bound by initControls and initListeners after every setContentView.
 */
package com.belvavo.carinternetradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvavo.carinternetradio.analytics.FlurryAgentHelper;
import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.bean.result.AudioCommandResult;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.command.Command;
import com.belvavo.carinternetradio.browse.command.OutlineCommand;
import com.belvavo.carinternetradio.browse.command.SearchCommand;
import com.belvavo.carinternetradio.browse.partner.PartnerStationInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.constant.Commands;
import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.controls.FavoriteButton;
import com.belvavo.carinternetradio.controls.FrequencyControl;
import com.belvavo.carinternetradio.controls.FrequencyControl.OnStationChangedListener;
import com.belvavo.carinternetradio.controls.InfinityLineControl;
import com.belvavo.carinternetradio.storage.StationRecord;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.StationRecordsManager.OnListChangedListener;
import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.carinternetradio.timeshift.StreamRipper;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.carinternetradio.util.ViewHelper;
import com.belvavo.carinternetradio.widget.RadioWidgetProvider;
import com.belvavo.carinternetradio.widget.RadioWidgetService;
import com.belvavo.freecir.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * mServiceInterface is inherited, not declared here. Every call on it can throw RemoteException,
 * and most callers here catch the exception and print it.
 */
public class StartScreenActivity extends BaseActivity {

	/**
	 * Extra key that viewFavoritesList uses to hand the current RadioInfo to the favorites screen.
	 */
	public static final String CURRENTLY_PLAYING_RADIO="CURRENTLY_PLAYING_RADIO";
	private static final String TAG = "belvavo.startscreen";
	/**
	 * Request code for speech recognition. onActivityResult matches it and hands the recognized
	 * phrases to voiceAggregator.
	 */
	protected static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	/**
	 * Bitrate limit, read from preferences in onCreate. actOnVoice passes it to
	 * ViewHelper.toFlatStructure so search results above it are filtered.
	 */
	private int bitrateFilter;
	/**
	 * Reliability limit, read from preferences and used by actOnVoice alongside bitrateFilter to
	 * filter search results.
	 */
	private int reliabilityFilter;
	/**
	 * Loading dialog. It is created once in onCreate, then only shown and hidden around voice
	 * searches, and dismissed in onDestroy.
	 */
	private ProgressDialog dialog;
	private WifiManager wifiManager;
	
	/**
	 * Milliseconds the logo screen stays before it gives way to the warning screen, when nothing
	 * is playing at launch.
	 */
	private final int LOGO_SCREEN_TIMEOUT_IN_MILISEC = 2500;
	private Handler mHandler = new Handler();
	private Handler mBTHandler = new Handler();
	/**
	 * Id of the visible screen view, or -1 before the first switchToScreen call. The logo timeout,
	 * the back key and onConfigurationChanged all read it.
	 */
	private int current_screen_id = -1;
	/**
	 * Tracks whether the slide-up menu is open, so the menu and back keys can toggle it and a
	 * configuration change can reopen it.
	 */
	private boolean isMenuShown = false;
	/**
	 * Same as isMenuShown, for the share menu.
	 */
	private boolean isShareMenuShown = false;
	/**
	 * Latest station info: it comes from service broadcasts, or is built from a tapped partner
	 * preset. It is null until one arrives, and most buttons then show the no-active-station
	 * warning.
	 */
	private RadioInfo mCurrentRadioInfo = null;
	/**
	 * Kept in a field so that the downloaded logo can be set on the new ImageView when
	 * initControls runs after a layout re-inflation.
	 */
	private Bitmap currentStationLogo = null;
	/**
	 * Holds the one warning dialog at a time; ShowWarningDialog dismisses it before building the
	 * next.
	 */
	private AlertDialog warningDlg = null;
	private View mMenuView = null;
	private View mShareMenuView = null;
	private FrequencyControl mFrequencyControl = null;
	private InfinityLineControl mStationInfoVeiw = null;
	private TextView mPanelBtn = null;
	private ImageView mLogoView = null;
	private TextView mStateView = null;
	/**
	 * Sound pool with room for a single stream, used for the beep played when a preset is stored.
	 * beepSoundID comes from load() in onCreate and is unloaded on finish.
	 */
	private SoundPool beepSoundPool = null;
	private int beepSoundID = -1;
	/**
	 * Full wake lock, held while the keep-screen-on preference is set. It is acquired in onCreate
	 * or after settings, and released when the preference is cleared or the activity finishes.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Set when no recent station exists. switchToScreen then opens the browser on the first
	 * arrival at the tune screen, and showBrowseStations clears the flag so this happens once.
	 */
	private boolean shouldShowBrowseScreen = false;
	private boolean recording = false;
	private StreamRipper sRipper = null;
	/**
	 * Copy of the Bluetooth-connect preference. It gates device configuration at start-up and in
	 * bluetoothConnect, and is re-read after settings.
	 */
	private boolean mWellefenConnectEnabled = true;
	
	/**
	 * Counts opens, background opens, preset uses and stream starts and stops; saveState runs on
	 * pause and on finish.
	 */
	private RateMeManager mRateManager;
	
	/**
	 * These three receivers are registered in every onCreate and unregistered in every onDestroy,
	 * whether finishing or not.
	 */
	private headsetReceiver headsetListener;
	private reinitReceiver reinitListener;
	private recordReceiver recordListener;
	
	/**
	 * Hex MD5 of the telephony device ID, computed in onCreate. It is passed to searches, the
	 * browser, partner infos and RequestHelper.
	 */
	private String uid;
	/**
	 * Handles the service's broadcasts. Each intent carries a command key and a message. The radio
	 * key reports station changes, list changes and playback states. The other key either finishes
	 * the screen or opens speech input. Any exception, such as a null key or message or a failed
	 * service call, is printed and the broadcast is dropped.
	 */
	BroadcastReceiver mServiceMsgsReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String commandKey = intent.getStringExtra("key");
				String message = intent.getStringExtra("message");
				
				if (commandKey.equalsIgnoreCase("radio")) { 
					// A station change and a full info report both refresh the text, logo and
					// presets. On a normal launch, if the player is in state -1, 6 or 7, playback
					// then starts from the launch intent or from the last station.
					if (message.equalsIgnoreCase("CURRENT_STATION_CHANGED") || message.equalsIgnoreCase("STATION_INFO")) {
			    		mCurrentRadioInfo = (RadioInfo)intent.getSerializableExtra("additional_info");
			    		if (mCurrentRadioInfo != null) {
					    	updateCompositionInfo(false);
				    		updateStationInfo(false, false);
				    		refreshFavoritesBtnState(false);
			    		
				    		// When the activity was reopened from the notification, playback is
				    		// left as it is and only the tune screen is shown.
				    		boolean is_activity_started_from_notification = getIntent().getBooleanExtra("IS_RESTORING_FROM_NOTIFICATION", false);
				    		if (!is_activity_started_from_notification) {
				    			int playerCurrentState = mServiceInterface.getCurrentState();
				    			if (playerCurrentState == -1 || playerCurrentState == 6 || playerCurrentState == 7) {
				    				Intent i = getIntent();
						    		// A launch intent of type pls or m3u playlist takes priority
						    		// over replaying the last station.
						    		if (i.getType() != null  && (i.getType().equals("audio/x-scpls") || i.getType().equals("audio/x-mpegurl"))) {
						    			setCurrentURL(i.getDataString(), true);
						    		} else {
						    			// The replay preference defaults to a resource value.
						    			// Partner stations restart from their full RadioInfo.
						    			// Others restart by guide ID, or by URL with a null guide
						    			// ID when the info holds only a URL.
						    			if (PreferenceManager.getDefaultSharedPreferences(StartScreenActivity.this).getBoolean(getString(R.string.pref_replay_last_station_key), Boolean.parseBoolean(getString(R.string.pref_replay_last_station_default)))) {
											if (!(mCurrentRadioInfo instanceof PartnerRadioInfo) && !(mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo))
												mServiceInterface.startRadioPlayback(!mCurrentRadioInfo.isUrl() ? mCurrentRadioInfo.getGuideId() : null, mCurrentRadioInfo.getUrl(), true);
											else
												mServiceInterface.startRadioPlaybackWithInfo(mCurrentRadioInfo, true);
						    			} else {
											// Without replay, the info view switches to its
											// stopped look after 100 ms.
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													mStationInfoVeiw.setIsStoppedState(true);
												}
											}, 100);
						    			}
						    		}
				    			}
				    		}
				    		else 
				    		{
				    			switchToScreen(R.id.tune_screen, false);
				    		}
			    		}
		    		}
					else if (message.equalsIgnoreCase("STATION_INFO_CHANGED")) {
			    		// Refresh while the same station plays: the logo download is skipped and
			    		// changed text is animated.
			    		mCurrentRadioInfo = (RadioInfo)intent.getSerializableExtra("additional_info");
			    		if (mCurrentRadioInfo != null) {
					    	updateCompositionInfo(true);
				    		updateStationInfo(true, false);
			    		}
			    	}
			    	else if (message.equalsIgnoreCase("STATIONS_LIST_CHANGED")) {
						// additional_info carries the list type as a decimal string; a non-numeric
						// value throws and the outer catch drops it. Only the all and favorite
						// lists change the presets.
						int listType = Integer.parseInt(intent.getStringExtra("additional_info"));
						if (listType == OnListChangedListener.LIST_TYPE_ALL || listType == OnListChangedListener.LIST_TYPE_FAVORITE) { 
							refreshFavoritesBtnState(false);
						}
			    	}
			    	else if (message.equalsIgnoreCase("connecting")) {
			    		mStateView.setText(R.string.stream_connecting);
			    		mStationInfoVeiw.setIsStoppedState(false);
			    	}
			    	else if (message.equalsIgnoreCase("buffering")) {
			    		mStateView.setText(R.string.stream_buffering);
			    		mStationInfoVeiw.setIsStoppedState(false);
						mStationInfoVeiw.startStationAnimation();
						refreshFavoritesBtnState(false);
			    	}
			    	else if (message.equalsIgnoreCase("playing")) {
			    		// A stream start is counted for the rating prompt, both info lines
			    		// animate, and the matching preset lights up.
			    		mRateManager.streamStarted();
			    		mStateView.setText(R.string.stream_playing);
			    		mStationInfoVeiw.setIsStoppedState(false);
			    		mStationInfoVeiw.startCompositionAnimation();
			    		mStationInfoVeiw.startStationAnimation();
			    		refreshFavoritesBtnState(false);
			    		
			    		// Events tagged notify_status only refresh the display; real starts add
			    		// the station to the recent list. Guide-ID stations store name, bitrate
			    		// and composition. Partner stations also store URL and logo. Plain URLs
			    		// store only the URL and the time.
			    		if (!"notify_status".equalsIgnoreCase(intent.getStringExtra("additional_info")) && mCurrentRadioInfo != null) {
				    		if (!mCurrentRadioInfo.isUrl()) {
				    			// Composition text for the record: a station's current
				    			// composition, falling back to the stream subtext; a topic's
				    			// description; otherwise null.
				    			String composition = null;
				    			if (mCurrentRadioInfo.getInfoType() == ObjectType.STATION) {
				    				composition = mCurrentRadioInfo.getStationInfo().getCurrentComposition();
				    				if (composition == null)
				    					composition = mCurrentRadioInfo.getAudioStream().getSubText();
				    			} else if (mCurrentRadioInfo.getInfoType() == ObjectType.TOPIC) {
				    				composition = mCurrentRadioInfo.getTopicInfo().getDescription();
				    			}
				    			String stationName = mCurrentRadioInfo.getAudioStream().getStationName();
				    			StationRecordsManager.getInstance().addRecent(mCurrentRadioInfo.getGuideId(), stationName, mCurrentRadioInfo.getAudioStream().getBitrate(), composition, Calendar.getInstance().getTimeInMillis());
									
				    		} else {
				    			if (mCurrentRadioInfo instanceof PartnerRadioInfo || mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo) {
					    			String composition = null;
					    			if (mCurrentRadioInfo.getInfoType() == ObjectType.STATION) {
					    				composition = mCurrentRadioInfo.getStationInfo().getCurrentComposition();
					    				if (composition == null)
					    					composition = mCurrentRadioInfo.getAudioStream().getSubText();
					    			} else if (mCurrentRadioInfo.getInfoType() == ObjectType.TOPIC) {
					    				composition = mCurrentRadioInfo.getTopicInfo().getDescription();
					    			}
					    			String stationName = mCurrentRadioInfo.getAudioStream().getStationName();
					    			StationRecordsManager.getInstance().addRecent(mCurrentRadioInfo.getGuideId(), stationName, mCurrentRadioInfo.getAudioStream().getBitrate(), composition, Calendar.getInstance().getTimeInMillis(), mCurrentRadioInfo.getUrl(), mCurrentRadioInfo.getStationInfo().getLogo());
				    			} else {
					    	    	StationRecordsManager.getInstance().addRecent(mCurrentRadioInfo.getUrl(), Calendar.getInstance().getTimeInMillis());
				    			}
				    		}
			    		}
			    	}
			    	else if (message.equalsIgnoreCase("error")) {
			    		// Only a real error, not a notify_status replay, cancels the sleep timer.
			    		if (!"notify_status".equalsIgnoreCase(intent.getStringExtra("additional_info"))) {
			    			sleepTimerCheck(true);
			    		}
			    		mStateView.setText(R.string.stream_error);
			    		if (mCurrentRadioInfo != null) {
			    			mStationInfoVeiw.setIsStoppedState(true);
			    		}
			    		if (!"notify_status".equalsIgnoreCase(intent.getStringExtra("additional_info"))) {
			    			// An error text equal to the connection-error string gets the
			    			// connection title. Any other error gets the generic streaming dialog,
			    			// or only its title as the message when no station is known.
			    			String errorMsg = intent.getStringExtra("additional_info");
			    			if (errorMsg != null && errorMsg.equalsIgnoreCase(getString(R.string.dlg_connection_error_message))) {
			    				ShowWarningDialog(getString(R.string.dlg_connection_error_title), errorMsg);
			    			}
			    			else {
					    		if (mCurrentRadioInfo != null) 
					    			ShowWarningDialog(getString(R.string.dlg_streaming_error_title), getString(R.string.dlg_streaming_error_message));
					    		else 
					    			ShowWarningDialog(null, getString(R.string.dlg_streaming_error_title));
			    			}
			    		}
			    	}
			    	else if (message.equalsIgnoreCase("stopped")) {
			    		// As with errors, only a real stop cancels the sleep timer, while the
			    		// state text always updates.
			    		mRateManager.streamStopped();
			    		if (!"notify_status".equalsIgnoreCase(intent.getStringExtra("additional_info")))
			    			sleepTimerCheck(true);
			    		mStateView.setText(R.string.stream_stopped);
			    		if (mCurrentRadioInfo != null) {
			    			mStationInfoVeiw.setIsStoppedState(true);
			    		}
			    	}
		    	}
				else if (commandKey.equalsIgnoreCase("wellefen_connect")) {
		    		// close clears the static context used by the Bluetooth preference helpers and
		    		// finishes the screen. voice_command opens speech input, whose phrases return
		    		// through onActivityResult.
		    		if (message.equalsIgnoreCase("close")) {
		    			currentContext = null;
		    			StartScreenActivity.this.finish();
		    		}
		    		if (message.equalsIgnoreCase("voice_command")) {
				    	Intent intentVoice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				    	intentVoice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				    	intentVoice.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say \"play <genre>\"");
				    	startActivityForResult(intentVoice, VOICE_RECOGNITION_REQUEST_CODE);
		    		}
				}
			}
			catch(Exception e) {
		    	e.printStackTrace();
		    }
		}
	};

	/**
	 * Searches stations for a spoken or typed query and tunes the first audio outline found. Each
	 * listener callback posts its work to mHandler, so dialog and service calls run on the main
	 * thread. When called from onCreate, this also delays the dialog calls until after the dialog
	 * has been created.
	 */
	public void actOnVoice(String query) {
		
		SearchCommand searchCommand = new SearchCommand(uid, query);
    	searchCommand.execute(StartScreenActivity.this, new Command.ExecutionListener() {
    		
    		@Override
    		public void onExecuteStarted() {
    			mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.show();
					}
				});
    		}
    		
			@SuppressWarnings("deprecation")
			@Override
			public void onExecuteCompleted(final Command.CommandResult commandResult) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Only browse results are acted on; any other result type just hides the
						// dialog.
						if (commandResult.getType() == Command.CommandResult.BROWSE) {
							
							BrowseCommandResult browseCommandResult = (BrowseCommandResult)commandResult;
							
							// Flattens the outline tree into commands and drops entries above the
							// reliability and bitrate limits.
							List<Command> commands = ViewHelper.toFlatStructure(uid, browseCommandResult.getOutlines(), reliabilityFilter, bitrateFilter, false, browseCommandResult.isPaid());
							// Only the first playable outline is tuned to.
							for (Command command : commands) {
								if (command instanceof OutlineCommand && command.isAudio()) {
									
									// The outline command runs synchronously here to resolve its
									// RadioInfo.
									AudioCommandResult result = (AudioCommandResult)command.execute(StartScreenActivity.this);
									if (null != result && mServiceInterface != null) {
										try {
							    			RadioInfo newInfo = result.getRadioInfo();
							    			if (newInfo != null) {
							    				// Don't re-tune with new guide ID if already tuned to it.
								    			if (mCurrentRadioInfo != null && !mCurrentRadioInfo.isUrl() && mCurrentRadioInfo.getGuideId().equalsIgnoreCase(newInfo.getGuideId())) {
									    			try {
									    				// Already tuned, so playback restarts only if the
									    				// service is not in state 5. The dialog is hidden
									    				// here because the return skips the hide further
									    				// down.
									    				if (mServiceInterface != null && mServiceInterface.getCurrentState()!= 5) {
									    					mServiceInterface.startCurrentRadioPlayback();
														}
									    			} catch (RemoteException e) { e.printStackTrace(); }
									    			dialog.hide();
								    				return;
								    			} else {
								    				setCurrentStation(newInfo.getGuideId(), true);
								    			}
							    			}
										} catch (Exception e) { e.printStackTrace(); }
									}
									break;
								}
							}
						}
						dialog.hide();
					}
				});
			}

			@Override
			public void onError(Exception exc) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.hide();
					}
				});
			}
		});
	}

	/**
	 * Configures the first bonded device whose lower-case name starts with the expected prefix. It
	 * does nothing if the connect preference is off (unless bypass is true), if Bluetooth is
	 * disabled, or if no device matches. The start-up code in onCreate matches a wider set of
	 * names.
	 */
	private void bluetoothConnect(boolean bypass) {
		if (mWellefenConnectEnabled || bypass) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter.isEnabled()) {
		        Set<BluetoothDevice> pairedBT = mBluetoothAdapter.getBondedDevices();
	    		Log.d("WellefenConnectAPI", "Querry Bluetooth paired devices");
		        if (pairedBT.size() > 0)
		        {
		        	for (BluetoothDevice device : pairedBT)
		        	{
		        		if (device.getName().toLowerCase().startsWith("wellefen"))
		        		{
		        			try {
		        				mServiceInterface.configureBluetooth(device);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
		        			break;
		        		}
		        	}
		        }
			}
		}
	}
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Start-up order matters. The window feature is requested before setContentView, and views
		// are bound before listeners. Work that needs the service is deferred to polling
		// runnables, because the service interface may still be null here.
		super.onCreate(savedInstanceState);
		Log.i(TAG, getIntent().toString());
		Eula.show(this);
    	// Static context used by setBluetoothPrefs and getBluetoothPrefs; the close command clears
    	// it.
    	currentContext = getBaseContext();
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StartScreenActivity.this);

    	String query = getIntent().getStringExtra(SearchManager.QUERY);
    	if(query != null) {
    		actOnVoice(query);
    		// Searched once; onResume must not search again on each return to this screen.
    		getIntent().removeExtra(SearchManager.QUERY);
    	}
    	
    	// An optional preference turns Wi-Fi off at every launch.
    	if (prefs.getBoolean(getString(R.string.pref_disable_wifi_key), false))
    	{
    		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    		wifiManager.setWifiEnabled(false);
    	}
    	mWellefenConnectEnabled = prefs.getBoolean(getString(R.string.pref_wellefen_connect_key), true);
		
		FlurryAgentHelper.startSession(StartScreenActivity.this); 
    	FlurryAgentHelper.eventOccurs(FlurryAgentHelper.EventType.ApplicationStart);
    	
    	// Counts one more app open for the rating prompt.
    	mRateManager = new RateMeManager(this);
    	mRateManager.incrementOpens();
    		
    	headsetListener = new headsetReceiver();
    	reinitListener = new reinitReceiver();
    	recordListener = new recordReceiver();
    	// Headset unplug stops playback. The player-restart broadcast retunes the current station.
    	// The stream-ripper stop hides the record icon.
    	registerReceiver(headsetListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    	registerReceiver(reinitListener, new IntentFilter("com.belvavo.carinternetradio.ffmpegplayer.RESTART"));
    	registerReceiver(recordListener, new IntentFilter("com.belvavo.carinternetradio.streamripper_STOPPED"));
        
    	// Must come before setContentView, because the platform rejects window features requested
    	// after content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_main_screen);
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        beepSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        beepSoundID = beepSoundPool.load(this, R.raw.beep, 1);

        PowerManager power = (PowerManager)getSystemService(POWER_SERVICE);
        if (power != null) {
        	mWakeLock = power.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.belvavo.carinternetradio.StartScreenActivity");
        	// The screen is kept on only while the preference asks for it.
        	if (isDisableScreenEnabled()) {
        		mWakeLock.acquire();
        	}
        }
        
        initControls();
        
        // show() followed at once by hide() leaves a ready dialog instance that actOnVoice can
        // show and hide later.
        dialog = ProgressDialog.show(this, "", getString(R.string.text_loading), true);
        dialog.hide();
        
    	initListeners();

        switchToScreen(R.id.start_screen, true);

        registerReceiver(mServiceMsgsReceiver, new IntentFilter("com.belvavo.carinternetradio.radioservice.BROADCAST"));
                
        TelephonyManager tmanager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // The hashed device ID becomes both this screen's uid and the request helper's default.
        uid = md5(tmanager.getDeviceId());
        RequestHelper.setUid_defualt(uid);
        
        boolean is_activity_started_from_notification = getIntent().getBooleanExtra("IS_RESTORING_FROM_NOTIFICATION", false);
        int playerCurrentState = -1;
        if (mServiceInterface != null) {
			try {
				playerCurrentState = mServiceInterface.getCurrentState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
        
		// Both filters are stored as strings and parsed to ints here.
		bitrateFilter = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(StartScreenActivity.this).getString(getString(R.string.pref_max_bitrate_filter_key), getString(R.string.pref_max_bitrate_filter_default)));
		reliabilityFilter = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(StartScreenActivity.this).getString(getString(R.string.pref_reliability_filter_key), getString(R.string.pref_reliability_filter_default)));
		
        // If started from the notification, or if the service already reports a state other than
        // -1, the logo screen is skipped. Otherwise, after 2500 ms the logo screen moves to the
        // warning screen, unless another screen was shown meanwhile.
        if (is_activity_started_from_notification || playerCurrentState != -1) {
        	switchToScreen(R.id.tune_screen, false);
        	Log.d(TAG, "Show tune screen");
        } else {
        	mHandler.postDelayed(new Runnable() {
    			@Override
				public void run() {
    				mHandler.removeCallbacks(this);
                    if (current_screen_id == R.id.start_screen)
                		switchToScreen(R.id.warning_screen, true);
    			}
    		}, LOGO_SCREEN_TIMEOUT_IN_MILISEC);
        }

    	// An empty recent list marks a first run, so the browser opens when the tune screen first
    	// appears. If the records manager does not exist yet, the same check retries every 100 ms.
    	if (StationRecordsManager.getInstance() != null) {
    		Vector<StationRecord> stations = StationRecordsManager.getInstance().getRecentStationsRecords();
			StationRecord lastLoadedRecord = null;
    		lastLoadedRecord = stations.size() > 0?stations.get(0):null;
        	if (lastLoadedRecord == null) shouldShowBrowseScreen = true;
    	} else {
    		mHandler.postDelayed(new Runnable() {
    			@Override
				public void run() {
					if (StationRecordsManager.getInstance() != null) {
						Vector<StationRecord> stations = StationRecordsManager.getInstance().getRecentStationsRecords();
						StationRecord lastLoadedRecord = null;
			    		lastLoadedRecord = stations.size() > 0?stations.get(0):null;
			        	if (lastLoadedRecord == null) shouldShowBrowseScreen = true;
					} else mHandler.postDelayed(this, 100);
				}
			}, 100);
    	}
    	
    	// Waits for the service connection before querying status and connecting to a paired device.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mServiceInterface != null){
					// The widget service is started only once the player service is reachable.
					startService(new Intent(StartScreenActivity.this, RadioWidgetService.class));
		    			try {	    				
		    				// Asks the service to send station info again, so the receiver can
		    				// fill the screen.
		    				mServiceInterface.requestStationInfo();
		    				// With no station to announce (a fresh install), the launch playlist plays at once.
		    				Intent launch = getIntent();
		    				if (mServiceInterface.getCurrentState() == -1 && StationRecordsManager.getInstance().getRecentStationsRecords().isEmpty()
		    						&& launch.getType() != null && (launch.getType().equals("audio/x-scpls") || launch.getType().equals("audio/x-mpegurl")))
		    					setCurrentURL(launch.getDataString(), true);
		    				// Asks the service to broadcast its current state, so the state text
		    				// and info view catch up.
		    				mServiceInterface.notifyStatus();
		    				
		    				// With A2DP already connected, the start screen replaces the warning
		    				// screen.
		    				if(mServiceInterface.bluetoothA2dpON()) {
		        				Log.d(TAG, "A2DP is connected, clear warning screen");
		        				switchToScreen(R.id.start_screen, false);
		    				}
		    				
		    				if (mWellefenConnectEnabled) {
								// A device passed in the launch intent is configured directly.
								// Otherwise, the first bonded device whose lower-case name
								// contains one of two markers, or starts with the expected prefix,
								// is used.
								if(getIntent().hasExtra(BluetoothDevice.EXTRA_DEVICE)){
									try {
										BluetoothDevice mDevice = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
										mServiceInterface.configureBluetooth(mDevice);
									} catch (RemoteException e) { e.printStackTrace(); }
								} else {
						            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						            if (mBluetoothAdapter.isEnabled()) {
								        Set<BluetoothDevice> pairedBT = mBluetoothAdapter.getBondedDevices();
							    		Log.d("WellefenConnectAPI", "Querry Bluetooth paired devices");
								        if (pairedBT.size() > 0) {
								        	for (BluetoothDevice device : pairedBT) {
								        		if (!(device.getName().toLowerCase().contains("fire-off") || device.getName().toLowerCase().startsWith("wellefen") 
								        				|| device.getName().toLowerCase().contains("lvc")))
								        			continue;
								        		mServiceInterface.configureBluetooth(device);
								        		break;
								        	}
								        }
						            }
								}
		    				} else {
		    					// A short toast says the connect feature is off.
		    					Toast.makeText(getBaseContext(), "Wellefen Connect Disabled", Toast.LENGTH_SHORT).show();
		    				}
		    			} catch (RemoteException e) { e.printStackTrace(); }
		    		}
				else
					mHandler.postDelayed(this, 100);
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		// Cleanup for leaving for good, not for recreation: stop the widget service if no widget
		// is placed, release tag storage, the dialog, the beep and the wake lock, save the rating
		// state, and end the analytics session.
		if (isFinishing()) {
			AppWidgetManager appMidgetMngr = AppWidgetManager.getInstance(StartScreenActivity.this);
			int[] appWidgetIDs = appMidgetMngr.getAppWidgetIds(new ComponentName(StartScreenActivity.this, RadioWidgetProvider.class));
			// stopService is called again for as long as it reports that it stopped a running
			// service.
			if (appWidgetIDs.length == 0) {
				while (stopService(new Intent(StartScreenActivity.this, RadioWidgetService.class)));
			}
			
			TagRecordsManager.destroy();
			if (warningDlg != null && warningDlg.isShowing())
				warningDlg.dismiss();
			if (beepSoundPool != null && beepSoundID > 0)
				beepSoundPool.unload(beepSoundID);
			if (mWakeLock != null && mWakeLock.isHeld())
				mWakeLock.release();
			
			mRateManager.saveState();
	        FlurryAgentHelper.endSession(StartScreenActivity.this);
		}
		
        // Receiver removal and sound pool release run on every destroy, to match the registration
        // done in every onCreate.
        unregisterReceiver(mServiceMsgsReceiver);
        unregisterReceiver(headsetListener);
        unregisterReceiver(recordListener);
        unregisterReceiver(reinitListener);
        dialog.dismiss();
        if (beepSoundPool != null)
        	beepSoundPool.release();
        
 		super.onDestroy();
 		finish();
	}
	
	@Override
	protected void onResume() {
		// Counts a return to the foreground. If a search query extra is still on the intent,
		// another search starts.
		mRateManager.incrementBackgroundOpens();
		String query = getIntent().getStringExtra(SearchManager.QUERY);
		if (query != null)
			actOnVoice(query);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mRateManager.saveState();
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override
    public boolean onSearchRequested() {
    	// The search key opens the station browser instead of system search; returning false
    	// reports that no search was started.
    	showBrowseStations();
    	return false;
    }

    @Override
	protected boolean unbindServiceOnDestroy() {
		// Reports that the service binding should be dropped only when finishing, so a recreated
		// screen keeps it.
		return isFinishing();
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Open menus close first. Only pls and m3u playlist intents start playback. getIntent()
		// elsewhere still returns the launch intent, because the new one is not stored.
		if (isShareMenuShown)
			hideShareMenu(false);
		if (isMenuShown)
			hideMenu(false);
		
		if (intent.getType() != null  && (intent.getType().equals("audio/x-scpls") || intent.getType().equals("audio/x-mpegurl"))) {
			setCurrentURL(intent.getDataString(), true);
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Texts and icon visibility are captured before setContentView replaces every view, and
        // restored onto the new views afterwards.
        String stateText = mStateView.getText().toString();
        String stationName = mStationInfoVeiw.getStationName();
        String compositionName = mStationInfoVeiw.getCompositionName();
        boolean isSleepIconVisible = findViewById(R.id.sleep_btn).getVisibility() == View.VISIBLE ? true : false;
        boolean isRecordIconVisible = findViewById(R.id.rec_btn).getVisibility() == View.VISIBLE ? true : false;
        
        setContentView(R.layout.start_main_screen);
        
        // Views must be bound before switchToScreen runs and before the listeners are attached.
        initControls();
        findViewById(R.id.sleep_btn).setVisibility(isSleepIconVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.rec_btn).setVisibility(isRecordIconVisible ? View.VISIBLE : View.GONE);
        
        switchToScreen(current_screen_id, false);
        
        mStateView.setText(stateText);
        
        initListeners();
        if (isMenuShown)
        	showMenu(false);
        if (isShareMenuShown)
        	showShareMenu(false);
        
        // If station info exists, the text is rebuilt from it; otherwise the saved strings are
        // restored.
        if (mCurrentRadioInfo != null) {
        	updateStationInfo(false, false);
        	updateCompositionInfo(false);
        } else {
        	mStationInfoVeiw.setStationName(stationName);
        	mStationInfoVeiw.setCompositionName(compositionName);
        }
        // Any failure here, such as a missing service interface, is ignored.
        try {
        	mServiceInterface.notifyStatus();
        } catch (Exception e) {}
        
        refreshFavoritesBtnState(false);
    }
	
    @SuppressWarnings("deprecation")
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both menus close whatever the result.
		super.onActivityResult(requestCode, resultCode, data);
    
		hideMenu(false);
		hideShareMenu(false);
		
		if (resultCode == RESULT_OK) {
			
			// The favorites list returns a guide ID, a partner RadioInfo under TUNED_TO_PARTNER,
			// or an entered URL. A choice equal to the current station only restarts playback, and
			// only when the service is not in state 5. A new choice retunes.
			if (requestCode == Commands.FAVORITES && data != null) {
				String guidID = data.getStringExtra("SELECTED_STATION_RADIOTIMEGUID_ID");
				if (guidID != null) {
					// Don't re-tune with new guide ID if already tuned to it.
	    			if (mCurrentRadioInfo != null && !mCurrentRadioInfo.isUrl() && mCurrentRadioInfo.getGuideId().equalsIgnoreCase(guidID)) {
		    			try {
		    				if (mServiceInterface != null && mServiceInterface.getCurrentState() != 5) {
								mServiceInterface.startRadioPlayback(mCurrentRadioInfo.getGuideId(), mCurrentRadioInfo.getAudioStream().getUrl(), true);
							}
		    			} catch (RemoteException e) { e.printStackTrace(); }
	    				return;
	    			} else {
	    				setCurrentStation(guidID, true);
	    			}
				} else {
					RadioInfo info =  (RadioInfo)data.getSerializableExtra("TUNED_TO_PARTNER");
					// Partner choices are matched on URL, ignoring case.
					if (info != null && mCurrentRadioInfo != null && info.getUrl().equalsIgnoreCase(mCurrentRadioInfo.getUrl())) {
						try {
		    				if (mServiceInterface != null && mServiceInterface.getCurrentState() != 5) {
								mServiceInterface.startCurrentRadioPlayback();
		    				}
		    			} catch (RemoteException e) { e.printStackTrace(); }
						return;
					}
					else if (info != null) {
						setCurrentStation(info, true);
						return;
					}
					String url = data.getStringExtra("ENTERED_RADIO_URL");
					if (mCurrentRadioInfo != null && mCurrentRadioInfo.isUrl() && mCurrentRadioInfo.getUrl().equalsIgnoreCase(url)) {
		    			try {
		    				if (mServiceInterface != null && mServiceInterface.getCurrentState() != 5) {
								mServiceInterface.startCurrentRadioPlayback();
		    				}
		    			} catch (RemoteException e) { e.printStackTrace(); }
						return;
					} else 	setCurrentURL(url, true);
				}
			}
			
			// Browser and direct-input results: a partner station is tuned from its full info,
			// others by guide ID. A returned URL is played unless it is already current.
			if ((requestCode == Commands.BROWSE_STATIONS || requestCode == Commands.DIRECT_INPUT) && data != null) {
				RadioInfo newInfo =  (RadioInfo)data.getSerializableExtra("SELECTED_STATION_INFO");
				if (newInfo != null) {
					// Don't re-tune with new guide ID if already tuned to it.
	    			if (mCurrentRadioInfo != null && !mCurrentRadioInfo.isUrl() && mCurrentRadioInfo.getGuideId().equalsIgnoreCase(newInfo.getGuideId())) {
		    			try {
		    				if (mServiceInterface != null && mServiceInterface.getCurrentState() != 5) {
								mServiceInterface.startCurrentRadioPlayback();
		    				}
		    			} catch (RemoteException e) { e.printStackTrace(); }
	    				return;
	    			} else {
	    				if (newInfo.getStationInfo() instanceof PartnerStationInfo) setCurrentStation(newInfo, true);
	    				else setCurrentStation(newInfo.getGuideId(), true);
	    			}
				} else {
					String url = data.getStringExtra("ENTERED_RADIO_URL");
					if (url != null) {
						if (mCurrentRadioInfo != null && mCurrentRadioInfo.isUrl() && mCurrentRadioInfo.getUrl().equalsIgnoreCase(url)) {
			    			try {
			    				if (mServiceInterface != null && mServiceInterface.getCurrentState() != 5) {
									mServiceInterface.startCurrentRadioPlayback();
			    				}
			    			} catch (RemoteException e) { e.printStackTrace(); }
							return;
						} else 	setCurrentURL(url, true);
					}
				}
			}

			// After settings: the wake lock is matched to the preference, a just-set sleep timer
			// is armed, and Bluetooth setup runs again if the connect preference changed.
			if (requestCode == Commands.SETTINGS) {
				if (mWakeLock != null && !mWakeLock.isHeld() && isDisableScreenEnabled()) {
	        		mWakeLock.acquire();
	        	} else if (!isDisableScreenEnabled() && mWakeLock != null && mWakeLock.isHeld()) {
	        		mWakeLock.release();
	        	}
				sleepTimerCheck(false);
		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StartScreenActivity.this);
		    	// bluetoothConnect(false) acts only when the new value is on.
		    	if (mWellefenConnectEnabled != prefs.getBoolean(getString(R.string.pref_wellefen_connect_key), true))
		    	{
			    	mWellefenConnectEnabled = prefs.getBoolean(getString(R.string.pref_wellefen_connect_key), true);	    	
					bluetoothConnect(false);
		    	}
			}
			
			// Recognized phrases are matched against the voice commands.
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
			     ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			     voiceAggregator(matches);
			}
		}
		
		// The early returns above skip this re-showing of an open warning dialog.
		if (warningDlg != null && warningDlg.isShowing()) {
			warningDlg.hide();
			warningDlg.show();
		}
    }  
	    
	/**
	 * Scans the phrases in order and acts on the first one that begins with tag, find s or play,
	 * then stops. For example, "play smooth jazz" searches for "smooth jazz" through actOnVoice.
	 * If no phrase matches, nothing happens.
	 */
	private void voiceAggregator(List<String> matches) {
		for(String match : matches) {
			if (match.startsWith("tag ")) {
				try {
					mServiceInterface.tagCurrentInfo();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			} 
			if (match.startsWith("find s")) {
				try {
					mServiceInterface.playNextSimilar();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			}
			if (match.startsWith("play ")) {
				actOnVoice(match.substring(5, match.length()));
				break;
			}
		}
	}
    
	/**
	 * Tunes from a full RadioInfo, which partner stations need. Without a service interface, the
	 * call retries every 50 ms until one exists.
	 */
	private void setCurrentStation(final RadioInfo newInfo, final boolean isStartPlayback) {
		if (mServiceInterface != null) {
			try {
				mServiceInterface.startRadioPlaybackWithInfo(newInfo, isStartPlayback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mServiceInterface != null) {
						try {
							mServiceInterface.startRadioPlaybackWithInfo(newInfo, isStartPlayback);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else mHandler.postDelayed(this, 50);
				}
			}, 50);
		}
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 
		 // No menu items are added; the menu key opens the custom slide-up menu in onKeyDown
		 // instead.
		 return true;
	 }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean handled = true;
    	// Menu key: closes the share menu if it is open, otherwise toggles the main menu.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		if (isShareMenuShown)
    			hideShareMenu(true);
    		else
    			if (isMenuShown)
    				hideMenu(true);
    			else 
    				showMenu(true);
    	}
    	else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Back first closes whichever menu is open.
    		if (isShareMenuShown) {
    			hideShareMenu(true);
    		}
    		else if (isMenuShown)
    			hideMenu(true);
    		else if (isShareMenuShown)
				hideShareMenu(true);
    		else {
    			int playerCurrentState = -1;
    			if (mServiceInterface != null) {
    				try {
    					playerCurrentState = mServiceInterface.getCurrentState();
    				} catch (RemoteException e) {
    					e.printStackTrace();
    				}
    			}
    			
	    		// On the tune screen, with the service in any state other than -1 or 6, back opens
	    		// the home screen instead of finishing this activity. Otherwise the default back
	    		// handling applies.
	    		if (playerCurrentState != 6 && playerCurrentState != -1 && current_screen_id == R.id.tune_screen) { 
	    			final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
	    			startActivity(home);
	    		}
	    		else handled = super.onKeyDown(keyCode, event);    				
    		}
    	}
    	else handled = super.onKeyDown(keyCode, event);
    	
    	return handled;
    }
    
    /**
     * Binds the view fields to the current layout and must run after each setContentView.
     * mPanelBtn and mStateView both refer to the panel_btn view.
     */
    private void initControls() {
    	mMenuView = findViewById(R.id.menu_buttons_area);
    	mShareMenuView = findViewById(R.id.share_menu_buttons_area);
    	mFrequencyControl = (FrequencyControl)findViewById(R.id.tune_area);
    	mStationInfoVeiw = (InfinityLineControl)findViewById(R.id.artist_name);
    	mPanelBtn = (TextView)findViewById(R.id.panel_btn);
    	mLogoView = (ImageView)findViewById(R.id.station_logo);
    	mStateView = (TextView)findViewById(R.id.panel_btn);
    	
    	if (currentStationLogo != null)
    		mLogoView.setImageBitmap(currentStationLogo);

		refreshFavoritesBtnState(false);
    }
    
	/**
	 * A long press on a preset stores the current station under the number shown on the button,
	 * e.g. text "3" gives slot 3. A station already in that slot is moved to a free slot after it
	 * through addFavoriteToFreeSlotAfterPreset. Storage errors appear as a warning with the
	 * exception message.
	 */
	View.OnLongClickListener favoriteBtnLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Vibrator.Vibrate(StartScreenActivity.this, 100);
			
			if (mCurrentRadioInfo == null) {
				ShowWarningDialog(null, getString(R.string.message_no_active_station));
			} else {
				beepSoundPool.play(beepSoundID, 1, 1, 0, 0, 1);
				FavoriteButton fav_btn = (FavoriteButton)v;
				StationRecord prevFavorite = StationRecordsManager.getInstance().getFavoriteRecord(Integer.valueOf(fav_btn.getText().toString()));
				// Guide-ID stations store name, bitrate and composition. Partner URL stations also
				// store stream URL and image. Plain URLs store only the URL.
				if (!mCurrentRadioInfo.isUrl()) {
					String composition = null;
	    			if (mCurrentRadioInfo.getInfoType() == ObjectType.STATION) {
	    				composition = mCurrentRadioInfo.getStationInfo().getCurrentComposition();
	    				if (composition == null)
	    					composition = mCurrentRadioInfo.getAudioStream().getSubText();
	    			} else if (mCurrentRadioInfo.getInfoType() == ObjectType.TOPIC) {
	    				composition = mCurrentRadioInfo.getTopicInfo().getDescription();
	    			}
	    			String stationName = mCurrentRadioInfo.getAudioStream().getStationName();
					try {
						StationRecordsManager.getInstance().addFavorite(mCurrentRadioInfo.getGuideId(), stationName, mCurrentRadioInfo.getAudioStream().getBitrate(), composition, Calendar.getInstance().getTimeInMillis(), Integer.valueOf(fav_btn.getText().toString()));
						if (prevFavorite != null && !prevFavorite.isEmptySpot())
						{
							StationRecordsManager.getInstance().addFavoriteToFreeSlotAfterPreset(prevFavorite);
						}
					} catch (Exception e) {
						ShowWarningDialog(null, e.getMessage());
					}
				} else {
					try {
						
						if (mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo)
							StationRecordsManager.getInstance().addFavorite(mCurrentRadioInfo.getGuideId(), mCurrentRadioInfo.getAudioStream().getStationName(), mCurrentRadioInfo.getAudioStream().getBitrate(), mCurrentRadioInfo.getCompositionInfo(), Calendar.getInstance().getTimeInMillis(), Integer.valueOf(fav_btn.getText().toString()), mCurrentRadioInfo.getAudioStream().getUrl(), mCurrentRadioInfo.getAudioStream().getImage());
						else
							StationRecordsManager.getInstance().addFavorite(mCurrentRadioInfo.getUrl(), Calendar.getInstance().getTimeInMillis(), Integer.valueOf(fav_btn.getText().toString()));
						
						if (prevFavorite != null && !prevFavorite.isEmptySpot())
						{
							StationRecordsManager.getInstance().addFavoriteToFreeSlotAfterPreset(prevFavorite);
						}
					} catch (Exception e) {
						ShowWarningDialog(null, e.getMessage());
					}
				}
			}
			return true;
		}
	};

	/**
	 * Tapping a filled preset first resets all buttons with skipPlaying, so none shows playing,
	 * then marks this one as playing before the service confirms. Empty presets do nothing.
	 */
	View.OnClickListener favoriteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FavoriteButton fav_btn = (FavoriteButton)v;
			int favoriteId = Integer.valueOf(fav_btn.getText().toString());
			StationRecord record =  StationRecordsManager.getInstance().getFavoriteRecord(favoriteId);
			if (record != null && !record.isEmptySpot()) {
				Vibrator.Vibrate(StartScreenActivity.this);
				refreshFavoritesBtnState(true);
				fav_btn.setState(FavoriteButton.STATE_PLAYING);
				// Partner presets are rebuilt as a PartnerRadioInfo and become current at once.
				// Link presets play by URL, and others by guide ID.
				if (record instanceof PartnerStationRecord) {
					mCurrentRadioInfo = new PartnerRadioInfo(uid,(PartnerStationRecord) record);
					setCurrentStation(mCurrentRadioInfo, true);
				}
				else {
					if (record.isLinkUrl()) {
						setCurrentURL(record.getUrl(), true);
					} else {
						setCurrentStation(record.getRadiotimeGuidId(), true);
					}
				}
				  mRateManager.incrementPresets();
			}
		}
	};
	
	/**
	 * Attaches handlers to the views bound by initControls, and runs again after every
	 * setContentView. Almost every handler vibrates first and then acts.
	 */
	private void initListeners() {
		
		findViewById(R.id.okBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
		    	// Leaving the warning screen; on this first arrival at the tune screen, the
		    	// browser may open.
		    	switchToScreen(R.id.tune_screen, true);
			}
		});
		
		// This button closes both menus.
		findViewById(R.id.tune_screen_btn2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				hideMenu(false);
				hideShareMenu(true);
			}
		});
		
		findViewById(R.id.menuBtnBrowseStations).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				showBrowseStations();
			}
		});
		
		findViewById(R.id.menuBtnFavorites).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				viewFavoritesList();
			}
		});
		
		findViewById(R.id.menuBtnPhone).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				startActivityForResult(new Intent(Intent.ACTION_CALL_BUTTON), Commands.PHONE);
			}
		});
		
		findViewById(R.id.menuBtnSettings).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				startActivityForResult(new Intent(StartScreenActivity.this, PreferencesActivity.class), Commands.SETTINGS);
			}
		});
		
		findViewById(R.id.menuBtnShare).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				hideMenu(true);
				if (mCurrentRadioInfo != null && !mCurrentRadioInfo.isUrl())
					shareRadio(mCurrentRadioInfo);
				else ShowWarningDialog(null, getString(R.string.message_no_active_station));
			}
		});		
		
		findViewById(R.id.menuBtnTag).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				startActivityForResult(new Intent(StartScreenActivity.this, TagListActivity.class), Commands.TAG_LIST);
			}
		});
		
		// All five presets share one long-press listener and one tap listener; the preset number
		// comes from each button's text.
		findViewById(R.id.favorite_station_1).setOnLongClickListener(favoriteBtnLongClickListener);
		findViewById(R.id.favorite_station_2).setOnLongClickListener(favoriteBtnLongClickListener);
		findViewById(R.id.favorite_station_3).setOnLongClickListener(favoriteBtnLongClickListener);
		findViewById(R.id.favorite_station_4).setOnLongClickListener(favoriteBtnLongClickListener);
		findViewById(R.id.favorite_station_5).setOnLongClickListener(favoriteBtnLongClickListener);

		findViewById(R.id.favorite_station_1).setOnClickListener(favoriteClickListener);
		findViewById(R.id.favorite_station_2).setOnClickListener(favoriteClickListener);
		findViewById(R.id.favorite_station_3).setOnClickListener(favoriteClickListener);
		findViewById(R.id.favorite_station_4).setOnClickListener(favoriteClickListener);
		findViewById(R.id.favorite_station_5).setOnClickListener(favoriteClickListener);
		
		refreshFavoritesBtnState(false);

		// A tap opens the favorites list. A long press adds the current station to the first free
		// preset, unless a preset already holds it (matched by guide ID or URL); errors are only
		// printed. If a speech recognizer is installed, this long-press listener is replaced by
		// voice search further down.
		View v = findViewById(R.id.goto_favorite_station);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				viewFavoritesList();
			}
		});
		v.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this, 100);

				if (mCurrentRadioInfo == null) {
					ShowWarningDialog(null, getString(R.string.message_no_active_station));
				} else {
					if (!mCurrentRadioInfo.isUrl()) {
						beepSoundPool.play(beepSoundID, 1, 1, 0, 0, 1);
						StationRecord record = StationRecordsManager.getInstance().getFavoriteRecordByRadiotimeGuidId(mCurrentRadioInfo.getGuideId());
						if (record == null || record.isEmptySpot()) {
							String composition = null;
			    			if (mCurrentRadioInfo.getInfoType() == ObjectType.STATION) {
			    				composition = mCurrentRadioInfo.getStationInfo().getCurrentComposition();
			    				if (composition == null)
			    					composition = mCurrentRadioInfo.getAudioStream().getSubText();
			    			} else if (mCurrentRadioInfo.getInfoType() == ObjectType.TOPIC) {
			    				composition = mCurrentRadioInfo.getTopicInfo().getDescription();
			    			}
			    			String stationName = mCurrentRadioInfo.getAudioStream().getStationName();
			    			try {
				    			StationRecordsManager.getInstance().addFavoriteToFreeSlot(mCurrentRadioInfo.getGuideId(), stationName, mCurrentRadioInfo.getAudioStream().getBitrate(), composition, Calendar.getInstance().getTimeInMillis());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
			    		beepSoundPool.play(beepSoundID, 1, 1, 0, 0, 1);
						StationRecord record = StationRecordsManager.getInstance().getFavoriteRecordByURL(mCurrentRadioInfo.getUrl());
						if (record == null || record.isEmptySpot()) {
							try {
								if (!(mCurrentRadioInfo instanceof PartnerRadioInfo) && !(mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo))
									StationRecordsManager.getInstance().addFavoriteToFreeSlot(mCurrentRadioInfo.getUrl(), Calendar.getInstance().getTimeInMillis());
								else {
				    				String composition = mCurrentRadioInfo.getStationInfo().getCurrentComposition();
				    				if (composition == null)
				    					composition = mCurrentRadioInfo.getAudioStream().getSubText();
									StationRecordsManager.getInstance().addFavoriteToFreeSlot(mCurrentRadioInfo.getGuideId(), mCurrentRadioInfo.getAudioStream().getStationName(), mCurrentRadioInfo.getAudioStream().getBitrate(), composition, Calendar.getInstance().getTimeInMillis(), mCurrentRadioInfo.getUrl(), mCurrentRadioInfo.getLogo());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				return true;
			}
		});

		// Opens the browser in info mode for guide-ID or partner stations. Partner stations also
		// pass their whole RadioInfo; plain URLs get the warning.
		findViewById(R.id.info_btn).setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				if (mCurrentRadioInfo != null && (!mCurrentRadioInfo.isUrl()  || mCurrentRadioInfo instanceof PartnerRadioInfo || mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo)) {
					Bundle bundle = new Bundle();
					bundle.putString("DEVICE_ID", uid);
					bundle.putInt("MODE", BrowseStationsActivity.MODE_INFO);
					bundle.putString("ID", mCurrentRadioInfo.getGuideId());
					bundle.putString("TITLE", getString(R.string.info_screen));
					if (mCurrentRadioInfo instanceof PartnerRadioInfo || mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo)
						bundle.putSerializable("INFO", mCurrentRadioInfo);
					Intent newIntent = new Intent(StartScreenActivity.this, BrowseStationsActivity.class);
					newIntent.putExtras(bundle);
					startActivityForResult(newIntent, Commands.BROWSE_STATIONS);
				} else {
					ShowWarningDialog(null, getString(R.string.message_no_active_station));
				}
			}
		});

		findViewById(R.id.tag_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this); 
				// Tag entry is (artist, song): a station's current artist and song, or a topic's
				// show title and description. With no artist, the station name is used. With no
				// song, the station name is used when an artist exists, otherwise an empty string;
				// e.g. artist "A" with song null gives ("A", station name).
				if (mCurrentRadioInfo != null && (!mCurrentRadioInfo.isUrl() || mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo || mCurrentRadioInfo.getUrl() != null)) {
					try {
						String stationName = mCurrentRadioInfo.getAudioStream().getStationName();
						String artist = null, song = null;
						try {
			    			if (mCurrentRadioInfo.getInfoType() == ObjectType.STATION) {
			    				artist = mCurrentRadioInfo.getStationInfo().getCurrentArtist();
			    				song = mCurrentRadioInfo.getStationInfo().getCurrentSong();
			    			} else if (mCurrentRadioInfo.getInfoType() == ObjectType.TOPIC) {
			    				artist = mCurrentRadioInfo.getTopicInfo().getShowTitle();
			    				song = mCurrentRadioInfo.getTopicInfo().getDescription();
			    			}
	
							TagRecordsManager.getInstance(StartScreenActivity.this).add(artist != null ? artist : stationName, song != null ? song : artist != null ? stationName : "", Calendar.getInstance().getTimeInMillis());
							Toast.makeText(StartScreenActivity.this, getString(R.string.added_to_tag_list), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							ShowWarningDialog(null, "Tagging error occurred.");
						}
					} catch (Exception e) {
						// Fall back to splitting the "artist - song" composition text.
						try {
							String artist = "";
							String song = null;
							// Fallback split at the first dash: "Artist - Song" has it at 7,
							// giving "Artist" and "Song". With a dash first, last or absent, the
							// whole text becomes the song and the artist stays empty.
							int splitIndex = mCurrentRadioInfo.getCompositionInfo().indexOf("-");
							if (splitIndex  > 0 && splitIndex + 1 < mCurrentRadioInfo.getCompositionInfo().length()) {
								artist = mCurrentRadioInfo.getCompositionInfo().substring(0,splitIndex).trim();
								song = mCurrentRadioInfo.getCompositionInfo().substring(splitIndex + 1).trim();
							} else 
								song = mCurrentRadioInfo.getCompositionInfo();
							TagRecordsManager.getInstance(StartScreenActivity.this).add(artist, song, Calendar.getInstance().getTimeInMillis());
							Toast.makeText(StartScreenActivity.this, getString(R.string.added_to_tag_list), Toast.LENGTH_SHORT).show();
						} catch (Exception e1) {
							ShowWarningDialog(null, "Tagging error occurred.");
						}
					}
				} else {
					ShowWarningDialog(null, getString(R.string.message_no_active_station));
				}
			}
		});

		mFrequencyControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				// Tapping the dial opens direct station input, whose result returns under
				// DIRECT_INPUT.
				startActivityForResult(new Intent(StartScreenActivity.this, DirectStationInputActivity.class), Commands.DIRECT_INPUT);
			}
		});
		
		// A long press on the logo opens the station URL in a viewer app; failures, such as a null
		// URL, are printed.
		mLogoView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				if (mCurrentRadioInfo != null) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mCurrentRadioInfo.getUrl()));
						// URLs ending in .pls, .m3u or 8080 are not opened.
						if (!mCurrentRadioInfo.getUrl().endsWith(".pls") && !mCurrentRadioInfo.getUrl().endsWith(".m3u") && !mCurrentRadioInfo.getUrl().endsWith("8080")) 
							startActivity(i);
					} catch(Exception e) { e.printStackTrace(); }
				}
				return true;
			}
		});

		// Voice search is wired up only when some activity can handle the speech-recognition
		// intent.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
		      new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
		    findViewById(R.id.goto_favorite_station).setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					try {
						// Playback stops before listening, unless the service is in state -1, 6 or
						// 7.
						if (mServiceInterface.getCurrentState() != -1 && mServiceInterface.getCurrentState() != 6 && mServiceInterface.getCurrentState() != 7) {
							mServiceInterface.stopRadioPlayback(true);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			    	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			    	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say \"play <genre>\"");
			    	startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
					return true;
				}
			});
		} 

		// Dial gesture: direction 1 tunes the previous similar station and direction 2 the next,
		// taken from the RadioInfo's own list. Any other direction leaves newGuideId null and
		// shows the no-similar warning. It works only with the pro or kit flag, and partner
		// stations are refused.
		mFrequencyControl.setOnStationChangedListener(new OnStationChangedListener() {
			
			@Override
			public void StationChanged(int direction) {
				Vibrator.Vibrate(StartScreenActivity.this);
				
				if (VersionConfig.IS_PRO_VERSION || VersionConfig.IS_CONNECTED_TO_KIT) {
					if (mCurrentRadioInfo != null && (mCurrentRadioInfo instanceof PartnerRadioInfo || mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo)) 
						ShowWarningDialog(null, getString(R.string.similar_not_supported));
					else if (mCurrentRadioInfo != null && !mCurrentRadioInfo.isUrl()) {
						
						FlurryAgentHelper.eventOccurs(FlurryAgentHelper.EventType.ScanForSimilarStation);
						
						String newGuideId = null;
						if (direction == 1)
							newGuideId = mCurrentRadioInfo.prev();
						else
						if (direction == 2)
							newGuideId = mCurrentRadioInfo.next();
						
						if (newGuideId != null)
							setCurrentStation(newGuideId, true);
						else
							ShowWarningDialog(null, getString(R.string.message_no_similar_station));
					}
					else 
						ShowWarningDialog(null, getString(R.string.message_no_active_station));
				} else
					ShowWarningDialog(null, getString(R.string.message_free_version_limitation));
			}
		});

		// A tap on the info view toggles playback. It stops unless the service is in state -1, 6
		// or 7; in those states it restarts the current station by guide ID or URL.
		mStationInfoVeiw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				try {
					if (mServiceInterface.getCurrentState() != -1 && mServiceInterface.getCurrentState() != 6 && mServiceInterface.getCurrentState() != 7) {
						mServiceInterface.stopRadioPlayback(true);
					}
					else
						if (mCurrentRadioInfo != null) {
							mServiceInterface.startRadioPlayback(!mCurrentRadioInfo.isUrl() ? mCurrentRadioInfo.getGuideId() : null, mCurrentRadioInfo.getUrl(), true);
						}
						else 
						{
							ShowWarningDialog(null, getString(R.string.message_no_active_station));
						}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// A tap on the logo retunes the current station from scratch.
		mLogoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(StartScreenActivity.this);
				if (mCurrentRadioInfo != null) {
					if (mCurrentRadioInfo.isUrl())
						setCurrentURL(mCurrentRadioInfo.getUrl(), true);
					else
						setCurrentStation(mCurrentRadioInfo.getGuideId(), true);
				} else {
					ShowWarningDialog(null, getString(R.string.message_no_active_station));
				}
			}
		});
		
		mPanelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {}
		});
	}
 
	/**
	 * Opens the station browser in browse mode; its result returns under BROWSE_STATIONS. Clearing
	 * the flag makes the automatic first-run browse happen at most once.
	 */
	private void showBrowseStations() {
		shouldShowBrowseScreen = false;

		Bundle bundle = new Bundle();
		bundle.putString("DEVICE_ID", uid);
		bundle.putInt("MODE", BrowseStationsActivity.MODE_BROWSE);
		bundle.putString("TITLE", getString(R.string.browse_stations));
		Intent newIntent = new Intent(StartScreenActivity.this, BrowseStationsActivity.class);
		newIntent.putExtras(bundle);
		startActivityForResult(newIntent, Commands.BROWSE_STATIONS);
	}

	/**
	 * Clears the logo and dial text and shows the URL on both lines before playback starts; later
	 * broadcasts replace them. A null URL is ignored. The call retries every 50 ms while the
	 * service interface is missing.
	 */
	private void setCurrentURL(final String url, final boolean isStartPlayback) {
		if (url != null) {
			currentStationLogo = null;
			mFrequencyControl.setTextData("");
			mLogoView.setImageBitmap(currentStationLogo);
			mStationInfoVeiw.setStationName(url);
			mStationInfoVeiw.setCompositionName(url);
			if (mServiceInterface != null) {
				try {
					mServiceInterface.startRadioPlayback(null, url, isStartPlayback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mServiceInterface != null) {
							try {
								mServiceInterface.startRadioPlayback(null, url, isStartPlayback);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						} else mHandler.postDelayed(this, 50);
					}
				}, 50);
			}
		}
	}

	/**
	 * Tunes by guide ID with no URL, retrying every 50 ms while the service interface is missing.
	 */
	private void setCurrentStation(final String radioTimeGuid,  final boolean isStartPlayback) {
		if (mServiceInterface != null) {
			try {
				mServiceInterface.startRadioPlayback(radioTimeGuid, null, isStartPlayback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mServiceInterface != null) {
						try {
							mServiceInterface.startRadioPlayback(radioTimeGuid, null, isStartPlayback);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else mHandler.postDelayed(this, 50);
				}
			}, 50);
		}
	}
	
	/**
	 * Sets each of the five preset buttons to unset, set or playing. While the records manager
	 * does not exist, the whole refresh re-posts itself every 100 ms. With skipPlaying, no button
	 * is marked as playing.
	 */
	private void refreshFavoritesBtnState(final boolean skipPlaying) {
		if (StationRecordsManager.getInstance() == null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshFavoritesBtnState(skipPlaying);
				}
			}, 100);
		} else {
        	for (int i = 1; i <= 5; i++) {
        		StationRecord favorite = StationRecordsManager.getInstance().getFavoriteRecord(i);
        		FavoriteButton favoriteBtn = null;
        		
                switch(i) {
		            case 1:
		        		favoriteBtn = (FavoriteButton)findViewById(R.id.favorite_station_1);
		        	    break;
		            case 2:
		        		favoriteBtn = (FavoriteButton)findViewById(R.id.favorite_station_2);
		        	    break;
		            case 3:
		        		favoriteBtn = (FavoriteButton)findViewById(R.id.favorite_station_3);
		        	    break;
		            case 4:
		        		favoriteBtn = (FavoriteButton)findViewById(R.id.favorite_station_4);
		        	    break;
		            case 5:
		        		favoriteBtn = (FavoriteButton)findViewById(R.id.favorite_station_5);
		        	    break;
		            default:
		            	return;
        		}
	        	if (favorite != null && !favorite.isEmptySpot()) {
	        		String partnerUrl = "";
	        		if (mCurrentRadioInfo != null && (mCurrentRadioInfo instanceof PartnerRadioInfo || mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo)) 
	        			partnerUrl = mCurrentRadioInfo.getUrl();
	        		// A preset counts as playing when the guide IDs match, when both current
	        		// station and preset are URL links with equal URLs, or when both are partner
	        		// entries with equal URLs. All comparisons ignore case.
	        		if (!skipPlaying && mCurrentRadioInfo != null && ((!mCurrentRadioInfo.isUrl() && mCurrentRadioInfo.getGuideId().equalsIgnoreCase(favorite.getRadiotimeGuidId())) || (mCurrentRadioInfo.isUrl() && favorite.isLinkUrl() && favorite.getUrl().equalsIgnoreCase(mCurrentRadioInfo.getUrl())) || (mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo && favorite instanceof PartnerStationRecord && partnerUrl.equalsIgnoreCase(((PartnerStationRecord) favorite).getUrl())))) {
	        			favoriteBtn.setState(FavoriteButton.STATE_PLAYING);
	        		} else {
	        			favoriteBtn.setState(FavoriteButton.STATE_SETTED);
	        		}
	        	} else {
	        		favoriteBtn.setState(FavoriteButton.STATE_UNSETTED);
	        	}
			}
		}
	}
  
	/**
	 * Only a changed composition is written, so repeated broadcasts do not restart its animation;
	 * a null composition keeps the old text.
	 */
	private void updateCompositionInfo(boolean isStartAniomation) {
    	if (mCurrentRadioInfo != null) {
	    	String compositionName = mCurrentRadioInfo.getCompositionInfo();
	    	if (compositionName != null) {
		    	if (!mStationInfoVeiw.getCompositionName().equalsIgnoreCase(compositionName)) {
			    	mStationInfoVeiw.setCompositionName(compositionName);
			    	
			    	if (isStartAniomation) {
				    	mStationInfoVeiw.startCompositionAnimation();
			    	}
	    		}
	    	}
    	}
	}	
    
    /**
     * Builds the station line and dial text from mCurrentRadioInfo and, unless skipLogo is set,
     * fetches the logo. URL-only stations show the URL and no logo. Others show name, bitrate and
     * formats; e.g. name X, bitrate 128 and formats MP3 and AAC give "X - 128kbs - MP3, AAC".
     */
    private void updateStationInfo(boolean skipLogo, boolean isStartAniomation) {
    	if (mCurrentRadioInfo != null) {
	    	if (mCurrentRadioInfo.isUrl() && !(mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo)) {
	    		currentStationLogo = null;
	    		mFrequencyControl.setTextData("");
	    		mLogoView.setImageBitmap(currentStationLogo);
				if (!mStationInfoVeiw.getStationName().equalsIgnoreCase(mCurrentRadioInfo.getUrl())) {
					mStationInfoVeiw.setStationName(mCurrentRadioInfo.getUrl());
					if (isStartAniomation) 
						mStationInfoVeiw.startStationAnimation();
				}
	    	} 
	    	else {
	    		if (mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo) {
	    			// Partner dial text is the guide ID without its first character, e.g. "p123"
	    			// gives "123".
	    			mFrequencyControl.setTextData(mCurrentRadioInfo.getGuideId().substring(1, mCurrentRadioInfo.getGuideId().length()));
	    			currentStationLogo = null;
	    			mLogoView.setImageBitmap(null);
	    		} else
	    			mFrequencyControl.setTextData(DirectStationInputActivity.directTuneIDfromGuideID(this, mCurrentRadioInfo.getGuideId()));
	    		String formatsStr = "";
	    		if (mCurrentRadioInfo.getAudioStream().getFormats() != null) {
		    		for (FormatType format : mCurrentRadioInfo.getAudioStream().getFormats()) {
		    			formatsStr += String.format("%s, ", format.getName().toUpperCase());
		    		}
		    		// Removes the trailing comma and space, e.g. "MP3, AAC, " becomes "MP3, AAC".
		    		formatsStr = formatsStr.substring(0, formatsStr.length() - 2);
	    		}
	    		if (mCurrentRadioInfo.getAudioStream().getStationName() != null) {
		    		StringBuilder stationName = new StringBuilder(mCurrentRadioInfo.getAudioStream().getStationName());
		    		if (mCurrentRadioInfo.getAudioStream().getBitrate() > 0) {
		    			stationName.append(String.format(" - %skbs", mCurrentRadioInfo.getAudioStream().getBitrate()));
		    		}
		    		// Formats are appended only when the format string is not empty.
		    		if (formatsStr.length() > 1) {
		    			stationName.append(String.format(" - %s", formatsStr));
		    		}
					if (!mStationInfoVeiw.getStationName().equalsIgnoreCase(stationName.toString())) {
						mStationInfoVeiw.setStationName(stationName.toString());
						if (isStartAniomation) 
							mStationInfoVeiw.startStationAnimation();
					}
					if (!skipLogo && mCurrentRadioInfo != null && mCurrentRadioInfo.getLogo() != null) {
						// The logo downloads on a minimum-priority thread, and mHandler hands the
						// bitmap to the view on the main thread unless the activity is finishing.
						// The thread reads mCurrentRadioInfo when it runs, so it fetches the logo
						// of whichever station is current at that moment. I/O errors are only
						// printed.
						Thread getImageThread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									if (mCurrentRadioInfo != null) {
										URL imageURL = new URL(mCurrentRadioInfo.getLogo());
										InputStream logoStream = imageURL.openConnection().getInputStream();
										currentStationLogo = BitmapFactory.decodeStream(logoStream);
										logoStream.close();
										if (!StartScreenActivity.this.isFinishing()) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													try {
														mLogoView.setImageBitmap(currentStationLogo);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}, "GetImageThread");
						getImageThread.setPriority(Thread.MIN_PRIORITY);
						getImageThread.start();
					}
					else
						if (mCurrentRadioInfo != null && mCurrentRadioInfo.getLogo() == null && mCurrentRadioInfo.getStationInfo() instanceof PartnerStationInfo && mFrequencyControl.getTextData().equalsIgnoreCase("AccuRadio")) {
							mLogoView.setImageDrawable(getResources().getDrawable(R.drawable.accu));
							BitmapFactory.decodeResource(getResources(), R.drawable.accu);
						}
	    		}
	    	}
    	}
	}
    
	@SuppressWarnings("deprecation")
	private void viewFavoritesList() {
		
		// Passes the current station so the favorites screen can refer to it; the choice returns
		// under FAVORITES.
		Intent favIntent = new Intent(StartScreenActivity.this, FavoritesActivity.class);
		if (mCurrentRadioInfo != null) {
			favIntent.putExtra(CURRENTLY_PLAYING_RADIO, (Serializable)mCurrentRadioInfo);
		}
		startActivityForResult(favIntent, Commands.FAVORITES);
	}

	/**
	 * Shows one OK-only alert, titled with the app name when title is null, after dismissing any
	 * alert still open.
	 */
	private void ShowWarningDialog(String title, String message) {
		if (warningDlg != null && warningDlg.isShowing())
			warningDlg.dismiss();
		// No dialog is built once the activity is finishing, and show failures are only printed.
		if (!StartScreenActivity.this.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (title != null)
				builder.setTitle(title);
			else
				builder.setTitle(R.string.app_name);
			builder.setIcon(R.drawable.icon);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.ok, null);
			try {
				warningDlg = builder.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Slides the menu up into place from one own height below over 300 ms; without animation, it
	 * just becomes visible. In both cases it is raised above sibling views.
	 */
	private void showMenu(boolean isUseAnimation) {
		
		isMenuShown = true;
		
		if (isUseAnimation) {
	        TranslateAnimation controls_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
	        controls_animation.setDuration(300);
	
	        mMenuView.setVisibility(View.VISIBLE);        
	        mMenuView.bringToFront();
	        mMenuView.startAnimation(controls_animation);
		}
		else {
			mMenuView.setVisibility(View.VISIBLE);        
	        mMenuView.bringToFront();
		}
	}

	/**
	 * The flag clears at once, but the view is hidden only when the 300 ms slide-down ends.
	 */
	private void hideMenu(boolean isUseAnimation) {
		
		isMenuShown = false;
		
		if (isUseAnimation) {
	        TranslateAnimation controls_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
	        controls_animation.setDuration(300);   
	        controls_animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
			        mMenuView.setVisibility(View.GONE);
				}
			});
	        mMenuView.startAnimation(controls_animation);
		}
		else
			mMenuView.setVisibility(View.GONE);
	}
	
	/**
	 * Same slide-in for the share menu. It then focuses the close button and slides the main menu
	 * out.
	 */
	private void showShareMenu(boolean isUseAnimation) {
		
		isShareMenuShown = true;
		
		if (isUseAnimation) {
	        TranslateAnimation controls_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
	        controls_animation.setDuration(300);
	
	        mShareMenuView.setVisibility(View.VISIBLE);        
	        mShareMenuView.bringToFront();
	        mShareMenuView.startAnimation(controls_animation);
		}
		else {
			mShareMenuView.setVisibility(View.VISIBLE);        
			mShareMenuView.bringToFront();
		}
		
		findViewById(R.id.tune_screen_btn2).requestFocus();
		
		hideMenu(true);
	}
	
	private void hideShareMenu(boolean isUseAnimation) {
		
		isShareMenuShown = false;
		
		if (isUseAnimation) {
	        TranslateAnimation controls_animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
	        controls_animation.setDuration(300);   
	        controls_animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mShareMenuView.setVisibility(View.GONE);
				}
			});
			mShareMenuView.startAnimation(controls_animation);
		}
		else
			mShareMenuView.setVisibility(View.GONE);
	}
	
	/**
	 * Shows one of the three stacked screens and makes the other two invisible, though they keep
	 * their layout space. An id with no view changes nothing, current_screen_id included. Entering
	 * the tune screen with firstTime set opens the browser when no recent station exists.
	 */
	private void switchToScreen(int toSwitchScreenResID, boolean firstTime ) {
		
		View v = findViewById(toSwitchScreenResID);
		
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			
			if (R.id.start_screen != toSwitchScreenResID)
				findViewById(R.id.start_screen).setVisibility(View.INVISIBLE);

			if (R.id.warning_screen != toSwitchScreenResID)
				findViewById(R.id.warning_screen).setVisibility(View.INVISIBLE);

			if (R.id.tune_screen != toSwitchScreenResID)
				findViewById(R.id.tune_screen).setVisibility(View.INVISIBLE);

			if (toSwitchScreenResID == R.id.tune_screen && firstTime) {
				if (shouldShowBrowseScreen) {
					showBrowseStations();
				}
			}
			
			current_screen_id = toSwitchScreenResID;
		}
	}
	
	/**
	 * Runs when the sleep delay ends: it stops playback and hides the sleep icon.
	 */
	Runnable sleepTimer = new Runnable() {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			try {
				mServiceInterface.stopRadioPlayback(true);
				Log.d("StartScreenActivity.stopRadioPlayback", "Stopped from timer");
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			final View sleepImage = findViewById(R.id.sleep_btn);
			sleepImage.setVisibility(View.GONE);
	        sleepImage.invalidate();
		}
	};
    
	/**
	 * Arms or cancels the sleep timer. Stop and error events cancel it and hide the icon.
	 * Otherwise it acts only if settings have just marked a timer as set: a value of zero or more
	 * arms it, and a negative value cancels it.
	 */
	private void sleepTimerCheck(boolean isFromStopEvent) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StartScreenActivity.this);
    	boolean isTimerSetted = prefs.getBoolean(getString(R.string.pref_sleep_timer_setted_key), false);
    	// The flag is cleared on every call, so a timer set once in settings is armed only once.
    	prefs.edit().putBoolean(getString(R.string.pref_sleep_timer_setted_key), false).commit();
    	long timerValue = prefs.getLong(getString(R.string.pref_sleep_timer_key), -1);
        if (isFromStopEvent) {
        	mHandler.removeCallbacks(sleepTimer);
        	findViewById(R.id.sleep_btn).setVisibility(View.GONE);
        } else if (isTimerSetted) {
	        if (timerValue >= 0) {
	        	findViewById(R.id.sleep_btn).setVisibility(View.VISIBLE);
	        	mHandler.removeCallbacks(sleepTimer);
	            // The value is a delay in milliseconds; 1800000 would stop playback after 30
	            // minutes. A missing value reads as -1.
	            mHandler.postDelayed(sleepTimer, timerValue);
	    	} else {
	        	mHandler.removeCallbacks(sleepTimer);
	        	findViewById(R.id.sleep_btn).setVisibility(View.GONE);
	    	}
        }
    }

	/**
	 * Keep-screen-on preference, with its default parsed from a string resource.
	 */
	private boolean isDisableScreenEnabled() {
		return  PreferenceManager.getDefaultSharedPreferences(StartScreenActivity.this).getBoolean(getString(R.string.pref_disable_screen_sleep_key), Boolean.valueOf(getString(R.string.pref_disable_screen_sleep_default)));
	}

	private void shareRadio(RadioInfo info) {
		ShareDialog.show(this, info);
	}
	
	/**
	 * Returns the lower-case hex MD5 of the input's bytes, 32 characters long. Any failure, such
	 * as a null input, returns the empty string.
	 */
	public static String md5(String input)
	{
		String res = "";

		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(input.getBytes());
			byte[] md5 = algorithm.digest();
			
			for (int i = 0; i < md5.length; i++)
			{
				// Masking with 0xFF turns a signed byte into the range 0 to 255. Single digits are
				// padded, e.g. 0x0A gives "0a" and -1 gives "ff".
				String hex = (Integer.toHexString(0xFF & md5[i]));
				if (hex.length() == 1)
					res +="0" + hex;
				else
					res += hex;
			}
			
			return res;
		} catch (Exception e) {}

		return res;
	}
	
	/**
	 * Saves the level to a private preferences file through the static context. It needs onCreate
	 * to have run, and fails after the close command has cleared that context.
	 */
	public static void setBluetoothPrefs(int Level)
	{
		SharedPreferences mBluetoothPrefs = currentContext.getSharedPreferences("wellefen.bluetoothprefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefAdd = mBluetoothPrefs.edit();
    	prefAdd.putInt("level", Level);
	    prefAdd.commit();
 	}
	
	/**
	 * Returns the saved level, or 0 when none has been stored.
	 */
	public static int getBluetoothPrefs()
	{
		SharedPreferences mBluetoothPrefs = currentContext.getSharedPreferences("wellefen.bluetoothprefs", Context.MODE_PRIVATE);
		return mBluetoothPrefs.getInt("level", 0);
	}
		
	/**
	 * Shared by all instances; onCreate sets it to the base context and the close command sets it
	 * to null.
	 */
	private static Context currentContext = null;
	
	/**
	 * The headset-plug broadcast's state and microphone extras are 0 for unplugged and for no
	 * microphone. When both are 0, playback stops; errors are ignored.
	 */
	public class headsetReceiver extends BroadcastReceiver {
		 
	     @Override
	     public void onReceive(Context context, Intent intent) {
	          if(intent.getAction().compareTo(Intent.ACTION_HEADSET_PLUG) == 0) {
	               int headSetState = intent.getIntExtra("state", 0);
	               int hasMicrophone = intent.getIntExtra("microphone", 0);
	               if (headSetState == 0 && hasMicrophone == 0) {
	            	   try {
		            	   if (mServiceInterface != null) {
		            		   mServiceInterface.stopRadioPlayback(true);
		            	   }
	            	   } catch (Exception e) {}
	               }
	          }
	     }
	}
	
	/**
	 * On the stream-ripper stop broadcast, the record icon is hidden.
	 */
	public class recordReceiver extends BroadcastReceiver {
		 
	     @Override
	     public void onReceive(Context context, Intent intent) {
	   	 	findViewById(R.id.rec_btn).setVisibility(View.GONE);
	     }
	}
	
	/**
	 * On the player-restart broadcast, retunes the current station from scratch by URL or guide
	 * ID; does nothing when no station is current.
	 */
	public class reinitReceiver extends BroadcastReceiver {
		
	     @Override
	     public void onReceive(Context context, Intent intent) {
	    	 if (mCurrentRadioInfo != null) {
	    		 Log.d("reinitReceiver", "Rebuilding stream from scratch.");
	    		 if (mCurrentRadioInfo.isUrl())
	    			 setCurrentURL(mCurrentRadioInfo.getUrl(), true);
	    		 else
	    			 setCurrentStation(mCurrentRadioInfo.getGuideId(), true);
	    	 }
	     }
	}
	
}
