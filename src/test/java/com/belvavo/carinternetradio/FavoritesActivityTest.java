package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.Storage;
import com.belvavo.freecir.R;
import com.belvavo.stubs.directory.DirectoryServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favourites as the tuner opens them (request 1002), over the favourites the service keeps. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {
	StationRecordsManager favorites;

	@BeforeClass
	public static void directory() throws Exception {
		System.setProperty("carinternetradio.http.redirect", "http://127.0.0.1:" + DirectoryServer.start(0));
	}

	@Before
	public void favorites() throws Exception {
		StationRecordsManager.destroy();
		favorites = StationRecordsManager.createInstance(RuntimeEnvironment.getApplication(), null);
		favorites.addFavorite("s1001", "Lake FM", 128, "", 1, 1);
		favorites.addFavorite("s1002", "Test Jazz", 64, "", 2, 2);
	}

	private FavoritesActivity open(RadioInfo playing) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class);
		if (playing != null)
			intent.putExtra("CURRENTLY_PLAYING_RADIO", (java.io.Serializable) playing);
		return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
	}

	private static View row(Activity activity, int position) {
		return ((ListView) activity.findViewById(R.id.favorites_list)).getChildAt(position);
	}

	@Test
	public void tapOrContextMenuPlaysAndTheMenuRemoves() {
		FavoritesActivity activity = open(null);
		ListView list = activity.findViewById(R.id.favorites_list);
		list.performItemClick(row(activity, 1), 1, 1);
		assertEquals("s1002", shadowOf(activity).getResultIntent().getStringExtra("SELECTED_STATION_RADIOTIMEGUID_ID"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		activity = open(null);
		list = activity.findViewById(R.id.favorites_list);
		row(activity, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(activity.getString(R.string.empty_spot), favorites.getFavoriteRecord(1).getStationName());
		row(activity, 1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("s1002", shadowOf(activity).getResultIntent().getStringExtra("SELECTED_STATION_RADIOTIMEGUID_ID"));
	}

	@Test
	public void dragByNumberReorders() {
		FavoritesActivity activity = open(null);
		int[] at = new int[2];
		row(activity, 0).findViewById(R.id.favorite_item_number).getLocationInWindow(at);
		int rowHeight = row(activity, 0).getHeight();
		touch(activity, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		touch(activity, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 5 + rowHeight);
		touch(activity, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5 + rowHeight);
		assertEquals("Test Jazz", favorites.getFavoriteRecord(1).getStationName());
		assertEquals("Lake FM", favorites.getFavoriteRecord(2).getStationName());
	}

	private static void touch(Activity activity, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void addButtonStoresThePlayingStationUntilTheListIsFull() {
		Context app = RuntimeEnvironment.getApplication();
		RadioInfo playing = new RadioInfo("u1", "s1003");
		playing.update(app);
		FavoritesActivity activity = open(playing);
		activity.findViewById(R.id.right_text).performClick();
		assertEquals("Classic Hall", favorites.getFavoriteRecord(3).getStationName());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.right_text).getVisibility());

		StationRecordsManager.destroy();
		SQLiteDatabase db = app.openOrCreateDatabase("CarBelvaVo", 0, null);
		db.beginTransaction();
		for (int id = 4; id < 1024; id++)
			db.execSQL("INSERT INTO stations (radiotime_guid_id, station_name, bitrate, is_in_favorites, favorites_id) VALUES (?, ?, 64, 1, ?)",
					new Object[] { "s" + id, "Station " + id, id });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		favorites = StationRecordsManager.createInstance(app, null);
		playing = new RadioInfo("u1", "s1004");
		playing.update(app);
		open(playing).findViewById(R.id.right_text).performClick();
		assertEquals(String.format(app.getString(R.string.the_list_is_full_fmt), app.getString(R.string.favorites)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void recentTapTunesToAGuideIdAPartnerStationOrAUrl() throws Exception {
		favorites.addRecent("http://127.0.0.1/stream/link.m3u", 1);
		favorites.addRecent("s2001", "Addicted Rock", 128, "", 2, "http://127.0.0.1/stream/s2001.mp3", null);
		favorites.addRecent("s1005", "Garden Hour", 48, "", 3);
		for (int position = 0; position < 3; position++) {
			FavoritesActivity activity = open(null);
			activity.findViewById(R.id.recent_stations_lbl).performClick();
			Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
			RecentStationsActivity recent = Robolectric.buildActivity(RecentStationsActivity.class, started).setup().get();
			ListView list = recent.findViewById(R.id.stations_list);
			list.performItemClick(list.getChildAt(position), position, position);
			shadowOf(activity).receiveResult(started, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
			Intent result = shadowOf(activity).getResultIntent();
			if (position == 0)
				assertEquals("s1005", result.getStringExtra("SELECTED_STATION_RADIOTIMEGUID_ID"));
			if (position == 1)
				assertEquals("http://127.0.0.1/stream/s2001.mp3", ((RadioInfo) result.getSerializableExtra("TUNED_TO_PARTNER")).getUrl());
			if (position == 2)
				assertEquals("http://127.0.0.1/stream/link.m3u", result.getStringExtra("ENTERED_RADIO_URL"));
		}
	}
}
