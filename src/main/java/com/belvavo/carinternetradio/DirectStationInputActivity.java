package com.belvavo.carinternetradio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.StationInfo;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.carinternetradio.widget.RadioWidgetService;
import com.belvavo.freecir.R;

import java.io.Serializable;

/**
 * Keypad for tuning by number. A station's tune ID is the number of its guide id ("s1001" is
 * 1001, shown as "10-01"); OK looks the station up and returns it, or says the ID is invalid.
 * Started by the widget (WIDGET_KEY), it sends the selection to the widget by broadcast instead.
 */
public class DirectStationInputActivity extends BaseActivity {

	private static final int[] DIGIT_BUTTONS = { R.id.di_button_0, R.id.di_button_1, R.id.di_button_2, R.id.di_button_3, R.id.di_button_4,
		R.id.di_button_5, R.id.di_button_6, R.id.di_button_7, R.id.di_button_8, R.id.di_button_9 };

	private final Handler mHandler = new Handler();
	private final StringBuilder mDigits = new StringBuilder();
	private TextView mInputBox = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_station_input);
		setResult(RESULT_CANCELED);

		mInputBox = (TextView)findViewById(R.id.direct_input_box);
		for (int i = 0; i < DIGIT_BUTTONS.length; i++) {
			final String digit = String.valueOf(i);
			findViewById(DIGIT_BUTTONS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Vibrator.Vibrate(DirectStationInputActivity.this);
					mDigits.append(digit);
					mInputBox.setText(formatTuneID(mDigits.toString()));
				}
			});
		}
		findViewById(R.id.di_button_clear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(DirectStationInputActivity.this);
				mDigits.setLength(0);
				mInputBox.setText("");
			}
		});
		findViewById(R.id.di_button_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(DirectStationInputActivity.this);
				tune(mDigits.toString());
			}
		});
	}

	/**
	 * Looks the station up in the directory off the main thread; only an ID that names a station
	 * is returned.
	 */
	private void tune(String tuneID) {
		if (tuneID.length() == 0) {
			Toast.makeText(this, R.string.invalid_direct_tune_id, Toast.LENGTH_SHORT).show();
			return;
		}
		final String guideId = ObjectType.STATION.getPrefix() + tuneID;
		final String uid = RequestHelper.getUid_defualt();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isStation;
				try {
					new StationInfo(uid, guideId).update(DirectStationInputActivity.this);
					isStation = true;
				} catch (Exception e) {
					isStation = false;
				}
				final boolean found = isStation;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (found)
							stationSelected(uid, guideId);
						else
							Toast.makeText(DirectStationInputActivity.this, R.string.invalid_direct_tune_id, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}, "DirectTuneThread").start();
	}

	private void stationSelected(String uid, String guideId) {
		if (getIntent().getStringExtra(RadioWidgetService.WIDGET_KEY) != null) {
			Intent result = new Intent(RadioWidgetService.WIDGET_ACTIONS);
			result.putExtra(RadioWidgetService.ACTION_KEY, RadioWidgetService.ACTION_STATION_SELECTED_RESULT);
			result.putExtra("SELECTED_STATION_RADIOTIMEGUID_ID", guideId);
			sendBroadcast(result);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("SELECTED_STATION_INFO", (Serializable)new RadioInfo(uid, guideId)));
		}
		finish();
	}

	private static String formatTuneID(String digits) {
		return digits.length() > 2 ? digits.substring(0, 2) + "-" + digits.substring(2) : digits;
	}

	/**
	 * The tune ID as the tuner shows it, e.g. "10-01" for "s1001"; "" for anything that is not a
	 * station with a numeric id.
	 */
	public static String directTuneIDfromGuideID(Context context, String guideId) {
		return formatTuneID(directTuneIDfromGuideIDNoDashes(context, guideId));
	}

	/**
	 * The tune ID as it is typed on the keypad, e.g. "1001" for "s1001".
	 */
	public static String directTuneIDfromGuideIDNoDashes(Context context, String guideId) {
		if (ObjectType.getByGuideId(guideId) != ObjectType.STATION)
			return "";
		String number = guideId.substring(ObjectType.STATION.getPrefix().length());
		return number.matches("[0-9]+") ? number : "";
	}
}
