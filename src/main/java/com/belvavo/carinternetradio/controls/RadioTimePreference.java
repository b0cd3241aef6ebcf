/*
 * Implements a settings-dialog entry for signing in to an account and importing its presets into
 * free favorite slots. The sign-in button or the password field's editor action starts one
 * background thread. That thread fetches presets for the typed username, adds them through
 * StationRecordsManager, logs an analytics event and shows a summary dialog; on success it records
 * the username and password that worked. A 50 ms loop on mHandler compares the fields with those
 * recorded values and enables the dialog's positive button only while they match, ignoring case.
 * Closing with the positive button while they match stores the key as true, together with both
 * field values, in shared preferences.
 */
package com.belvavo.carinternetradio.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvavo.carinternetradio.analytics.FlurryAgentHelper;
import com.belvavo.carinternetradio.storage.StationRecord;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.util.OPMLUtils;
import com.belvavo.freecir.R;

import java.util.List;

public class RadioTimePreference extends DialogPreference {

	/**
	 * Carries the verification flag and the recorded credentials across instance-state saves. The
	 * parcel constructor must read the fields in the order writeToParcel writes them: the flag as
	 * an int 1 or 0, then the username, then the password.
	 */
	private static class SavedState extends Preference.BaseSavedState{
		
		public final boolean isValuesOk;
		public final String signedIN_username;
		public final String signedIN_pwd;

		public SavedState(Parcelable superState, boolean isValuesOk, String username, String pwd) {
			super(superState);
			this.isValuesOk = isValuesOk;
			this.signedIN_username = username;
			this.signedIN_pwd = pwd;
		}
		
		public SavedState(Parcel source){
			super(source);
			isValuesOk = (source.readInt() == 1);
			signedIN_username = source.readString();
			signedIN_pwd = source.readString();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags){
			super.writeToParcel(dest, flags);
			dest.writeInt(isValuesOk ? 1 : 0);
			dest.writeString(signedIN_username);
			dest.writeString(signedIN_pwd);
		}
	}
	
	/**
	 * Shared between the background sign-in thread, which sets it, and the polling loop on
	 * mHandler, which recomputes it every 50 ms.
	 */
	private boolean isValuesOk = false;
	/**
	 * Set when the dialog closes or the activity is destroyed, which ends both repeating
	 * runnables; cleared again whenever a new dialog view is created.
	 */
	private boolean isDestroyed = false;
	/**
	 * Created with the no-argument constructor, so every post runs on the looper of the thread
	 * that builds the preference.
	 */
	private Handler mHandler = new Handler();
	private Toast mToastMsg = null;
	private EditText mUsernameET;
	private EditText mPasswordET;
	private Button mSignInBtn;
	/**
	 * Non-null while a sign-in runs; performSignIn starts nothing new until the thread's finally
	 * block sets it back to null.
	 */
	private Thread mRadioTimeConnectThread = null;
	private String signedIN_username;
	private String signedIN_pwd;
	private AlertDialog mImportedDlg = null;
	
