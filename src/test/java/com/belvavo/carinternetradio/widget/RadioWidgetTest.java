/*
 * Places the radio widget through the AppWidgetManager shadow, creates the RadioWidgetService that
 * the provider starts, and reads the inflated widget view. The tests check the station name, the
 * preset colours and the play button's image as the radio binder plays and stops. Every test
 * starts with presets 1 and 3 filled, preset 2 empty and Test Jazz as the recent station, and
 * first waits until the widget shows that name. Clicks run on the view, then the main looper is
 * idled so that work posted by the click runs before the waits poll. The widget service is
 * destroyed after each test.
 */
package com.belvavo.carinternetradio.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.belvavo.carinternetradio.DirectStationInputActivity;
import com.belvavo.carinternetradio.FavoritesActivity;
import com.belvavo.carinternetradio.ScreenTest;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.freecir.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * A widget placed on Robolectric's launcher stand-in, with the real RadioService playing from the
 * directory stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioWidgetTest extends ScreenTest {

	/**
	 * The launcher also shows the views pushed to the provider's component (a system service's
	 * part). Set in robolectric.properties, so that all tests keep one configuration.
	 */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		/**
		 * getAppWidgetIds finds every placed widget of that provider, so each of them receives the
		 * same views.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private ServiceController<RadioWidgetService> widgetService;
	private View widget;

	@Before
	public void placeWidget() throws Exception {
		StationRecordsManager.getInstance().addFavorite("s1001", "Lake FM", 128, null, 0, 1);
		StationRecordsManager.getInstance().addFavorite("s1003", "Classic Hall", 192, null, 0, 3);
		StationRecordsManager.getInstance().addRecent("s1002", "Test Jazz", 64, null, 0);

		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget inflates the layout and calls the provider's update, which must start
		// RadioWidgetService. That started intent is taken next.
		int id = launcher.createWidget(RadioWidgetProvider.class, R.layout.radio_widget_layout);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RadioWidgetService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records a started service, so the service is built from the very intent
		// the provider sent and created here.
		widgetService = Robolectric.buildService(RadioWidgetService.class, started).create();
		widget = launcher.getViewFor(id);
		// Test Jazz, the recent station, is the name expected before anything plays.
		waitFor(() -> "Test Jazz".equals(text(R.id.stationName)));
	}

	@After
	public void removeWidget() throws Exception {
		// This pairs with create in placeWidget, so each test builds its own widget service.
		widgetService.destroy();
	}

	private String text(int id) {
		// String.valueOf turns a null text into "null" instead of throwing, so the waits keep
		// polling.
		return String.valueOf(((TextView) widget.findViewById(id)).getText());
	}

	private int color(int id) {
		return ((TextView) widget.findViewById(id)).getCurrentTextColor();
	}

	private int image() {
		// getCreatedFromResId gives the resource the drawable was loaded from, which the tests
		// compare with R.drawable.play and R.drawable.pause.
		return shadowOf(((ImageView) widget.findViewById(R.id.widget_play_bnt)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id) {
		widget.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper before the caller starts
		// waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitPlaying(String station) throws Exception {
		// All three conditions must hold together: state 5, the name shown and the pause image. A
		// widget that lags behind the radio keeps the wait going.
		waitFor(() -> radio.getCurrentState() == 5 && station.equals(text(R.id.stationName)) && image() == R.drawable.pause);
	}

	@Test
	public void showsTheStationThePresetsAndThePlayingState() throws Exception {
		// Presets 1 and 3 hold stations and share one colour, while the empty preset 2 has
		// another.
		assertEquals(0xFFFFFFFF, color(R.id.widget_favorite_station_1));
		assertEquals(0xFF808080, color(R.id.widget_favorite_station_2));
		assertEquals(0xFFFFFFFF, color(R.id.widget_favorite_station_3));
		assertEquals(R.drawable.play, image());
		radio.startRadioPlayback("s1001", null, true);
		waitPlaying("Lake FM");
		// Once the preset 1 station plays, its button takes a third colour, which aPresetPlays
		// also expects on preset 3.
		assertEquals(0xFFFC000B, color(R.id.widget_favorite_station_1));
		radio.stopRadioPlayback(true);
		waitFor(() -> image() == R.drawable.play && app.getString(R.string.stream_stopped).equals(text(R.id.compositionTitle)));
	}

	@Test
	public void playButtonStartsAndStops() throws Exception {
		// With nothing playing, the play button starts Test Jazz, the recent station, not a
		// preset.
		click(R.id.widget_play_bnt);
		waitPlaying("Test Jazz");
		click(R.id.widget_play_bnt);
		waitFor(() -> radio.getCurrentState() == 6 && image() == R.drawable.play);
	}

	@Test
	public void aPresetPlays() throws Exception {
		click(R.id.widget_favorite_station_3);
		waitPlaying("Classic Hall");
		assertEquals(0xFFFC000B, color(R.id.widget_favorite_station_3));
	}

	@Test
	public void theTuneAreaTunesByNumber() throws Exception {
		click(R.id.tuneArea);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DirectStationInputActivity.class.getName(), started.getComponent().getClassName());
		DirectStationInputActivity keypad = Robolectric.buildActivity(DirectStationInputActivity.class, started).setup().get();
		// The keys 1, 0, 0, 5 and then OK enter the number 1005, and Garden Hour is the station
		// the wait expects for it.
		for (int button : new int[] { R.id.di_button_1, R.id.di_button_0, R.id.di_button_0, R.id.di_button_5, R.id.di_button_ok })
			keypad.findViewById(button).performClick();
		waitPlaying("Garden Hour");
	}

	@Test
	public void theFavouritesShortcutTunes() throws Exception {
		click(R.id.goto_favorite_station);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), started.getComponent().getClassName());
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, started).setup().get();
		((ListView) favorites.findViewById(R.id.favorites_list)).performItemClick(null, 2, 2);
		waitPlaying("Classic Hall");
	}

	@Test
	public void aWidgetPlacedWhileTheAppRunsShowsItsStateAtOnce() throws Exception {
		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
		// The second widget is placed while the first one's service runs. Only the looper is idled
		// and no service is built, yet it must already show Test Jazz.
		widget = launcher.getViewFor(launcher.createWidget(RadioWidgetProvider.class, R.layout.radio_widget_layout));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Test Jazz", text(R.id.stationName));
		assertEquals(0xFFFFFFFF, color(R.id.widget_favorite_station_1));
		click(R.id.widget_play_bnt);
		waitPlaying("Test Jazz");
	}

	/** A partner station on preset 2, as a long press on the tuner's preset stores it; its stream. */
	private String partnerOnPreset2() throws Exception {
		String stream = host + "/stream/2001-128.wav";
		// Preset 2 is the one that placeWidget leaves empty, so the partner takes it without
		// replacing a station.
		favorites.addFavorite("s2001", "Addicted Rock", 128, "", 0, 2, stream, null);
		return stream;
	}

	@Test
	public void aPartnerPresetPlays() throws Exception {
		String stream = partnerOnPreset2();
		// The preset 2 button must now start the partner's own stream, which is checked by its URL
		// rather than by a name.
		click(R.id.widget_favorite_station_2);
		waitForPlaying(stream);
	}

	@Test
	public void aPartnerPickedInTheFavouritesPlays() throws Exception {
		String stream = partnerOnPreset2();
		click(R.id.goto_favorite_station);
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((ListView) favorites.findViewById(R.id.favorites_list)).performItemClick(null, 1, 1);
		waitForPlaying(stream);
	}
}
