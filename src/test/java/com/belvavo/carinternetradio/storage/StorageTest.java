/*
 * Builds a version-1 database by hand with the old stations and tags tables, then checks that the
 * next Storage call yields three partner records from it.
 */
package com.belvavo.carinternetradio.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A database kept by an older release, opened by this one. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void aVersion1DatabaseGainsThePartnerTables() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase("CarBelvaVo", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE stations (id INTEGER PRIMARY KEY, radiotime_guid_id TEXT, station_name TEXT, "
				+ "bitrate NUMERIC, last_composition TEXT, last_accessed_date INTEGER, is_in_favorites NUMERIC, favorites_id INTEGER)");
		old.execSQL("CREATE TABLE tags (tag_id INTEGER PRIMARY KEY, tag_artist TEXT, tag_song TEXT, tag_date INTEGER)");
		old.setVersion(1);
		// Closing the handle releases the file before Storage opens it and finds version 1.
		old.close();
		// The flag is static and outlives a single test, so it is cleared before Storage is used.
		Storage.isUpToDate = false;
		assertEquals(3, Storage.getPartnerList(context).size());
	}
}
