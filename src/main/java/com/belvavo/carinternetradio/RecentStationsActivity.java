/*
 * Lists the recently played stations held by the StationRecordsManager singleton and lets the user
 * pick one, returning the choice to the caller as an extra on the activity's intent. The adapter
 * reads the singleton's recent list on every call, so redrawing rows is enough to show changes. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, triggers that redraw
 * when the service reports a changed station list. Configuration changes rebuild the layout in
 * place and keep the list's scroll state.
 */
package com.belvavo.carinternetradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.storage.StationRecord;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.StationRecordsManager.OnListChangedListener;
import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.freecir.R;

import java.io.Serializable;
import java.util.Vector;

public class RecentStationsActivity extends BaseActivity {

	Handler mHandler = new Handler();
	ListView mStationsList = null;
	StationsAdapter mStationsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.recent_stations_screen);
		initControls();

		// The default result, so leaving with Back reports RESULT_CANCELED; the list and button
		// handlers replace it.
		setResult(RESULT_CANCELED);

		registerReceiver(mServiceMsgsReceiver, new IntentFilter("com.belvavo.carinternetradio.radioservice.BROADCAST"));

		return;
	}

	private void initControls() {

		mStationsList = (ListView)findViewById(R.id.stations_list);
		mStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				StationRecord stn_record = mStationsAdapter.getItem(position);
				if (stn_record != null) {
					Vibrator.Vibrate(RecentStationsActivity.this);
					// Plain stations return their id, partner records return a serialized
					// PartnerRadioInfo, and other link-URL records return their URL, each under
					// its own extra key.
					if (! stn_record.isLinkUrl()	&& ! (stn_record instanceof PartnerStationRecord)
					) {
						setResult(RESULT_OK, getIntent().putExtra("SELECTED_STATION_RADIOTIMEGUID_ID", stn_record.getRadiotimeGuidId()));
					}
					else {
						if (stn_record instanceof PartnerStationRecord) {
							setResult(RESULT_OK, getIntent().putExtra("TUNED_TO_PARTNER", (Serializable)new PartnerRadioInfo("", (PartnerStationRecord)stn_record)));
						}
						else {
						    setResult(RESULT_OK, getIntent().putExtra("ENTERED_RADIO_URL", stn_record.getUrl()));
						}
					}
					finish();
				}
				return;
			}
		});

		View.OnClickListener click_listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(RecentStationsActivity.this);
				// Returns RESULT_OK with no station extra.
				setResult(RESULT_OK);
				finish();
			}
		};
		View btn = findViewById(R.id.tune_screen_btn);
		btn.setOnClickListener(click_listener);

		return;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Posting defers the focus request until the current main-loop message finishes, so the
		// list takes focus once the resumed screen is in place.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mStationsList.requestFocus();
			}
		});

		// The adapter is made once and kept; it holds no station data, so reusing it across
		// resumes still shows the current list.
		if (mStationsAdapter == null) {
			mStationsAdapter = new StationsAdapter();
		}
		if (mStationsList.getAdapter() == null) {
			mStationsList.setAdapter(mStationsAdapter);
		}

		mStationsList.invalidate();

		return;
	}

	@Override
	public void onConfigurationChanged(Configuration new_config) {
		// The list's scroll and selection state is saved before the layout is replaced, then
		// restored onto the new ListView after the same adapter is attached.
		Parcelable list_state = mStationsList.onSaveInstanceState();
		super.onConfigurationChanged(new_config);
		setContentView(R.layout.recent_stations_screen);
		// setContentView created new views, so initControls finds them and wires their listeners
		// again.
		initControls();
		if (mStationsList.getAdapter() == null) {
			mStationsList.setAdapter(mStationsAdapter);
		}
		mStationsList.onRestoreInstanceState(list_state);
		mStationsList.invalidate();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mServiceMsgsReceiver);
		super.onDestroy();
	}

	/**
	 * Adapter over the singleton's recent-station list, read fresh on each call; every row uses
	 * one view type and ids are plain positions, so they are not stable.
	 */
	private class StationsAdapter implements ListAdapter {

		private Vector<DataSetObserver> mDataSetObserverList = new Vector<DataSetObserver>();

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return StationRecordsManager.getInstance().getRecentStationsRecords().size();
		}

		@Override
		public StationRecord getItem(int position) {
			return StationRecordsManager.getInstance().getRecentStationsRecords().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {

			if (view == null) {
				// Rows are inflated only when no recycled view is offered; recycled views get
				// every text and visibility set again below.
				view = getLayoutInflater().inflate(R.layout.audio_view, null);
			}

			final StationRecord stn_record = StationRecordsManager.getInstance().getRecentStationsRecords().get(position);

			TextView txt_view = (TextView)view.findViewById(R.id.station_text);
			txt_view.setText(stn_record.getStationName());

			txt_view = (TextView)view.findViewById(R.id.bitrate_text);
			// A bitrate of zero or less shows as empty text, and the field is hidden just below.
			txt_view.setText(String.valueOf((stn_record.getBitrate() > 0)? stn_record.getBitrate(): ""));

			txt_view = (TextView)view.findViewById(R.id.track_text);
			txt_view.setText(stn_record.getLastComposition());

			if (stn_record.getBitrate() < 1) {
				view.findViewById(R.id.bitrate_text).setVisibility(View.INVISIBLE);
			} else {
				view.findViewById(R.id.bitrate_text).setVisibility(View.VISIBLE);
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return (StationRecordsManager.getInstance().getRecentStationsRecords().size() == 0);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObserverList.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// indexOf gives -1 for an observer that was never registered, and then nothing is
			// removed.
			int data_set_index = mDataSetObserverList.indexOf(observer);
			if (data_set_index >= 0 && data_set_index < mDataSetObserverList .size()) {
				mDataSetObserverList.remove(data_set_index);
			}
			return;
		}

	} // class StationsAdapter

	BroadcastReceiver mServiceMsgsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String msg_head_key = intent.getStringExtra("key");
			String msg_body_key = intent.getStringExtra("message");
			if ("radio".equalsIgnoreCase(msg_head_key)
				&& "STATIONS_LIST_CHANGED".equalsIgnoreCase(msg_body_key)
			) {
				// The extra holds the changed list type as decimal text; only the all-stations and
				// recent types redraw this list.
				int list_type = Integer.parseInt(intent.getStringExtra("additional_info"));
				if (list_type == OnListChangedListener.LIST_TYPE_ALL
					|| list_type == OnListChangedListener.LIST_TYPE_RECENT
				) {
					// invalidateViews rebuilds the visible rows, which calls getView and so
					// re-reads the singleton's list.
					mStationsList.invalidateViews();
				}
			}

			return;
		}
	};
}
