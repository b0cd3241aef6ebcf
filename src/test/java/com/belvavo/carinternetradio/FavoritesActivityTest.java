/*
 * Opens favourites from the tuner's button and recents from the favourites screen. Stations are
 * first seeded through StationRecordsManager, or through raw SQL for a full list. The tests then
 * check that a tap, the long-press menu, a drag by the row number and the add button change
 * playback or the stored slots. Results travel back along the chain: recents hand theirs to
 * favourites and favourites to the tuner, each through returned, before the tuner plays. Rows are
 * read as the list's drawn child views, so positions are on-screen positions.
 */
package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavo.freecir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites and recents as the tuner opens them (requests 1002 and 1006). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest extends ScreenTest {

	private static FavoritesActivity open(StartScreenActivity tuner) {
		tuner.findViewById(R.id.goto_favorite_station).performClick();
		return opened(tuner, FavoritesActivity.class);
	}

	/**
	 * getChildAt gives the drawn child at that index, or null past the last one drawn.
	 */
	private static View row(Activity activity, int list, int position) {
		return ((ListView) activity.findViewById(list)).getChildAt(position);
	}

	@Test
	public void tapOrContextMenuPlaysAndTheMenuRemoves() throws Exception {
		// The last argument is the slot that getFavoriteRecord reads back. The second favourite
		// also carries a stream URL and a logo URL.
		favorites.addFavorite("s1001", "Lake FM", 128, "", 1, 1);
		favorites.addFavorite("s2001", "Addicted Rock", 128, "", 2, 2, host + "/stream/2001-128.wav", host + "/logo/2001.png");
		StartScreenActivity tuner = tuner();
		FavoritesActivity screen = open(tuner);
		((ListView) screen.findViewById(R.id.favorites_list)).performItemClick(row(screen, R.id.favorites_list, 0), 0, 0);
		// The tap finishes the screen, and the tuner plays the slot-1 station by guide id.
		returned(tuner, screen);
		waitForPlaying("s1001");

		screen = open(tuner);
		// A long press opens the menu; item 0 plays the station, and the service reports it by its
		// stream URL.
		row(screen, R.id.favorites_list, 1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		returned(tuner, screen);
		waitForPlaying(host + "/stream/2001-128.wav");

		screen = open(tuner);
		row(screen, R.id.favorites_list, 0).performLongClick();
		// Item 1 removes the station; slot 1 then still exists but holds the empty-spot text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.empty_spot), favorites.getFavoriteRecord(1).getStationName());
	}

	@Test
	public void dragByNumberReorders() throws Exception {
		favorites.addFavorite("s1001", "Lake FM", 128, "", 1, 1);
		favorites.addFavorite("s1002", "Test Jazz", 64, "", 2, 2);
		FavoritesActivity screen = open(tuner());
		// The window position of row 0's number view. Every touch lands 5 pixels inside it; the
		// move and the release are one row height lower, so the first station is dragged onto slot
		// 2.
		int[] at = new int[2];
		row(screen, R.id.favorites_list, 0).findViewById(R.id.favorite_item_number).getLocationInWindow(at);
		int rowHeight = row(screen, R.id.favorites_list, 0).getHeight();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			// Each event uses the current time as both its down time and its event time; the y
			// offset adds rowHeight to every event but the press.
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5 + (action == MotionEvent.ACTION_DOWN ? 0 : rowHeight), 0));
		}
		assertEquals("Test Jazz", favorites.getFavoriteRecord(1).getStationName());
		assertEquals("Lake FM", favorites.getFavoriteRecord(2).getStationName());
	}

	@Test
	public void addButtonStoresThePlayingStation() throws Exception {
		StartScreenActivity tuner = tuner();
		// Playback starts straight through the service binder, so the add button has a playing
		// station to store.
		radio.startRadioPlayback("s1003", null, true);
		waitForPlaying("s1003");
		FavoritesActivity screen = open(tuner);
		screen.findViewById(R.id.right_text).performClick();
		assertEquals("Classic Hall", favorites.getFavoriteRecord(1).getStationName());
		// Once the playing station is stored, the add button is hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.right_text).getVisibility());
	}

	@Test
	public void aFullListGivesTheListIsFull() throws Exception {
		// Writes 1023 favourites, with slots 1 to 1023, straight into the app's database in one
		// transaction; the test expects this to leave no room for another.
		SQLiteDatabase db = app.openOrCreateDatabase("CarBelvaVo", 0, null);
		db.beginTransaction();
		for (int id = 1; id < 1024; id++)
			db.execSQL("INSERT INTO stations (radiotime_guid_id, station_name, bitrate, is_in_favorites, favorites_id) VALUES (?, ?, 64, 1, ?)",
					new Object[] { "s" + id, "Station " + id, id });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		// A fresh service loads the stored stations, so it sees the rows written above.
		restartService();
		StartScreenActivity tuner = tuner();
		radio.startRadioPlayback("s1004", null, true);
		waitForPlaying("s1004");
		open(tuner).findViewById(R.id.right_text).performClick();
		assertEquals(String.format(app.getString(R.string.the_list_is_full_fmt), app.getString(R.string.favorites)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void recentTapTunesToAGuideIdAPartnerStationOrAUrl() throws Exception {
		// Three kinds of recent: a guide id, a partner station played from its stream URL, and a
		// bare URL whose shown name is the URL itself.
		String[] stations = { "s1005", host + "/stream/2001-128.wav", host + "/stream/s1002.pls" };
		String[] names = { "Garden Hour", "Addicted Rock", stations[2] };
		favorites.addRecent(stations[0], names[0], 48, "", 3);
		favorites.addRecent("s2001", names[1], 128, "", 2, stations[1], null);
		// Stored with no name, so the row shows the URL, matching names[2].
		favorites.addRecent(stations[2], 1);
		// else the tuner starts by playing the newest again
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_replay_last_station_key), false).commit();
		StartScreenActivity tuner = tuner();
		for (int i = 0; i < 3; i++) {
			// Each pick finishes both screens, so every round opens favourites and recents again
			// from the tuner.
			FavoritesActivity screen = open(tuner);
			screen.findViewById(R.id.recent_stations_lbl).performClick();
			RecentStationsActivity recent = opened(screen, RecentStationsActivity.class);
			ListView list = recent.findViewById(R.id.stations_list);
			// Rows are found by their text, not by position.
			for (int row = 0; row < list.getChildCount(); row++)
				if (names[i].equals(((TextView) list.getChildAt(row).findViewById(R.id.station_text)).getText().toString()))
					list.performItemClick(list.getChildAt(row), row, row);
			// Results go back one screen at a time: recents to favourites, then favourites to the
			// tuner.
			returned(screen, recent);
			returned(tuner, screen);
			waitForPlaying(stations[i]);
		}
	}

	@Test
	public void recentsShownFollowTheListAndItsBitrates() throws Exception {
		favorites.addRecent("s1005", "Garden Hour", 48, "", 1);
		favorites.addRecent(host + "/stream/s1002.pls", 2);
		// else the tuner replays the newest and makes it newer than the one added below
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_replay_last_station_key), false).commit();
		FavoritesActivity screen = open(tuner());
		screen.findViewById(R.id.recent_stations_lbl).performClick();
		RecentStationsActivity recent = opened(screen, RecentStationsActivity.class);
		ListView list = recent.findViewById(R.id.stations_list);
		// Row 0 is the URL recent, stored without a bitrate, so its bitrate view is hidden.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.bitrate_text).getVisibility());

		// Added while the screen is open; the list must reach three rows without being reopened,
		// with Lake FM first and its bitrate shown.
		favorites.addRecent("s1001", "Lake FM", 128, "", 3);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("Lake FM", ((TextView) list.getChildAt(0).findViewById(R.id.station_text)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.bitrate_text).getVisibility());
	}
}
