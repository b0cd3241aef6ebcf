/*
 * Preference that shows a 24-hour TimePicker in a dialog and, when the dialog closes, writes the
 * chosen duration in milliseconds under its own key, plus a flag under the sleep-timer-set key.
 * The picker always opens at 00:00. Its hour and minute survive a state save and restore through
 * the nested SavedState parcel, but only while the dialog view exists.
 */
package com.belvavo.carinternetradio.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.belvavo.freecir.R;

public class TimePreference extends DialogPreference {

	/**
	 * Null until onCreateDialogView runs, which is why the save and restore hooks check it.
	 */
	TimePicker mTimePicker = null;

	public TimePreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		init(ctxt);
	}

	public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs, defStyle);
		init(ctxt);
	}

	public void init(Context ctxt) {
		super.setDialogLayoutResource(R.layout.time_preference);
	}

	@Override
	protected View onCreateDialogView() {
		View v = super.onCreateDialogView();
		mTimePicker = (TimePicker) v.findViewById(R.id.time_picker);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(0);
		mTimePicker.setCurrentMinute(0);
		mTimePicker.setFocusable(false);
		mTimePicker.setClickable(false);
		return v;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// With no dialog view there is no picker value to keep, so only the parent state is
		// returned.
		return (mTimePicker != null) ? new SavedState(superState, mTimePicker.getCurrentHour(),
				mTimePicker.getCurrentMinute()) : superState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// State not produced by this class's onSaveInstanceState goes straight to the parent.
		if (state == null || !(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState timePrefState = (SavedState) state;
		super.onRestoreInstanceState(timePrefState.getSuperState());
		if (mTimePicker != null) {
			mTimePicker.setCurrentHour(timePrefState.mCurrentHour);
			mTimePicker.setCurrentMinute(timePrefState.mCurrentMinute);
			mTimePicker.clearFocus();
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		SharedPreferences.Editor editor = getEditor();
		// For 1 h 30 min: (1*60 + 30)*60*1000 = 5,400,000.
		if (positiveResult) {
			// Stores hours and minutes as milliseconds.
			editor.putLong(getKey(), ((((long)mTimePicker.getCurrentHour())*60 + ((long)mTimePicker.getCurrentMinute()))*60)*1000)
				.putBoolean(getContext().getString(R.string.pref_sleep_timer_setted_key), true);
		} else {
			// Cancelling stores -1 instead of a duration; the set flag is written as true in both
			// branches.
			editor.putLong(getKey(), -1L).putBoolean(getContext().getString(R.string.pref_sleep_timer_setted_key), true);
		}
		editor.commit();
	}

	private static class SavedState extends Preference.BaseSavedState {

		int mCurrentHour = 0;
		int mCurrentMinute = 0;

		/**
		 * Reads in the same order writeToParcel writes: parent state, hour, minute.
		 */
		public SavedState(Parcel source) {
			super(source);
			mCurrentHour = source.readInt();
			mCurrentMinute = source.readInt();
		}

		public SavedState(Parcelable superState, int currentH, int currentM) {
			super(superState);
			mCurrentHour = currentH;
			mCurrentMinute = currentM;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(mCurrentHour);
			dest.writeInt(mCurrentMinute);
		}

	}
}
