/*
 * Opens settings from the tuner's menu and checks the list summaries, the support and mail
 * intents, the RadioTime sign-in import and the sleep timer. A preference is found in the
 * ListView's adapter by its key and clicked, and the main looper is then idled so that the dialog
 * or intent the click triggers exists before the checks. Sign-in answers on another thread and the
 * timer runs on delayed messages, so they are awaited through waitFor or by moving the looper's
 * clock.
 */
package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TimePicker;
import android.view.View;

import java.time.Duration;

import com.belvavo.freecir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings as the tuner's menu opens them (request 1004). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest extends ScreenTest {

	private static PreferencesActivity open(StartScreenActivity tuner) {
		tuner.findViewById(R.id.menuBtnSettings).performClick();
		return opened(tuner, PreferencesActivity.class);
	}

	/**
	 * Clicks every adapter item that is a Preference with this key. If none matches, nothing is
	 * clicked, and findPreference's result is still returned.
	 */
	private static Preference tap(PreferencesActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Preference && key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		return settings.findPreference(key);
	}

	@Test
	public void listPreferencesShowTheirValuesAsSummaries() {
		PreferencesActivity settings = open(tuner());
		assertEquals("Current value: Off", settings.findPreference(app.getString(R.string.pref_reliability_filter_key)).getSummary());
		assertEquals("Current value: No limit", settings.findPreference(app.getString(R.string.pref_max_bitrate_filter_key)).getSummary());
		// ScreenTest stored a buffer of "2" at setup; choosing item 2 must change the summary to
		// 20 seconds.
		Preference buffer = tap(settings, app.getString(R.string.pref_buffer_time_key));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Current value: 20 seconds", buffer.getSummary());
	}

	@Test
	public void supportPageAndEmailHelpOpenTheirIntents() {
		PreferencesActivity settings = open(tuner());
		tap(settings, app.getString(R.string.pref_application_support_page_key));
		// Each getNextStartedActivity takes the intent off the queue, so the next call returns the
		// mail intent from the second tap.
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(app.getString(R.string.support_page_link), page.getDataString());
		tap(settings, app.getString(R.string.pref_email_help_key));
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.support_request_recipient), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	private static void signIn(Dialog account, String user) {
		((EditText) account.findViewById(R.id.radiotime_username)).setText(user);
		account.findViewById(R.id.radiotime_signin).performClick();
		// The sign-in button is disabled while the request runs, so its return to enabled marks
		// the answer.
		waitFor(() -> account.findViewById(R.id.radiotime_signin).isEnabled());
	}

	@Test
	public void radioTimeAccountImportsPresetsIntoFreeSlots() throws Exception {
		// Slot 2 is filled first; the three imported presets must land in the free slots 1, 3 and
		// 4 around it.
		favorites.addFavorite("s1006", "Game Day Radio", 64, "", 0, 2);
		// The key is given as a literal here, not as a string resource.
		tap(open(tuner()), "pref_radio_time_account_key");
		Dialog account = ShadowDialog.getLatestDialog();
		signIn(account, "driver");
		assertEquals(String.format(app.getString(R.string.radiotime_imported_message), 3, 3),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Lake FM", favorites.getFavoriteRecord(1).getStationName());
		assertEquals("Game Day Radio", favorites.getFavoriteRecord(2).getStationName());
		assertEquals("City Talk", favorites.getFavoriteRecord(3).getStationName());
		assertEquals("Test Jazz", favorites.getFavoriteRecord(4).getStationName());

		// The same dialog is reused; an unknown user gives the invalid-account toast instead of an
		// import.
		signIn(account, "nobody");
		assertEquals(app.getString(R.string.radiotime_invalid_account_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
		StartScreenActivity tuner = tuner();
		radio.startRadioPlayback("s1001", null, true);
		waitForPlaying("s1001");
		PreferencesActivity settings = open(tuner);
		tap(settings, app.getString(R.string.pref_sleep_timer_key));
		AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) timer.findViewById(R.id.time_picker)).setCurrentMinute(1);
		// Confirms a one-minute timer; the tune button then takes settings back to the tuner,
		// which must show the sleep button.
		timer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.tune_screen_btn).performClick();
		returned(tuner, settings);
		assertEquals(View.VISIBLE, tuner.findViewById(R.id.sleep_btn).getVisibility());

		// Moves the looper's clock forward. At 59 seconds the service must not yet be in state 6;
		// one more second must put it there and hide the sleep button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertNotEquals(6, radio.getCurrentState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(6, radio.getCurrentState());
		assertEquals(View.GONE, tuner.findViewById(R.id.sleep_btn).getVisibility());
	}
}
