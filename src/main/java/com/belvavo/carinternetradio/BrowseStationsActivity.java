/*
 * Shows a drill-down list of radio directory entries, stations and station-info rows, and returns
 * either the station the user picks or a stream address typed into the search field. initControls
 * builds the first list, or reuses the one ViewHelper keeps for the current mode, and wraps it in
 * a CommandAdapter. Tapping a row runs its Command asynchronously with this activity as the
 * ExecutionListener. The callbacks post to mHandler, and processCommandResult either pushes a new
 * adapter onto ViewHelper's per-mode stack or finishes with the chosen RadioInfo; the back key
 * pops that stack. Before requests are sent, the device location is copied into RequestHelper's
 * latitude and longitude parameters.
 */
package com.belvavo.carinternetradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.bean.result.AudioCommandResult;
import com.belvavo.carinternetradio.browse.bean.result.BogusCommandResult;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.command.BogusCommand;
import com.belvavo.carinternetradio.browse.command.BrowseCommand;
import com.belvavo.carinternetradio.browse.command.Command;
import com.belvavo.carinternetradio.browse.command.GenreQueryCommand;
import com.belvavo.carinternetradio.browse.command.OutlineCommand;
import com.belvavo.carinternetradio.browse.command.PartnerCommand;
import com.belvavo.carinternetradio.browse.command.SearchCommand;
import com.belvavo.carinternetradio.browse.command.SimpleCommand;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.TextOutline;
import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.RadioConstants;
import com.belvavo.carinternetradio.controls.CustomTitle;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.carinternetradio.util.StringUtils;
import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.carinternetradio.util.ViewHelper;
import com.belvavo.freecir.R;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BrowseStationsActivity extends BaseActivity implements RadioConstants, Command.ExecutionListener {
	/**
	 * Intent extra keys read in onCreate: DEVICE_ID gives the uid passed to the request builders
	 * and to toFlatStructure, MODE picks which list is built, and ID and INFO feed the info-mode
	 * commands.
	 */
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String MODE = "MODE";
	public static final String TITLE = "TITLE";
	public static final String INFO = "INFO";
	public static final String ID = "ID";
	
	/**
	 * The mode is also the key passed to ViewHelper's getAdapter, pushAdapter and popAdapter.
	 */
	public static final int MODE_BROWSE = 1;
	public static final int MODE_INFO = 2;
	
	/**
	 * Result extra set by handleSearch when the typed text parses as a URL.
	 */
	public static final String ENTERED_RADIO_URL = "ENTERED_RADIO_URL";
	public static final String FreeLimitationIntent = "com.belvavo.carinternetradio.FREE_VER_LIMITATION";
	public static final String SELECTED_STATION_INFO = "SELECTED_STATION_INFO";
	public static final String SELECTED_STATION_RADIOTIME_GUID = "SELECTED_STATION_RADIOTIMEGUID_ID";
	protected static final String TUNED_TO_PARTNER = "TUNED_TO_PARTNER";
	
	/**
	 * Created with the activity, so runnables posted here run on the thread that created it;
	 * command callbacks and location polling go through it.
	 */
	Handler mHandler = new Handler();
	
	ListView mStationsList = null;
	/**
	 * Adapter currently on screen; every navigation replaces it with a new instance rather than
	 * changing its list.
	 */
	CommandAdapter mStationsAdapter = null;
	
	private Context mContext = null;
	
	/**
	 * One progress dialog reused for every command: shown in onExecuteStarted, hidden when the
	 * command completes or fails, and dismissed in onDestroy.
	 */
	private ProgressDialog dialog = null;
	private CustomTitle customTitle = null;
	private EditText searchField = null;
	private Button searchButton = null;
	private EditText searchTextView;
	
	private String title = "";
	
	private int mode = MODE_BROWSE;
	private String uid = null;
	private String id = null;
	private RadioInfo info = null;
	/**
	 * True in info mode, where a browse result with a single inactive row is shown without the "no
	 * results" warning.
	 */
	private boolean lastSearchWasInfo = false;
	
    private AlertDialog warningDlg = null;
	
	/**
	 * Can be null, so each use checks it first.
	 */
	InputMethodManager mInputMethodManager = null;
	
	/**
	 * r_to_l slides a new list level in from the right; l_to_r slides the list out to the right
	 * before back restores the previous level.
	 */
	TranslateAnimation mListAnimation_r_to_l = null;
	TranslateAnimation mListAnimation_l_to_r = null;
	
	/**
	 * Fixed list adapter over a list of commands; observer registration is ignored, so later
	 * changes to the list are not reported and navigation calls setAdapter with a new adapter
	 * instead.
	 */
	public class CommandAdapter implements ListAdapter {
		private String title;
		private Activity activity;
		private List<Command> commands;
		
		public CommandAdapter(String title, Activity activity, List<Command> commands) {
			this.title = title;
			this.activity = activity;
			this.commands = commands;
		}
		
		/**
		 * The position is the row index from the list click; it matches getItemId, which also
		 * returns the position.
		 */
		public Command getCommand(int position) {
			return this.commands.get(position);
		}
		
		public String getTitle() {
			return this.title;
		}

		/**
		 * False because inactive commands appear as non-clickable text rows, judged per row by
		 * isEnabled.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return this.commands.get(position).isActive();
		}

		@Override
		public int getCount() {
			return this.commands.size();
		}

		@Override
		public String getItem(int position) {
			return this.commands.get(position).getTitle();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same three-way choice as getView: 2 for inactive, 0 for active audio, 1 for other active
		 * rows. With getViewTypeCount returning 3, the list only hands back a recycled view of the
		 * same layout, so an inactive row always gets a browse_view whose root can be cast to
		 * TextView.
		 */
		@Override
		public int getItemViewType(int position) {
			Command command = this.commands.get(position);
			return !command.isActive() ? 2 : command.isAudio() ? 0 : 1;
		}

		/**
		 * A recycled convertView is reused as is; only its texts are rewritten, so every field
		 * that differs between rows must be set below.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Command command = this.commands.get(position);
			
			if (convertView == null) {
				if (command.isActive()) {
					if (command.isAudio()) {
						convertView = this.activity.getLayoutInflater().inflate(R.layout.audio_view, null);
					} else {
						convertView = this.activity.getLayoutInflater().inflate(R.layout.browse_item, null);
					}
				} else {
					convertView = this.activity.getLayoutInflater().inflate(R.layout.browse_view, null);
			}
				
			}
			
			// Active audio rows fill three text views, other active rows fill item_text, and
			// inactive rows set the text on the root view itself.
			if (isEnabled(position)) {
				if (command.isAudio()) {									
					// update station text
					((TextView) convertView.findViewById(R.id.station_text)).setText(command.getTitle());
					
					// update track text
					((TextView)convertView.findViewById(R.id.track_text)).setText(command.getTrack());
					
					// update bitrate text
					((TextView)convertView.findViewById(R.id.bitrate_text)).
					setText(String.valueOf(command.getBitrate()>0 ? command.getBitrate() : ""));
				  // A bitrate of 0 or below gives empty text and an INVISIBLE field that keeps its
				  // space; 128 shows "128" and is visible. Visibility is set both ways because a
				  // recycled view may have been hidden.
				  if(command.getBitrate()<1)
            convertView.findViewById(R.id.bitrate_text).setVisibility(View.INVISIBLE);
				  else
            convertView.findViewById(R.id.bitrate_text).setVisibility(View.VISIBLE);
				} else {
					// update item text
					((TextView)convertView.findViewById(R.id.item_text)).setText(command.getTitle());
				}
			} else {
				((TextView)convertView).setText(command.getTitle());
			}
			
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, and the list is never changed in place, so they stay stable for
			// the life of an adapter.
			return true;
		}

		@Override
		public boolean isEmpty() {
			return this.commands.isEmpty();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
	}

  /**
   * Thresholds from preferences, passed to ViewHelper.toFlatStructure for every browse and bogus
   * result. Both are stored as strings and parsed in onCreate, where a non-numeric value throws
   * NumberFormatException.
   */
  private int bitrateFilter;
  private int reliabilityFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = BrowseStationsActivity.this;
		
		// Must come before setContentView; the layout supplies its own CustomTitle view.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browse_stations_screen);
		
		// get the input method manager from system services
		mInputMethodManager = (InputMethodManager)BrowseStationsActivity.this.getSystemService(BrowseStationsActivity.INPUT_METHOD_SERVICE);
		// get the device unique id
		this.uid = getIntent().getStringExtra(DEVICE_ID);
		// Falls back to browse mode when no MODE extra is given.
		this.mode = getIntent().getIntExtra(MODE, MODE_BROWSE);
		this.id = getIntent().getStringExtra(ID);
		if (getIntent().hasExtra(TITLE)) {
			this.title = getIntent().getStringExtra(TITLE);
		}
		if (getIntent().hasExtra(INFO)) {
			this.info = (RadioInfo) getIntent().getSerializableExtra(INFO);
		}
		
    lastSearchWasInfo = false;
    // Read once per creation, so preference changes apply to results only after the activity is
    // recreated.
    bitrateFilter = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString(
        getString(R.string.pref_max_bitrate_filter_key),
        getString(R.string.pref_max_bitrate_filter_default)
    ));
    reliabilityFilter = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString(
        getString(R.string.pref_reliability_filter_key),
        getString(R.string.pref_reliability_filter_default)
    ));
		
		// create the loading indicator and keep it hidden until a command runs
		dialog = ProgressDialog.show(this, "", getString(R.string.text_loading), true);
		// Shown and hidden right away so the same instance can be shown and hidden later without
		// creating a new dialog.
		dialog.hide();
		
		// Runs after setContentView, since it looks up views, and after mode, id, info and uid are
		// read, since the first list depends on them.
		initControls();
		
		// Runs after initControls, so a TITLE extra replaces the title taken from a restored
		// adapter.
		if (this.title != "") {
			this.customTitle.setTitle(this.title);
		}
		// Default result for leaving with back; only the paths that call finish themselves replace
		// it with RESULT_OK.
		setResult(RESULT_CANCELED);
  }
  
  /**
   * Blank text is ignored. "jazz" has no protocol, so new URL throws and a SearchCommand runs with
   * the lowercased term; text starting with a protocol that java.net.URL knows, such as http:,
   * parses and is returned unchanged to the caller.
   */
  public void handleSearch(){
  	Vibrator.Vibrate(BrowseStationsActivity.this);
    String search = searchTextView.getText().toString(); 
    if(StringUtils.isNotBlank(search)){
    	// drop focus from the search field
      searchTextView.clearFocus();
      // close the keyboard
      if(mInputMethodManager != null)mInputMethodManager.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
      
      try {
      	// Trimmed before the check; only the search term is lowercased, as a URL's path and query
      	// keep their case.
      	search = search.trim();
        // Only checks syntax and a known protocol; nothing is connected or fetched.
        new URL(search); // try to create URL from entered string to verify its correct
      }catch (MalformedURLException ex) {
        // not an URL: create and execute SEARCH command
        SearchCommand cmd = new SearchCommand(uid, search.toLowerCase());
        // Runs asynchronously, and the return stops the URL result below from being set.
        cmd.execute(BrowseStationsActivity.this, BrowseStationsActivity.this);
        return;
      }
      
      // correct URL: add it as result and close the activity
      setResult(RESULT_OK, getIntent().putExtra(BrowseStationsActivity.ENTERED_RADIO_URL, search));
      finish();
    }
  }
	
	/**
	 * Called from onCreate and again from onConfigurationChanged after the layout is re-inflated.
	 * It sets location parameters, builds the animations, binds views and listeners, then restores
	 * or builds the list adapter.
	 */
	private void initControls() {
		
		// has to get location and use it before sending any other request
		Location mCurrentLocation = null;
		// mServiceInterface may not be bound yet. If it is, the location is set right away;
		// otherwise a runnable checks every 50 ms until it is bound and then sets the location
		// once. A null location leaves the parameters untouched.
		if (mServiceInterface != null) {
			try {
				mCurrentLocation = mServiceInterface.getCurrentLocation();
			} catch (RemoteException rexc) {
				rexc.printStackTrace();			
			}
		} else {
			mHandler.postDelayed(new Runnable() {  
				public void run() {
					if (mServiceInterface != null) {
						try {
							Location currentLocation = mServiceInterface.getCurrentLocation();
							if (currentLocation != null) {
								RequestHelper.setParam("latitude", Double.toString(currentLocation.getLatitude()));
							    RequestHelper.setParam("longitude", Double.toString(currentLocation.getLongitude()));							
							}
						} catch (RemoteException rexc) {
							rexc.printStackTrace();			
						}
					} else {
						// Reposts itself, so polling continues until the service interface
						// appears.
						mHandler.postDelayed(this, 50);
					}
				}  
		    }, 50);
		}
		if (mCurrentLocation != null) {
			RequestHelper.setParam("latitude", Double.toString(mCurrentLocation.getLatitude()));
		    RequestHelper.setParam("longitude", Double.toString(mCurrentLocation.getLongitude()));
		}
		
		// init animations
		mListAnimation_r_to_l = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mListAnimation_r_to_l.setDuration(400);
		mListAnimation_l_to_r = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mListAnimation_l_to_r.setDuration(400);
		
		this.customTitle = (CustomTitle) this.findViewById(R.id.title);
		
		this.searchTextView = (EditText)findViewById(R.id.search_text);

		// search btn
		searchButton = (Button) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleSearch();
			}
		});
		
		// search text field
		this.searchField = (EditText) this.findViewById(R.id.search_text);
    // Looks up the same R.id.search_text view as searchTextView. It returns true for every editor
    // action, so all are consumed, but only the search action starts a search.
    this.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          handleSearch();
				}
				return true;
			}
		});

		// list item onClickListener
		this.mStationsList = (ListView) this.findViewById(R.id.stations_list);
		this.mStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "open audio stream" entry is recognised by its localized title, compared
				// ignoring case. Instead of running it, the click focuses the search field,
				// selects its text and opens the keyboard so a stream address can be typed.
				Command command = mStationsAdapter.getCommand(position);
				// check: is 'Open audio stream' command
				if (command instanceof SimpleCommand && 
						command.getTitle().equalsIgnoreCase(getString(R.string.text_open_audio_stream))) {
					searchTextView.requestFocus();
					searchTextView.selectAll();
					if(mInputMethodManager != null)mInputMethodManager.showSoftInput(searchTextView, 0);
				} else {
					Vibrator.Vibrate(BrowseStationsActivity.this);
					// set current location
					Location mCurrentLocation = null;
					try {
						mCurrentLocation = BrowseStationsActivity.this.mServiceInterface.getCurrentLocation();
						Log.d("BrowseStationsActivity : Location", mCurrentLocation == null?"NULL":String.format("Latitude = %f; Longitude = %f", mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
						if (mCurrentLocation != null) {
							RequestHelper.setParam("latitude", Double.toString(mCurrentLocation.getLatitude()));
						    RequestHelper.setParam("longitude", Double.toString(mCurrentLocation.getLongitude()));
						}
					} catch (RemoteException rexc) {
						rexc.printStackTrace();
					}
					
					// special treatment for Bogus Commands
					if (!(command instanceof BogusCommand && ((BogusCommand) command).getUrl() == null)) {
						// special treatment for OutlineCommand
						if (command instanceof OutlineCommand && ((OutlineCommand) command).getUrl() == null) {
							// The empty level is pushed like a real result, so back returns to the
							// list it came from.
							mStationsAdapter = new CommandAdapter(command.getTitle(), BrowseStationsActivity.this, new ArrayList<Command>());
							// set the adapter
							mStationsList.setAdapter(mStationsAdapter);
							// set adapter for current mode
							ViewHelper.pushAdapter(mode, mStationsAdapter);
							// update the title
							customTitle.setTitle(mStationsAdapter.getTitle());
							mStationsList.invalidate();
							// show message dialog
							ShowWarningDialog(getString(R.string.dlg_search_no_res_title), getString(R.string.dlg_search_no_res_text));
						} else if(!command.isSupported()) {
							ShowWarningDialog(null, getString(R.string.message_not_supported));
						}
						else if(VersionConfig.IS_FREE_VERSION && !VersionConfig.IS_CONNECTED_TO_KIT && command.isAudio() && command.isPaid()) {
							ShowWarningDialog(null, getString(R.string.message_free_version_limitation));
						}
						else {
							command.execute(BrowseStationsActivity.this, BrowseStationsActivity.this);
						}
					}
				}
			}
		});
		
		// setup 'Tune Screen' button
		findViewById(R.id.tune_screen_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Vibrator.Vibrate(BrowseStationsActivity.this);
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// Null on first creation but already set when called from onConfigurationChanged, so
		// rotation keeps the current level. ViewHelper.getAdapter(mode) supplies an adapter stored
		// for this mode, if there is one.
		if (this.mStationsAdapter == null) {
			this.mStationsAdapter = ViewHelper.getAdapter(this.mode);
			if (mStationsAdapter != null) {
				mStationsList.setAdapter(this.mStationsAdapter);
				String currentTitle = this.mStationsAdapter.getTitle();
				this.customTitle.setTitle(currentTitle);
				
				// In browse mode, text after the first colon of a restored title is put back in
				// the search field; "Search:jazz" gives "jazz". A colon at index 0 is ignored.
				int idx = currentTitle != null ? currentTitle.indexOf(":") : -1;
				if (this.mode == MODE_BROWSE && idx > 0) {
					// get search term
					this.searchTextView.setText(currentTitle.substring(idx + 1));
				}
			} else {
				// create new adapter using current mode
				List<Command> initialCommands = new ArrayList<Command>();
				
				// Root browse list, in order: three fixed directory entries, a free-stations entry
				// restricted to MP3 and WMA in the free version, the open-stream entry, and the
				// full directory browse.
				if (this.mode == MODE_BROWSE) {
					lastSearchWasInfo = false;
					
					initialCommands.add(new GenreQueryCommand(1, "Addicted To Radio", VersionConfig.LOCK_FOR_FREE_VERSION));
					initialCommands.add(new PartnerCommand("AccuRadio", "http://old.accuradio.com/shoutcast/accuradio.opml", VersionConfig.LOCK_FOR_FREE_VERSION, 2));
					initialCommands.add(new GenreQueryCommand(3, "Citadel", VersionConfig.LOCK_FOR_FREE_VERSION));
					
					if (VersionConfig.IS_FREE_VERSION) {
						FormatType[] formats = new FormatType[2];
						formats[0] = FormatType.MP3;
						formats[1] = FormatType.WMA;
						initialCommands.add(new BrowseCommand(this.getString(R.string.text_free_stations), RequestHelper.generateFreeRequest(formats)));
					}
					
					initialCommands.add(new SimpleCommand(this.getString(R.string.text_open_audio_stream), false));
					String request = RequestHelper.generateBrowseRequest(this.uid);
					initialCommands.add(new BrowseCommand(this.getString(R.string.text_radiotime_directory), request, VersionConfig.IS_FREE_VERSION));
					
					this.mStationsAdapter = new CommandAdapter(this.getString(R.string.browse_stations), this, initialCommands);
					ViewHelper.pushAdapter(this.mode, this.mStationsAdapter);
				} else if (this.mode == MODE_INFO) {
					lastSearchWasInfo = true;
					
					if (StringUtils.isNotBlank(this.id)) {
						// Without a RadioInfo the rows are built as requests from uid and id. With
						// one, "now playing" is answered locally by overriding execute: station
						// name first, then composition info when present, returned as a
						// BogusCommandResult with no request sent.
						if (this.info == null) {
							initialCommands.add(new BogusCommand(this.getString(R.string.text_now_playing), 
									RequestHelper.generateDescribeRequest(uid, id, true)));
							initialCommands.add(new BrowseCommand(this.getString(R.string.text_you_may_like), 
									RequestHelper.generateBrowseRequest(uid, id), VersionConfig.IS_FREE_VERSION));
							initialCommands.add(new BrowseCommand(this.getString(R.string.text_report_problem), 
									RequestHelper.generateReportRequest(uid, id, true)));
						} else {
							initialCommands.add(new BrowseCommand(this.getString(R.string.text_now_playing), null) {
								@Override
								public Command.CommandResult execute(Context context) {
									List<Outline> result = new ArrayList<Outline>();
									if (info.getStationInfo() != null) {
										result.add(new TextOutline(info.getAudioStream().getStationName()));
										
										if (info.getCompositionInfo() != null) {
											result.add(new TextOutline(info.getCompositionInfo()));
										}
									}
									return new BogusCommandResult(result, getString(R.string.text_now_playing), this.isPaid());
								}
							});
						}
						
						this.mStationsAdapter = new CommandAdapter(this.getString(R.string.info_screen), this, initialCommands);
						ViewHelper.pushAdapter(this.mode, this.mStationsAdapter);
					}
				}
			}
		}
		
		// The freshly built adapters above are pushed to ViewHelper but not yet set on the list;
		// this covers them.
		if (this.mStationsList.getAdapter() == null) {
			this.mStationsList.setAdapter(this.mStationsAdapter);			
		}
		
		this.mStationsList.invalidate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The list scroll state, title and search text are captured before setContentView replaces
		// the views, then restored after initControls rebinds them to the adapter that was kept.
		Parcelable listState = this.mStationsList.onSaveInstanceState();
		String titleText = this.customTitle.getTitleText();
		String searchText = this.searchTextView.getText().toString();
		
		super.onConfigurationChanged(newConfig);
		this.setContentView(R.layout.browse_stations_screen);
		
		this.initControls();
		
		this.customTitle.setTitle(titleText);
		this.mStationsList.onRestoreInstanceState(listState);
		this.searchTextView.setText(searchText);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Posted so focus is requested after onResume returns.
	    mHandler.post(new Runnable() {  
			public void run() {
				mStationsList.requestFocus();  
			}  
	    });
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here closes the dialog window before the activity is destroyed.
		dialog.dismiss();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When ViewHelper.popAdapter returns null there is no level to go back to, and the key
			// falls through to the default handling.
			final CommandAdapter adapter = ViewHelper.popAdapter(this.mode);
			if (adapter != null) {
				mStationsList.startAnimation(mListAnimation_l_to_r);
				// The adapter is swapped only after the slide-out animation's duration, so the old
				// list animates off before the previous one appears.
				mHandler.postDelayed(new Runnable() {  
					public void run() {
						mStationsAdapter = adapter;
				    			mStationsList.setAdapter(adapter);
				    			customTitle.setTitle(mStationsAdapter.getTitle());
				    			mStationsList.invalidate();
					}  
				}, mListAnimation_l_to_r.getDuration());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onExecuteStarted() {
		// Command callbacks are posted to mHandler so the dialog and list change on the handler's
		// thread, whatever thread the command calls back on.
		mHandler.post(new Runnable() {
			public void run() {
				dialog.show();	
			}
		});
	}

	@Override
	public void onExecuteCompleted(final Command.CommandResult commandResult) {
		mHandler.post(new Runnable() {
			public void run() {
				// The result is processed before the dialog is hidden; an AUDIO result finishes
				// the activity here.
				processCommandResult(commandResult);
				dialog.hide();
			}
		});
	}

	@Override
	public void onError(Exception exc) {
		mHandler.post(new Runnable() {
			public void run() {
				dialog.hide();
				ShowWarningDialog(getString(R.string.dlg_connection_error_title), 
						getString(R.string.dlg_connection_error_message));
			}
		});

		// Printed right away on the calling thread, before the posted dialog appears.
		exc.printStackTrace();
	}
	
	/**
	 * BROWSE and BOGUS results are filtered and flattened into commands by
	 * ViewHelper.toFlatStructure, then shown as a new pushed level; they differ only in the
	 * boolean flag passed. AUDIO returns the station to the caller, and other types are ignored.
	 */
	private void processCommandResult(Command.CommandResult commandResult) {
		switch (commandResult.getType()) {
			case Command.CommandResult.BROWSE:
				mStationsList.startAnimation(mListAnimation_r_to_l);
				
				BrowseCommandResult browseResult = (BrowseCommandResult) commandResult;
				List<Command> flatBrowseCommandList = ViewHelper.toFlatStructure(uid, browseResult.getOutlines(), reliabilityFilter, bitrateFilter, false, browseResult.isPaid());
				// A result that flattens to a single inactive row, such as a search that yields
				// one text line, gets the no-results warning outside info mode; the list is still
				// shown.
				if(flatBrowseCommandList.size() == 1 && !lastSearchWasInfo && !flatBrowseCommandList.get(0).isActive())
				  ShowWarningDialog(getString(R.string.dlg_search_no_res_title), getString(R.string.dlg_search_no_res_text));
				mStationsAdapter = new CommandAdapter(browseResult.getTitle(), BrowseStationsActivity.this, flatBrowseCommandList);
				// set the adapter
				mStationsList.setAdapter(mStationsAdapter);
				// set adapter for current mode
				ViewHelper.pushAdapter(mode, mStationsAdapter);
				// update the title
				customTitle.setTitle(browseResult.getTitle());
				mStationsList.invalidate();
				ViewHelper.sout("BrowseStationsActivity.onItemClick - BROWSE");
				break;
			case Command.CommandResult.BOGUS:
				mStationsList.startAnimation(mListAnimation_r_to_l);
				
				BogusCommandResult bogusResult = (BogusCommandResult) commandResult;
				List<Command> flatBogusCommandList = ViewHelper.toFlatStructure(uid, bogusResult.getOutlines(), reliabilityFilter, bitrateFilter, true, bogusResult.isPaid());
				mStationsAdapter = new CommandAdapter(bogusResult.getTitle(), BrowseStationsActivity.this, flatBogusCommandList);
				// set the adapter
				mStationsList.setAdapter(mStationsAdapter);
				// set adapter for current mode
				ViewHelper.pushAdapter(mode, mStationsAdapter);
				// update the title
				customTitle.setTitle(bogusResult.getTitle());
				mStationsList.invalidate();
				ViewHelper.sout("BrowseStationsActivity.onItemClick - BOGUS");
				break;
			case Command.CommandResult.AUDIO:
				AudioCommandResult audioResult = (AudioCommandResult) commandResult;
				ViewHelper.sout("BrowseStationsActivity.onItemClick - AUDIO\n " + audioResult.getRadioInfo().getAudioStream());
				// RadioInfo is passed as a Serializable extra, the same way onCreate reads INFO
				// with getSerializableExtra.
				setResult(RESULT_OK, getIntent().putExtra(BrowseStationsActivity.SELECTED_STATION_INFO, (Serializable) audioResult.getRadioInfo()));
				finish();
				break;
			default:
				break;
		}
	}
	
    /**
     * Dismisses a warning that is still showing, so this method leaves at most one open. A null
     * title falls back to the app name, and the OK button only closes the dialog.
     */
    private void ShowWarningDialog(String title,String message)
    {
    	if(warningDlg != null && warningDlg.isShowing()) warningDlg.dismiss();
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if(title != null)
    	  builder.setTitle(title);
    	else
    		builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        warningDlg = builder.show();
    }
}