	/**
	 * Applies isValuesOk to the dialog's positive button. Before the dialog window exists, it
	 * re-posts itself every 100 ms until the window appears or isDestroyed is set.
	 */
	Runnable mRefreshPositiveBtnRunnable = new Runnable() {
		public void run() {
			if(!isDestroyed)
			{
				if(getDialog() != null && getDialog().getWindow() != null) {
					View positiveButton = getDialog().getWindow().findViewById(android.R.id.button1);
					positiveButton.setEnabled(isValuesOk);
				}
				else {
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};
	
	public RadioTimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RadioTimePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		// Sets the dialog content layout, from which onCreateDialogView looks up the fields and
		// buttons.
		super.setDialogLayoutResource(R.layout.radiotime_account_preference);
	}
	
	protected Parcelable onSaveInstanceState(){

		Parcelable superState = super.onSaveInstanceState();

		return new SavedState(superState, isValuesOk, signedIN_username, signedIN_pwd);
	}
	
	protected void onRestoreInstanceState(Parcelable state){
		// State of any other type goes to the superclass, and any exception the superclass throws
		// is ignored.
		if(state == null || !(state instanceof SavedState)){
			try{super.onRestoreInstanceState(state);}catch(Exception e){};
			return;
		}

		SavedState prefState = (SavedState)state;
		super.onRestoreInstanceState(prefState.getSuperState());

		isValuesOk = prefState.isValuesOk;
		signedIN_username = prefState.signedIN_username;
		signedIN_pwd = prefState.signedIN_pwd;
	}
	
	protected View onCreateDialogView(){
		// Each new dialog view starts unverified with no recorded credentials, so the positive
		// button stays disabled until a sign-in succeeds.
		isValuesOk = false;
		isDestroyed = false;
		signedIN_username = null;
		signedIN_pwd = null;
		
		View v = super.onCreateDialogView();
		
		View control = v.findViewById(R.id.radiotime_signup);
		
		control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) v.setBackgroundColor(Color.parseColor("#FF8C00"));
				else v.setBackgroundColor(Color.parseColor("#00000000"));
			}
		});
		
		// Returning false leaves the event unconsumed, so the click listener below still receives
		// it after the highlight changes.
		control.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: v.setBackgroundColor(Color.parseColor("#FF8C00")); break;
					case MotionEvent.ACTION_UP: 
					case MotionEvent.ACTION_CANCEL: v.setBackgroundColor(Color.parseColor("#00000000")); break;
				}
				return false;
			}
		});
		
		control.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the address from a string resource with ACTION_VIEW.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.radiotime_signup_link))));
			}
		});
		
		mUsernameET = (EditText) v.findViewById(R.id.radiotime_username);
		mPasswordET = (EditText) v.findViewById(R.id.radiotime_password);
		mPasswordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Any editor action on the password field, including Done, starts a sign-in; returning
		// false leaves the default handling in place.
		mPasswordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				performSignIn();
				return false;
			}
		});
		
		mSignInBtn = (Button)v.findViewById(R.id.radiotime_signin);
		mSignInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				performSignIn();
			}
		});
		
		// Polling loop: every 50 ms it compares both fields with the recorded credentials, sets
		// isValuesOk and posts the button refresh. Editing either field after a sign-in therefore
		// disables the positive button again. The loop stops once isDestroyed is set.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isDestroyed) {
					if(signedIN_pwd != null && signedIN_pwd.equalsIgnoreCase(mPasswordET.getText().toString()) && 
						signedIN_username != null && signedIN_username.equalsIgnoreCase(mUsernameET.getText().toString()))
					{
						isValuesOk = true;
						mHandler.post(mRefreshPositiveBtnRunnable);
					}else
					{
						isValuesOk = false;
						mHandler.post(mRefreshPositiveBtnRunnable);
					}
					
					mHandler.postDelayed(this, 50);
				}
			}
		}, 50);
		
		return v;
	}
	
	private void performSignIn()
	{
		// A second tap while a sign-in runs does nothing, and the button stays disabled until the
		// thread finishes.
		if(mRadioTimeConnectThread == null) {
			mSignInBtn.setEnabled(false);
			mRadioTimeConnectThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Only the username text is passed to the fetch; an exception here goes to
						// the outer catch and counts as a failed sign-in.
						final List<StationRecord> records = OPMLUtils.getGeneralPresets(mUsernameET.getText().toString());
						int importedCount = 0;
						// These short sleeps are points where an interrupt from onActivityDestroy
						// ends the thread; the finally block still runs after those returns.
						try { Thread.sleep(5); } catch (InterruptedException e) { return; }
						for(StationRecord favorite : records) {
							try { Thread.sleep(5); } catch (InterruptedException e) { return; }
							try {
								// Only records that addFavoriteToFreeSlot accepts are counted, and
								// the first exception stops the import while keeping whatever was
								// already added.
								if(StationRecordsManager.getInstance().addFavoriteToFreeSlot(favorite))
									importedCount++;
							} catch (Exception e) {
								e.printStackTrace();
								break;
							}
						}
						
						FlurryAgentHelper.eventOccurs(FlurryAgentHelper.EventType.RadioTimeSync);
						
						isValuesOk = true;
						signedIN_username = mUsernameET.getText().toString();
						signedIN_pwd = mPasswordET.getText().toString();
						// Example: if 10 presets are fetched and 7 are added, the dialog shows 7
						// and 10, in that order of format arguments.
						final int finalImportedCount = importedCount;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showImportDlg(records.size(), finalImportedCount);
							}
						});
					}
					catch(Exception e)
					{
						e.printStackTrace();
						try { Thread.sleep(5); } catch (InterruptedException e1) { return; }
						isValuesOk = false;
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A single toast is created lazily and reused; it is cancelled
								// before each show so that a repeated failure displays it again.
								if(mToastMsg == null)
									mToastMsg = Toast.makeText(getContext(), getContext().getString(R.string.radiotime_invalid_account_info), Toast.LENGTH_SHORT);
								mToastMsg.cancel();
								mToastMsg.show();
							}
						});
						
					}finally {
						// Runs on success, failure and interrupt alike. It clears the thread
						// reference so a sign-in can run again, refreshes the positive button and
						// re-enables the sign-in button on mHandler's thread.
						mRadioTimeConnectThread = null;
						mHandler.post(mRefreshPositiveBtnRunnable);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mSignInBtn.setEnabled(true);
							}
						});
					}
				}
			}, "Radio Time SignIn Thread");
			mRadioTimeConnectThread.setPriority(Thread.MAX_PRIORITY);
			mRadioTimeConnectThread.start();
		}
	}
	
	private void showImportDlg(int totalCount, int importedCount) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.radiotime_import_header);
		builder.setMessage(String.format(getContext().getString(R.string.radiotime_imported_message), importedCount, totalCount));
		builder.setPositiveButton(R.string.ok, null);
		// Kept so that onActivityDestroy can dismiss it.
		mImportedDlg = builder.show();
	}
	
	private void setValuesFromPrefs()
	{
		String value = getSharedPreferences().getString(getContext().getString(R.string.pref_radio_time_account_username), null);
		// The fields are null until a dialog view has been created, hence the checks; a missing
		// stored value leaves its field unchanged.
		if(value != null && mUsernameET != null) {mUsernameET.setText(value); }
		value = getSharedPreferences().getString(getContext().getString(R.string.pref_radio_time_account_password), null);
		if(value != null && mPasswordET != null) {mPasswordET.setText(value); }
	}
	
	@Override
	protected void onClick() {
		super.onClick();
		// Runs after super.onClick, which shows the dialog and so has already created the fields
		// before they are filled.
		setValuesFromPrefs();
	}
	
	@Override
	public void onActivityDestroy() {
		isDestroyed = true;
		// Interrupting the sign-in thread makes its next sleep return early.
		if(mRadioTimeConnectThread != null) mRadioTimeConnectThread.interrupt();
		if(mImportedDlg != null) mImportedDlg.dismiss();
		super.onActivityDestroy();
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Ends the polling loops started for this dialog.
		isDestroyed = true;
		if(mToastMsg != null) mToastMsg.cancel();
		// Only a positive close with verified values persists anything. In that case the key is
		// stored as true along with the current field texts, and commit writes them synchronously.
		if(positiveResult && isValuesOk) {
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean(getKey(), true)
				.putString(getContext().getString(R.string.pref_radio_time_account_username), mUsernameET.getText().toString())
				.putString(getContext().getString(R.string.pref_radio_time_account_password), mPasswordET.getText().toString());
			editor.commit();
		}
	}
}
