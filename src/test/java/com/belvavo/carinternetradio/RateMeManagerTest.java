/*
 * Brings up the tuner's rate-me prompt by setting the stored open count to seven before the tuner
 * opens and then tapping the first preset four times. The test first declines and checks that both
 * stored counters drop to 0. The helper then sets seven opens again, so the prompt returns, and
 * accepting it must start a VIEW intent to the rating URL.
 */
package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belvavo.freecir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tuner's rate-me prompt: two of its four targets met (here eight opens and four preset plays). */
@RunWith(RobolectricTestRunner.class)
public class RateMeManagerTest extends ScreenTest {

	private AlertDialog askAfterSevenOpensAndFourPresets() {
		SharedPreferences counts = app.getSharedPreferences("RateMe", 0);
		// Committed before the tuner is built, so the count is already stored when the tuner
		// starts.
		counts.edit().putLong("numOpens", 7).commit();
		StartScreenActivity tuner = tuner();
		for (int i = 0; i < 4; i++)
			tuner.findViewById(R.id.favorite_station_1).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to rate this app?", shadowOf(ask).getMessage());
		return ask;
	}

	@Test
	public void noThanksResetsTheCountsAndYesOpensTheRatingPage() throws Exception {
		// Slot 1 must hold a station for the preset button to play.
		favorites.addFavorite("s1001", "Lake FM", 128, "", 0, 1);
		askAfterSevenOpensAndFourPresets().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences counts = app.getSharedPreferences("RateMe", 0);
		// The -1 default tells a missing key apart from a counter reset to 0.
		assertEquals(0, counts.getLong("numOpens", -1));
		assertEquals(0, counts.getLong("numPresets", -1));

		AlertDialog ask = askAfterSevenOpensAndFourPresets();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The rating intent is read from the application's queue of started activities.
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(app.getString(R.string.rate_app_url), rate.getDataString());
	}
}
