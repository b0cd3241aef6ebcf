/*
 * Inflates the tuner screen and the tag screen inside a Robolectric activity, then checks that the
 * frequency control hands back the text it was given, that the five preset buttons read 1 to 5,
 * that the tag texts are visible and that the beep resource opens as a file descriptor.
 */
package com.belvavo.carinternetradio.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belvavo.freecir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tuner layout, compiled by aapt, inflates under R.java's ids with the custom views reading
 * their attributes by index; the beep opens as an uncompressed file descriptor, as SoundPool needs.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutResourcesTest {

	@Test
	public void tunerLayoutInflatesWithItsControlsAndThePresetNumbers() {
		// setup() runs the activity through its lifecycle, so its resources and theme are ready
		// before the inflater uses it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View screen = LayoutInflater.from(activity).inflate(R.layout.start_main_screen, null);

		FrequencyControl tune = (FrequencyControl)screen.findViewById(R.id.tune_area);
		tune.setTextData("12-34");
		assertEquals("12-34", tune.getTextData());
		assertEquals(View.VISIBLE, tune.findViewById(R.id.frequency_text).getVisibility());
		for (int i = 1; i <= 5; i++) {
			// The preset ids are looked up by name, so each of favorite_station_1 to
			// favorite_station_5 is found in the loop.
			int id = activity.getResources().getIdentifier("favorite_station_" + i, "id", activity.getPackageName());
			assertEquals(String.valueOf(i), ((FavoriteButton)screen.findViewById(id)).getText().toString());
		}
		// The cast is itself part of the check, because a view of another class would throw
		// ClassCastException here.
		assertNotNull((InfinityLineControl)screen.findViewById(R.id.artist_name));

		View tags = LayoutInflater.from(activity).inflate(R.layout.tag_screen, null);
		assertEquals(View.VISIBLE, tags.findViewById(R.id.left_text).getVisibility());
		assertEquals(View.VISIBLE, tags.findViewById(R.id.right_text).getVisibility());

		assertNotNull(activity.getResources().openRawResourceFd(R.raw.beep));
	}
}
