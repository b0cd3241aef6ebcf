/*
 * Stores the app's local SQLite data through static methods: recently played and favorite
 * stations, tagged songs, key records looked up by seed, and partner station directories with
 * their streams and genres. Every database access builds a new StorageOpenHelper, opens the
 * database, runs its queries or writes, and closes the helper in a finally block, so no connection
 * is held between calls. The helper creates all tables on first open, upgrades older schema
 * versions, and seeds three partner rows whose last_updated is backdated by
 * GenreQueryCommand.FETCH_DAYS. In the partner tables, stations belong to a partner id, and
 * streams and genre_entries rows point back to a station's row id. Most failures are printed or
 * logged and become -1, false, an empty collection or null rather than exceptions.
 */
package com.belvavo.carinternetradio.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belvavo.carinternetradio.browse.bean.info.AudioStream;
import com.belvavo.carinternetradio.browse.command.GenreQueryCommand;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.QueryOutline;
import com.belvavo.carinternetradio.browse.partner.CompleteStation;
import com.belvavo.carinternetradio.browse.partner.OneClubOutline;
import com.belvavo.carinternetradio.browse.partner.Partner;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.constant.FormatType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class Storage {
	// local db
	private static final String DATABASE_NAME = "CarBelvaVo";
	/**
	 * Passed to SQLiteOpenHelper; when the stored database has a lower version, onUpgrade runs
	 * upgrade with that old version, so raising this number needs a matching step in upgrade.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Static, so it is shared by every StorageOpenHelper instance in the process; once a schema
	 * step sets it, upgrade does nothing for the rest of the process.
	 */
	protected static boolean isUpToDate = false;

	// Stations
	private static final String STATIONS_TABLE_NAME = "stations";

	/**
	 * internal db id
	 */
	private static final String STATION_ID = "id";
	/**
	 * station Id from Radiotime DB
	 */
	private static final String STATION_RADIOTIME_GUID_ID = "radiotime_guid_id";
	/**
	 * station name
	 */
	private static final String STATION_NAME = "station_name";
	/**
	 * stream bitrate
	 */
	private static final String STATION_BITRATE = "bitrate";
	/**
	 * last composition name
	 */
	private static final String STATION_LAST_COMPOSITION = "last_composition";
	/**
	 * Holds epoch milliseconds; the recent list is sorted on it in descending order, newest first.
	 */
	private static final String STATION_LAST_ACCESSED_DATE = "last_accessed_date";
	/**
	 * Written from a boolean, which SQLite stores as 1 or 0; the recent list selects rows where it
	 * is 0 and the favorites list rows where it is above 0.
	 */
	private static final String STATION_IS_IN_FAVORITES = "is_in_favorites";
	/**
	 * ID of station in favorites
	 */
	private static final String STATION_FAVORITES_ID = "favorites_id";
	
	/* Partner stream columns */
	private static final String STATION_URL = "station_url";
	/**
	 * Together with station_url, a non-empty value here makes the read methods rebuild the row as
	 * a PartnerStationRecord.
	 */
	private static final String STATION_LOGO = "station_logo";
	
	// Tags (for tagging feature)
	private static final String TAGS_TABLE_NAME = "tags";

	/**
	 * Row id of a tag; it is also the key used by updateTagRecord and deleteTagRecord.
	 */
	private static final String TAG_ID = "tag_id";
	private static final String TAG_ARTIST = "tag_artist";
	private static final String TAG_SONG = "tag_song";
	/**
	 * Epoch milliseconds; getTagRecords sorts on it, newest first.
	 */
	private static final String TAG_DATE = "tag_date";
	
	// Keys
	private static final String KEYS_TABLE_NAME = "keys";
	
	/**
	 * Lookup column for the keys table; insertKeyRecord uses it to decide between insert and
	 * update, so each seed should have only one row.
	 */
	private static final String HARDWARE_SEED = "hardware_seed";
	/**
	 * Value stored for the seed; read back by getKeyRecords.
	 */
	private static final String KEY = "key";
	
	/* Partners stuff */
	
	private static final String PARTNERS_TABLE_NAME = "partners";
	/**
	 * Rows here belong to a partner via partner_id; their own id is what streams and genre_entries
	 * store as partner_station_id.
	 */
	private static final String PARTNER_STATIONS_TABLE_NAME = "partner_stations";
	/**
	 * Link table: each row joins one partner station row to one genres row for a given partner.
	 */
	private static final String PARTNER_GENRE_ENTRE_TABLE_NAME = "genre_entries";
	/**
	 * Genre names shared by all partners; addGenre and addPartnerStation reuse a row when the name
	 * already exists.
	 */
	private static final String PARTNER_GENRE_TABLE_NAME = "genres";
	/**
	 * One row per playable stream of a partner station.
	 */
	private static final String PARTNER_STREAM_TABLE_NAME = "streams";
	
	/**
	 * Stored as text in the yyyy-MM-dd HH:mm:ss pattern and parsed back with the same pattern by
	 * getPartnerList.
	 */
	private static final String LAST_UPDATED = "last_updated";
	private static final String PARTNER_NAME = "partner_name";
	/**
	 * Partner number (the seeded rows use 1, 2 and 3), separate from each table's own id column.
	 */
	private static final String PARTNER_ID = "partner_id";
	/**
	 * URL from which a partner's station list is fetched.
	 */
	private static final String LIST_URL = "partner_url";
	
	private static final String STREAM_URL = "stream_url";
	/**
	 * Holds the id of a partner_stations row.
	 */
	private static final String PARTNER_STATION_ID = "partner_station_id";
	
	private static final String DESCRIPTION = "description";
	/**
	 * Guide id copied from the outline, stored as text.
	 */
	private static final String GUIDE_ID = "guide_id";
	private static final String LOGO_URL = "logo_url";
	
	/**
	 * Holds the id of the first FormatType of a stream only; queryForStations maps it back with
	 * FormatType.getFormatType.
	 */
	private static final String FORMAT_CODE = "format";
	
	// genres lookup table
	private static final String GENRE_NAME = "genre_name";
	/**
	 * Column in genre_entries that holds a genres row id; the name is used exactly as spelled in
	 * every query.
	 */
	private static final String GENRE_ID = "genere_id";
	
	/**
	 * Creates and upgrades the schema. It is never cached: each method builds a fresh instance and
	 * closes it when done.
	 */
	private static class StorageOpenHelper extends SQLiteOpenHelper {
		/**
		 * id INTEGER PRIMARY KEY makes the column the SQLite rowid, so the row id returned by an
		 * insert is the value later passed as mId; station_url and station_logo here must match
		 * the columns that upgrade adds to version-1 databases.
		 */
		private static final String STATIONS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + STATIONS_TABLE_NAME + " (" +
				STATION_ID + " INTEGER PRIMARY KEY, " +
				STATION_RADIOTIME_GUID_ID + " TEXT, " +
				STATION_NAME + " TEXT, " +
				STATION_BITRATE + " NUMERIC, " +
				STATION_LAST_COMPOSITION + " TEXT, " +
				STATION_LAST_ACCESSED_DATE + " INTEGER, " +
				STATION_IS_IN_FAVORITES + " NUMERIC, " +
				STATION_FAVORITES_ID + " INTEGER," +
				STATION_URL + " TEXT, " +
				STATION_LOGO + " TEXT" +
				"); ";
		
		/**
		 * Each tag holds artist, song and a millisecond date; the id is the rowid returned by
		 * insertTagRecord.
		 */
		private static final String TAGS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TAGS_TABLE_NAME + " (" +
				TAG_ID + " INTEGER PRIMARY KEY, " +
				TAG_ARTIST + " TEXT, " +
				TAG_SONG + " TEXT, " +
				TAG_DATE + " INTEGER);";
		
		/**
		 * Plain id column plus seed and key text; no uniqueness constraint, so insertKeyRecord
		 * checks for an existing seed itself.
		 */
		private static final String KEYS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + KEYS_TABLE_NAME + " (" +
				"id INTEGER PRIMARY KEY, " +
				HARDWARE_SEED + " TEXT, " +
				KEY + " TEXT" +
				"); ";
		
		/**
		 * The id column is the rowid; partner_id is the number other tables and updatePartnerDate
		 * match on. last_updated is declared DATE but holds formatted text.
		 */
		private static final String PARTNERS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PARTNERS_TABLE_NAME + " (" +
				"id INTEGER PRIMARY KEY, " + 
				PARTNER_ID + " INTEGER," +
				PARTNER_NAME + " TEXT, " +
				LAST_UPDATED + " DATE, " +
				LIST_URL + " TEXT" +
				"); ";
		
		/**
		 * The id column of this table is what genre_entries stores in genere_id; readers fetch it
		 * with the STATION_ID constant because both are named id.
		 */
		private static final String PARTNER_GENRES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PARTNER_GENRE_TABLE_NAME + " (" +
				"id INTEGER PRIMARY KEY, " +
				GENRE_NAME + " TEXT" +
				"); ";
		
		/**
		 * partner_id is repeated here so cleanPartner can delete a partner's links with one where
		 * clause.
		 */
		private static final String PARTNER_GENRE_ENTRIES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PARTNER_GENRE_ENTRE_TABLE_NAME + " (" +
				"id INTEGER PRIMARY KEY, " +
				PARTNER_STATION_ID + " INTEGER," + 
				PARTNER_ID + " INTEGER, " +
				GENRE_ID + " INTEGER" + 
				"); ";
		
		/**
		 * partner_station_id points to a partner_stations row; partner_id lets cleanPartner remove
		 * all of a partner's streams at once.
		 */
		private static final String PARTNER_STREAM_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PARTNER_STREAM_TABLE_NAME + " (" +
				"id INTEGER PRIMARY KEY, " + 
				PARTNER_ID + " INTEGER," +
				PARTNER_STATION_ID + " INTEGER," +
				STATION_BITRATE + " INTEGER, " +
				FORMAT_CODE + " INTEGER, " +
				STREAM_URL + " TEXT" +
				"); ";
		
		/**
		 * Station metadata taken from an outline; its rowid is the key that streams and
		 * genre_entries refer to.
		 */
		private static final String PARTNER_STAITONS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PARTNER_STATIONS_TABLE_NAME + " (" +
				"id INTEGER PRIMARY KEY, " + 
				PARTNER_ID + " INTEGER," +
				STATION_NAME + " TEXT, " +
				STATION_URL + " TEXT, " +
				GUIDE_ID + " TEXT, " +
				DESCRIPTION + " TEXT, " +
				LOGO_URL + " TEXT" + 
				"); ";

		/**
		 * No cursor factory is passed, so the default one is used.
		 */
		StorageOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);		 
		}
		
		/**
		 * Synchronized so two threads sharing this instance cannot open the database at the same
		 * time; separate instances are not covered.
		 */
		@Override
		public synchronized SQLiteDatabase getReadableDatabase() {
		  return super.getReadableDatabase();
		}
		 
		/**
		 * Same locking as the readable variant, on the same instance monitor.
		 */
		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
		  return super.getWritableDatabase();
		}	 
	 
		/**
		 * Version steps run in turn. A version-1 database takes the first step (two station
		 * columns plus the keys table) and then the second (the partner tables), and a version-2
		 * database takes only the second. Once isUpToDate is set by either step or by
		 * addPartnerTables, every later call in the same process returns at once.
		 */
		private void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Stops the steps from running again in the same process after one of them has
			// succeeded.
			if (isUpToDate)
				return;
			
			// Version-1 databases lack the two station columns and the keys table; a failure in
			// this step is printed and the partner step still runs.
			if (oldVersion <= 1) {
				try {
					// ALTER TABLE ADD COLUMN fails if the column already exists; that exception
					// lands in the catch below and the keys table is then not created here.
					db.execSQL("ALTER TABLE " + STATIONS_TABLE_NAME + " ADD COLUMN " + STATION_URL + " TEXT");
					db.execSQL("ALTER TABLE " + STATIONS_TABLE_NAME + " ADD COLUMN " + STATION_LOGO + " TEXT");
					
					// Uses CREATE TABLE IF NOT EXISTS, so an existing keys table is left as it is.
					db.execSQL(KEYS_TABLE_CREATE);
					// Set only after all three statements succeed, so a failure leaves the flag
					// unset.
					isUpToDate = true;
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				
			}
			// Runs for versions 1 and 2 alike; the returned success flag is not used.
			if (oldVersion <= 2) {
				// Creates the five partner tables and inserts the three seeded partner rows.
				addPartnerTables(db);
			}
		}
		 
		/**
		 * Called only when the database file does not exist yet; it builds the current schema
		 * directly, so upgrade never runs for it.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {		
			db.execSQL(STATIONS_TABLE_CREATE);
			db.execSQL(TAGS_TABLE_CREATE);
			db.execSQL(KEYS_TABLE_CREATE);
			// Also seeds the partner rows and sets isUpToDate, which keeps a later upgrade in this
			// process from running.
			addPartnerTables(db);
		}
		
		/**
		 * Returns true when every DDL statement and the three inserts succeed; on any exception it
		 * prints it and returns false, leaving whatever statements already ran in place.
		 */
		private boolean addPartnerTables(SQLiteDatabase db) {
			boolean added = true;
			try { 
				db.execSQL(PARTNERS_TABLE_CREATE);
				db.execSQL(PARTNER_GENRES_TABLE_CREATE);
				db.execSQL(PARTNER_GENRE_ENTRIES_TABLE_CREATE);
				db.execSQL(PARTNER_STAITONS_TABLE_CREATE);
				db.execSQL(PARTNER_STREAM_TABLE_CREATE);
				
				// This pattern must match the one getPartnerList parses with; the stored text has
				// no time zone.
				SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				// Starts from the current local date, which is then moved back by FETCH_DAYS.
				Date now = new Date(System.currentTimeMillis());
				
				Calendar cal = new GregorianCalendar();
				cal.setTime(now);
				
				// This backdates last_updated by FETCH_DAYS days. With FETCH_DAYS = 5 on day 100,
				// the result is day 95 of the same year.
				int value = cal.get(Calendar.DAY_OF_YEAR) - GenreQueryCommand.FETCH_DAYS;
				
				// A negative result always becomes day 365 - FETCH_DAYS of the previous year,
				// however far below zero it went. With FETCH_DAYS = 5, days 1 through 4 all map to
				// day 360. A result of exactly 0 is kept, and the lenient GregorianCalendar rolls
				// day 0 to the last day of the previous year.
				if (value < 0) {
					value = 365 - GenreQueryCommand.FETCH_DAYS;
					cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
				}
				
				// A lenient GregorianCalendar accepts the value and recomputes month and day from
				// it when getTime is called.
				cal.set(Calendar.DAY_OF_YEAR, value);
				
				// Seeds partner 1 with the backdated timestamp; the values are concatenated into
				// the SQL rather than bound.
				db.execSQL("INSERT INTO " + PARTNERS_TABLE_NAME + " (" + PARTNER_ID + "," + PARTNER_NAME + "," + LAST_UPDATED + "," + LIST_URL + ")" + " VALUES " +
						"(1,'Addicted To Radio','" + isoFormat.format(cal.getTime()) + "','http://addictedtoradio.com/Listen/addictedtoradio-stations.xml')");
								
				// Seeds partner 2 with the same timestamp.
				db.execSQL("INSERT INTO " + PARTNERS_TABLE_NAME + " (" + PARTNER_ID + "," + PARTNER_NAME + "," + LAST_UPDATED + "," + LIST_URL + ")" + " VALUES " +
						"(2,'AccuRadio','" + isoFormat.format(cal.getTime()) + 
						"','http://old.accuradio.com/shoutcast/accuradio.opml')");
				
				// Seeds partner 3, the last of the three seeded rows.
				db.execSQL("INSERT INTO " + PARTNERS_TABLE_NAME + " (" + PARTNER_ID + "," + PARTNER_NAME + "," + LAST_UPDATED + "," + LIST_URL + ")" + " VALUES " +
						"(3,'Citadel Broadcasting','" + isoFormat.format(cal.getTime()) + 
						"','http://ipex.citcomm.com/StationFeed/streamingstations.xml')");
				
				// Marks the schema current; getting here means every statement above succeeded.
				isUpToDate = true;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				added = false;
			}
			
			return added;
		}
	 

		/**
		 * Delegates all version handling to upgrade; newVersion is passed but not read there.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			upgrade (db, oldVersion, newVersion);
		}
		
	}
	
	/**
	 * Inserts a station row without url or logo and returns its row id, or -1 if insertOrThrow
	 * throws. A row read back from this insert has null url, so the readers rebuild it as a plain
	 * StationRecord.
	 */
	private static long insertStationRecord(Context context,
                                            String radiotimeID,
                                            String name,
                                            int bitrate,
                                            String lastComposition,
                                            long lastAccessedDateInMillis,
                                            boolean isInFavorites,
                                            int favorites_id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATION_RADIOTIME_GUID_ID, radiotimeID);
		initialValues.put(STATION_NAME, name);
		initialValues.put(STATION_BITRATE, bitrate);
		initialValues.put(STATION_LAST_COMPOSITION, lastComposition);
		initialValues.put(STATION_LAST_ACCESSED_DATE, lastAccessedDateInMillis);
		// The boolean becomes 1 or 0 in the column, which the =0 and >0 filters in the read
		// methods rely on.
		initialValues.put(STATION_IS_IN_FAVORITES, isInFavorites);
		// Non-favorites get 1024 instead of the caller's number; favorites keep the given number,
		// which sets their order in getFavoritesStationRecords.
		if (isInFavorites)
			initialValues.put(STATION_FAVORITES_ID, favorites_id);
		else
			initialValues.put(STATION_FAVORITES_ID, 1024);
		
		// A new helper per call; the finally block closes it even when the insert throws.
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		long index = -1;
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			// The "" null-column hack is not used here because the values are never empty; a
			// failed insert throws SQLException, caught below, so -1 is returned.
			index = db.insertOrThrow(STATIONS_TABLE_NAME, "", initialValues);
		}
		catch (SQLException ex) {
			ex.printStackTrace();
		}
		finally {
			db_helper.close();
		}
		return index;
	}
	
	/**
	 * Writes a key for a seed, inserting when no row has that seed and updating the existing rows
	 * otherwise. The return value differs by branch: a new row id after an insert, or the number
	 * of rows updated after an update (for example 1 when the seed already had one row); -1 on
	 * SQLException.
	 */
	public static long insertKeyRecord(Context context, String seed, String key) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(HARDWARE_SEED, seed);
		initialValues.put(KEY, key);
		
		StorageOpenHelper helper = new StorageOpenHelper(context);
		long index = -1;
		
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			
			String[] params = new String[1];
			params[0] = HARDWARE_SEED + " = ?";
			// String.valueOf turns a null seed into the text "null", so the lookup then matches
			// only a row whose seed is that text.
			String[] whereArgs = new String[] { String.valueOf(seed) };
			
			Cursor c = db.query(KEYS_TABLE_NAME, null, params[0], whereArgs, null, null, null);
		
			// An empty result means the seed is new, so the row is inserted; any match updates
			// both columns in place.
			if (c.getCount() < 1)
				index = db.insertOrThrow(KEYS_TABLE_NAME, "", initialValues);
			else
				index = db.update(KEYS_TABLE_NAME, initialValues, params[0], whereArgs);
					
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			helper.close();
		}
		return index;
	}
	
	/**
	 * Same as the eight-argument insert but also stores url and logo; a non-empty url makes the
	 * read methods return this row as a PartnerStationRecord.
	 */
	private static long insertStationRecord(Context context,
                                            String radiotimeID,
                                            String name,
                                            int bitrate,
                                            String lastComposition,
                                            long lastAccessedDateInMillis,
                                            boolean isInFavorites,
                                            int favorites_id,
                                            String url,
                                            String logo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATION_RADIOTIME_GUID_ID, radiotimeID);
		initialValues.put(STATION_NAME, name);
		initialValues.put(STATION_BITRATE, bitrate);
		initialValues.put(STATION_LAST_COMPOSITION, lastComposition);
		initialValues.put(STATION_LAST_ACCESSED_DATE, lastAccessedDateInMillis);
		initialValues.put(STATION_IS_IN_FAVORITES, isInFavorites);
		if (isInFavorites)
			initialValues.put(STATION_FAVORITES_ID, favorites_id);
		else
			initialValues.put(STATION_FAVORITES_ID, 1024);
		// These two columns exist only after the version-1 upgrade or a fresh create.
		initialValues.put(STATION_URL, url);
		initialValues.put(STATION_LOGO, logo);
		
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		long index = -1;
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			index = db.insertOrThrow(STATIONS_TABLE_NAME, "", initialValues);
		}
		catch (SQLException ex) {
			ex.printStackTrace();
		}
		finally {
			db_helper.close();
		}
		return index;
	}
	
	/**
	 * Applies cv to the station whose row id equals id and returns true when at least one row
	 * changed; false when no row matches or an SQLException occurs.
	 */
	private static boolean updateStationRecord(Context context, ContentValues cv, int id) {
		boolean result = false;
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			if (db.update(STATIONS_TABLE_NAME, cv, STATION_ID + "=" + id, null) > 0)
				result = true;
		}
		catch (SQLException ex) {
			ex.printStackTrace();     
		}
		finally {
			db_helper.close();
		}
		return result;
	}
	
	/**
	 * Applies cv to the keys rows whose hardware_seed equals hardware_id, bound as an argument,
	 * and returns true when at least one row changed.
	 */
	private static boolean updateStationRecord(Context context, ContentValues cv, String hardware_id) {
		boolean result = false;
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			if (db.update(KEYS_TABLE_NAME, cv, HARDWARE_SEED + "=?", new String[] { String.valueOf(hardware_id) }) > 0)
				result = true;
		}
		catch (SQLException ex) {
			ex.printStackTrace();
		}
		finally {
			db_helper.close();
		}
		return result;
	}
	
	/**
	 * Deletes one station by row id; true only when a row was removed, so an unknown id returns
	 * false.
	 */
	private static boolean deleteStationRecord(Context context, int id) {
		boolean result = false;
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			if (db.delete(STATIONS_TABLE_NAME, STATION_ID + "=" + id, null) > 0)
				result = true;
		}
		catch (SQLException ex) {
			ex.printStackTrace();     
		}
		finally {
			db_helper.close();
		}
		return result;
	}
	
	/**
	 * Inserts a tag and returns its row id, or -1 when insertOrThrow throws.
	 */
	private static long insertTagRecord(Context context, String artist, String song, long dateInMillis) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TAG_ARTIST, artist);
		initialValues.put(TAG_SONG, song);
		initialValues.put(TAG_DATE, dateInMillis);
		
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		long index = -1;
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			index = db.insertOrThrow(TAGS_TABLE_NAME, "", initialValues);
		}
		catch (SQLException ex) {
			ex.printStackTrace();
		}
		finally {
			db_helper.close();
		}
		return index;
	}

	/**
	 * Updates the tag with row id id; true when at least one row changed.
	 */
	private static boolean updateTagRecord(Context context, ContentValues cv, int id) {
		boolean result = false;
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			if (db.update(TAGS_TABLE_NAME, cv, TAG_ID + "=" + id, null) > 0)
				result = true;
		}
		catch (SQLException ex) {
			ex.printStackTrace();     
		}
		finally {
			db_helper.close();
		}
		return result;
	}

	/**
	 * Deletes one tag by row id; false when no row had that id.
	 */
	private static boolean deleteTagRecord(Context context, int id) {
		boolean result = false;
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		try {
			SQLiteDatabase db = db_helper.getWritableDatabase();
			if (db.delete(TAGS_TABLE_NAME, TAG_ID + "=" + id, null) > 0)
				result = true;
		}
		catch (SQLException ex) {
			ex.printStackTrace();     
		}
		finally {
			db_helper.close();
		}
		return result;
	}
	 
	/**
	 * Returns one KeyRecord for each keys row, in the order SQLite returns them since there is no
	 * ORDER BY; an empty table or an SQLException gives an empty Vector.
	 */
	public static Vector<KeyRecord> getKeyRecords(Context context) {
		Vector<KeyRecord> result = new Vector<KeyRecord>();
		StorageOpenHelper db_helper = new StorageOpenHelper(context);

		try {
			SQLiteDatabase db = db_helper.getReadableDatabase();
			String[] columns = new String[] { HARDWARE_SEED, KEY };
			Cursor cursor = db.query(KEYS_TABLE_NAME, columns, null, null, null, null, null);

			if(cursor != null) {
	
				// moveToFirst is false on an empty result, which skips the loop and still closes
				// the cursor.
				if (cursor.moveToFirst()) {
					// A missing column throws IllegalArgumentException here; it is logged and the
					// records read so far are kept.
					try	{
						int seedIndex = cursor.getColumnIndexOrThrow(HARDWARE_SEED);
						int keyIndex = cursor.getColumnIndexOrThrow(KEY);
		
						do {
							KeyRecord rec = new KeyRecord (cursor.getString(seedIndex),
															cursor.getString(keyIndex));
							
							result.add(rec);
						} while (cursor.moveToNext());
					}
					catch (IllegalArgumentException e) {
						Log.e("Storage.getTagRecords", e.toString());
					}
				}
				
				cursor.close();
			}
			else
				Log.d("Storage.getKeyRecords", "cursor == null");
		}
		catch (SQLException ex) {
			ex.printStackTrace();     
		}
		finally {
			db_helper.close();
		}
		return result;
	}
	
	/**
	 * Returns the non-favorite stations, newest access first; an empty table or an SQLException
	 * gives an empty Vector.
	 */
	public static Vector<StationRecord> getRecentStationRecords(Context context) {
		Vector<StationRecord> result = new Vector<StationRecord>();
		StorageOpenHelper db_helper = new StorageOpenHelper(context);

		try {
			SQLiteDatabase db = db_helper.getReadableDatabase();
			String[] columns = new String[] {
				STATION_ID,
				STATION_RADIOTIME_GUID_ID,
				STATION_NAME,
				STATION_BITRATE,
				STATION_LAST_COMPOSITION,
				STATION_LAST_ACCESSED_DATE,
				STATION_IS_IN_FAVORITES,
				STATION_FAVORITES_ID, 
				STATION_URL, 
				STATION_LOGO
			};
			// is_in_favorites = 0 selects non-favorites only, and the ORDER BY puts the newest
			// last_accessed_date first.
			Cursor cursor = db.query(STATIONS_TABLE_NAME, columns, STATION_IS_IN_FAVORITES + "=0", null, null, null, STATION_LAST_ACCESSED_DATE +" DESC");
			if(cursor != null) {
	
				if (cursor.moveToFirst()) {
					try	{
						int idIndex = cursor.getColumnIndexOrThrow(STATION_ID);
						int radiotimeIDIndex = cursor.getColumnIndexOrThrow(STATION_RADIOTIME_GUID_ID);
						int stationNameIndex = cursor.getColumnIndexOrThrow(STATION_NAME);
						int bitrateIndex = cursor.getColumnIndexOrThrow(STATION_BITRATE);
						int lastCompositionIndex = cursor.getColumnIndexOrThrow(STATION_LAST_COMPOSITION);
						int lastAccessedDateIndex = cursor.getColumnIndexOrThrow(STATION_LAST_ACCESSED_DATE);
						int isInFavoritesIndex = cursor.getColumnIndexOrThrow(STATION_IS_IN_FAVORITES);
						int favoritesIDIndex = cursor.getColumnIndexOrThrow(STATION_FAVORITES_ID);
						int stationUrlIndex = cursor.getColumnIndexOrThrow(STATION_URL);
						int stationLogoIndex = cursor.getColumnIndexOrThrow(STATION_LOGO);
						do {
							String url = cursor.getString(stationUrlIndex);
							String logo = cursor.getString(stationLogoIndex);
							
							StationRecord rec;
							
							// A null or empty url yields a plain StationRecord.
							if (url == null || url.length() == 0) {
								// The final false argument is passed for every row read here.
								rec = new StationRecord (cursor.getInt(idIndex),
										cursor.getString(radiotimeIDIndex),
										cursor.getString(stationNameIndex),
										cursor.getInt(bitrateIndex),
										cursor.getString(lastCompositionIndex),
										cursor.getLong(lastAccessedDateIndex),
										cursor.getInt(isInFavoritesIndex) > 0,
										cursor.getInt(favoritesIDIndex), 
										false);			
							}
							else {
								// Carries the stored url and logo as well, so callers can tell
								// partner streams from plain stations by type.
								rec = new PartnerStationRecord (cursor.getInt(idIndex),
										cursor.getString(radiotimeIDIndex),
										cursor.getString(stationNameIndex),
										cursor.getInt(bitrateIndex),
										cursor.getString(lastCompositionIndex),
										cursor.getLong(lastAccessedDateIndex),
										cursor.getInt(isInFavoritesIndex) > 0,
										cursor.getInt(favoritesIDIndex), 
										false, url, logo);							
							}
							
							result.add(rec);
						} while (cursor.moveToNext());
					}
					catch (IllegalArgumentException e) {
						Log.e("Storage.getStationRecords", e.toString());
					}
				}
				cursor.close();
			}
			else {
				Log.d("Storage.getStationRecords", "cursor == null");
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			db_helper.close();
		}
		return result;
	}
	 /**
	  * Returns favorite stations ordered by their favorites_id ascending; for example ids 3, 1 and
	  * 2 come back as 1, 2, 3. Empty table or SQLException gives an empty Vector.
	  */
	 public static Vector<StationRecord> getFavoritesStationRecords(Context context) {
	  Vector<StationRecord> result = new Vector<StationRecord>();
	  StorageOpenHelper db_helper = new StorageOpenHelper(context);
	  try {
	   SQLiteDatabase db = db_helper.getReadableDatabase();
	   String[] columns = new String[] {
	     STATION_ID,
	     STATION_RADIOTIME_GUID_ID,
	     STATION_NAME,
	     STATION_BITRATE,
	     STATION_LAST_COMPOSITION,
	     STATION_LAST_ACCESSED_DATE,
	     STATION_IS_IN_FAVORITES,
	     STATION_FAVORITES_ID,
	     STATION_URL, 
	     STATION_LOGO
	   };
	   // is_in_favorites > 0 selects favorites; ordering by favorites_id gives the user's chosen
	   // order.
	   Cursor cursor = db.query(STATIONS_TABLE_NAME, columns, STATION_IS_IN_FAVORITES + ">0", null, null, null, STATION_FAVORITES_ID);
	   if(cursor != null) {
	 
	    if (cursor.moveToFirst()) {
	     try{
	      
	      int idIndex = cursor.getColumnIndexOrThrow(STATION_ID);
	      int radiotimeIDIndex = cursor.getColumnIndexOrThrow(STATION_RADIOTIME_GUID_ID);
	      int stationNameIndex = cursor.getColumnIndexOrThrow(STATION_NAME);
	      int bitrateIndex = cursor.getColumnIndexOrThrow(STATION_BITRATE);
	      int lastCompositionIndex = cursor.getColumnIndexOrThrow(STATION_LAST_COMPOSITION);
	      int lastAccessedDateIndex = cursor.getColumnIndexOrThrow(STATION_LAST_ACCESSED_DATE);
	      int isInFavoritesIndex = cursor.getColumnIndexOrThrow(STATION_IS_IN_FAVORITES);
	      int favoritesIDIndex = cursor.getColumnIndexOrThrow(STATION_FAVORITES_ID);
	      int stationUrlIndex = cursor.getColumnIndexOrThrow(STATION_URL);
	      int stationLogoIndex = cursor.getColumnIndexOrThrow(STATION_LOGO);
	      do {
	       String url = cursor.getString(stationUrlIndex);
	       String logo = cursor.getString(stationLogoIndex);
	       
	       StationRecord rec;
	       
	       // As in the recent list, a null or empty url gives a plain StationRecord.
	       if (url == null || url.length() == 0) {
	        rec = new StationRecord (cursor.getInt(idIndex),
	           cursor.getString(radiotimeIDIndex),
	           cursor.getString(stationNameIndex),
	           cursor.getInt(bitrateIndex),
	           cursor.getString(lastCompositionIndex),
	           cursor.getLong(lastAccessedDateIndex),
	           cursor.getInt(isInFavoritesIndex) > 0,
	           cursor.getInt(favoritesIDIndex), 
	           false);   
	       }
	       else {
	        rec = new PartnerStationRecord (cursor.getInt(idIndex),
	           cursor.getString(radiotimeIDIndex),
	           cursor.getString(stationNameIndex),
	           cursor.getInt(bitrateIndex),
	           cursor.getString(lastCompositionIndex),
	           cursor.getLong(lastAccessedDateIndex),
	           cursor.getInt(isInFavoritesIndex) > 0,
	           cursor.getInt(favoritesIDIndex), 
	           false, url, logo);        
	       }
	       
	       result.add(rec);
	      } while (cursor.moveToNext());
	     }
	     catch (IllegalArgumentException e) {
	      Log.e("Storage.getFavoritesStationRecords", e.toString());
	     }
	    }
	    cursor.close();
	   }
	   else {
	    Log.d("Storage.getFavoritesStationRecords", "cursor == null");
	   }
	  }
	  catch (SQLException e) {
	   e.printStackTrace();
	  }
	  finally {
	   db_helper.close();
	  }            
	  return result;
	 }
	 
	 /**
	  * Inserts a station and returns a StationRecord carrying the new row id, or null when the
	  * insert failed and returned -1. The row id is cast to int.
	  */
	 public static StationRecord appendStationRecord(Context ctx,
	                                                 String radiotimeID,
	                                                 String stationName,
	                                                 int bitrate,
	                                                 String lastCompositionName,
	                                                 long lastAccessedDateInMillis,
	                                                 boolean isFavorite,
	                                                 int favoritesId) {
	  long id = insertStationRecord(ctx, radiotimeID, stationName, bitrate, lastCompositionName, lastAccessedDateInMillis, isFavorite, favoritesId);
	  return (id < 0) ? null : new StationRecord((int)id,
	                       radiotimeID,
	                       stationName,
	                       bitrate,
	                       lastCompositionName,
	                       lastAccessedDateInMillis,
	                       isFavorite,
	                       favoritesId, false);
	 }
	 
	 /**
	  * Same as the plain variant but also stores url and logo, and returns a PartnerStationRecord,
	  * or null on failure.
	  */
	 public static PartnerStationRecord appendStationRecord(Context ctx,
             String radiotimeID,
             String stationName,
             int bitrate,
             String lastCompositionName,
             long lastAccessedDateInMillis,
             boolean isFavorite,
             int favoritesId,
             String url,
             String logo) {
		long id = insertStationRecord(ctx, radiotimeID, stationName, bitrate, lastCompositionName, 
									  lastAccessedDateInMillis, isFavorite, favoritesId, url, logo);
		return (id < 0) ? null : new PartnerStationRecord((int)id,
					                   radiotimeID,
					                   stationName,
					                   bitrate,
					                   lastCompositionName,
					                   lastAccessedDateInMillis,
					                   isFavorite,
					                   favoritesId, false, url, logo);
	 }

	 /**
	  * Stores a link station: guid becomes URL_LINK_GUID, the url goes into station_name, bitrate
	  * is -1 and the composition is empty. The returned record uses the url constructor rather
	  * than the full one.
	  */
	 public static StationRecord appendStationRecord(Context ctx,
	                                                 String url,
	                                                 long lastAccessedDateInMillis,
	                                                 boolean isFavorite,
	                                                 int favoritesId) {
		 long id = insertStationRecord(ctx, StationRecord.URL_LINK_GUID, url, -1, "", lastAccessedDateInMillis, isFavorite, favoritesId);
		 return (id < 0) ? null : new StationRecord((int)id,
		                       url,
		                       lastAccessedDateInMillis,
		                       isFavorite,
		                       favoritesId,
		                       false);
	 }
	 
	 /**
	  * Stores the same link fields plus streamUrl and logo, but returns a plain StationRecord. A
	  * later read of this row yields a PartnerStationRecord when streamUrl is non-empty.
	  */
	 public static StationRecord appendStationRecord(Context ctx,
             String url,
             long lastAccessedDateInMillis,
             boolean isFavorite,
             int favoritesId, String streamUrl, String logo) {
		 long id = insertStationRecord(ctx, StationRecord.URL_LINK_GUID, url, -1, "", lastAccessedDateInMillis, isFavorite, favoritesId, streamUrl, logo);
		 return (id < 0) ? null : new StationRecord((int)id,
		                       url,
		                       lastAccessedDateInMillis,
		                       isFavorite,
		                       favoritesId,
		                       false);
	 }
	 
	 /**
	  * Inserts the given record and, on success, writes the new row id into source.mId and returns
	  * the same object; on failure it returns null and leaves source unchanged.
	  */
	 public static StationRecord addStationRecord(Context ctx,
	                                              StationRecord source) {
		 // For a link record the stored row follows the same layout as appendStationRecord with a
		 // url: URL_LINK_GUID, url in the name column, bitrate -1 and empty composition.
		 long id = insertStationRecord(ctx,
				 					   source.isLinkUrl() ? StationRecord.URL_LINK_GUID : source.getRadiotimeGuidId(),
				 					   source.isLinkUrl() ? source.getUrl() : source.getStationName(),
				 					   source.isLinkUrl() ? -1 : source.getBitrate(),
				 					   source.isLinkUrl() ? "" : source.getLastComposition(), //Composition
				 					   source.getLastAccessedDate(),
				 					   source.isFavorite(),
				 					   source.getFavoritesID());
		 
		 if (id < 0)
			 source = null;
		 else
			 source.mId = (int)id;

		 return source;
	 }
	 
	 /**
	  * Chosen over the StationRecord overload only when the argument's static type is
	  * PartnerStationRecord. Besides the link mapping, it also writes getUrl and getLogo into
	  * station_url and station_logo.
	  */
	 public static StationRecord addStationRecord(Context ctx,
             PartnerStationRecord source) {
		 long id = insertStationRecord(ctx,
				 					   source.isLinkUrl() ? StationRecord.URL_LINK_GUID : source.getRadiotimeGuidId(),
				 					   source.isLinkUrl() ? source.getUrl() : source.getStationName(),
				 					   source.isLinkUrl() ? -1 : source.getBitrate(),
				 					   source.isLinkUrl() ? "" : source.getLastComposition(), //Composition
				 					   source.getLastAccessedDate(),
				 					   source.isFavorite(),
				 					   source.getFavoritesID(), source.getUrl(), source.getLogo());

		 if (id < 0)
			 source = null;
		 else
			 source.mId = (int)id;
		 
		 return source;
	 }
	 
	 /**
	  * Overwrites every station column except station_url and station_logo, which keep their
	  * stored values; the row is picked by record.mId, so an unsaved record matches nothing and
	  * returns false.
	  */
	 public static boolean updateStationRecord(Context ctx,
	                                           StationRecord record) {
		  ContentValues values = new ContentValues();
		  values.put(STATION_RADIOTIME_GUID_ID, record.getRadiotimeGuidId());
		  values.put(STATION_NAME, record.getStationName());
		  values.put(STATION_BITRATE, record.getBitrate());
		  values.put(STATION_LAST_COMPOSITION, record.getLastComposition());
		  values.put(STATION_LAST_ACCESSED_DATE, record.getLastAccessedDate());
		  values.put(STATION_IS_IN_FAVORITES, record.isFavorite());
		  values.put(STATION_FAVORITES_ID, record.getFavoritesID());
		  
		  return updateStationRecord(ctx, values, record.mId);
	 }
	 
	 /**
	  * Like the StationRecord overload but also rewrites station_url and station_logo.
	  */
	 public static boolean updateStationRecord(Context ctx,
             PartnerStationRecord record) {
		  ContentValues values = new ContentValues();
		  values.put(STATION_RADIOTIME_GUID_ID, record.getRadiotimeGuidId());
		  values.put(STATION_NAME, record.getStationName());
		  values.put(STATION_BITRATE, record.getBitrate());
		  values.put(STATION_LAST_COMPOSITION, record.getLastComposition());
		  values.put(STATION_LAST_ACCESSED_DATE, record.getLastAccessedDate());
		  values.put(STATION_IS_IN_FAVORITES, record.isFavorite());
		  values.put(STATION_FAVORITES_ID, record.getFavoritesID());
		  values.put(STATION_URL, record.getUrl());
		  values.put(STATION_LOGO, record.getLogo());
		  
		  return updateStationRecord(ctx, values, record.mId);
	 }
	 /**
	  * Deletes by record.mId; false when no row has that id.
	  */
	 public static boolean deleteStationRecord(Context ctx, StationRecord record) {
	  return deleteStationRecord(ctx, record.mId);
	 }
	 
	 
	 /**
	  * The where clause "1" matches every row so delete reports how many were removed; an already
	  * empty table returns false.
	  */
	 public static boolean deleteAllStationRecords(Context context) {
	  boolean result = false;
	  StorageOpenHelper db_helper = new StorageOpenHelper(context);
	  try {
	   SQLiteDatabase db = db_helper.getWritableDatabase();
	   if (db.delete(STATIONS_TABLE_NAME, "1", null) > 0)
	    result = true;
	  }
	  catch (SQLException ex) {
	   ex.printStackTrace();     
	  }
	  finally {
	   db_helper.close();
	  }
	  return result;
	 }
	 
	 /**
	  * Returns every tag, newest date first; empty table or SQLException gives an empty Vector.
	  */
	 public static Vector<TagRecord> getTagRecords(Context context) {
	  Vector<TagRecord> result = new Vector<TagRecord>();
	  StorageOpenHelper db_helper = new StorageOpenHelper(context);

	  try {
	   SQLiteDatabase db = db_helper.getReadableDatabase();
	   String[] columns = new String[] {
	     TAG_ID,
	     TAG_ARTIST,
	     TAG_SONG,
	     TAG_DATE};
	   Cursor cursor = db.query(TAGS_TABLE_NAME, columns, null, null, null, null, TAG_DATE +" DESC");
	   if(cursor != null) {
	 
	    if (cursor.moveToFirst()) {
	     try {
	      int idIndex = cursor.getColumnIndexOrThrow(TAG_ID);
	      int artistIndex = cursor.getColumnIndexOrThrow(TAG_ARTIST);
	      int songIndex = cursor.getColumnIndexOrThrow(TAG_SONG);
	      int dateIndex = cursor.getColumnIndexOrThrow(TAG_DATE);
	      do {
	       TagRecord rec = new TagRecord (cursor.getInt(idIndex),
	          cursor.getString(artistIndex),
	          cursor.getString(songIndex),
	          cursor.getLong(dateIndex));      
	       result.add(rec);
	      } while (cursor.moveToNext());
	     }
	     catch (IllegalArgumentException e) {
	      Log.e("Storage.getTagRecords", e.toString());
	     }
	    }
	    cursor.close();
	   }
	   else {
	    Log.d("Storage.getTagRecords", "cursor == null");
	   }
	  }
	  catch (SQLException ex) {
	   ex.printStackTrace();     
	  }
	  finally {
	   db_helper.close();
	  }         
	  return result;
	 }
	 
	 /**
	  * Inserts a tag and wraps it with its new row id, or returns null when the insert returned
	  * -1.
	  */
	 public static TagRecord appendTagRecord(Context ctx,
	                                         String artist,
	                                         String song,
	                                         long dateInMillis) {
	  long id = insertTagRecord(ctx, artist, song, dateInMillis);
	  return (id < 0) ? null : new TagRecord((int)id,
	          artist,
	          song,
	          dateInMillis);
	 }

	 /**
	  * Rewrites artist, song and date of the tag whose id is record.getTagId(); true when a row
	  * changed.
	  */
	 public static boolean updateTagRecord(Context ctx, TagRecord record) {
	  ContentValues values = new ContentValues();
	  values.put(TAG_ARTIST, record.getArtist());
	  values.put(TAG_SONG, record.getSong());
	  values.put(TAG_DATE, record.getDate());
	  return updateTagRecord(ctx, values, record.getTagId());
	 }

	 /**
	  * Deletes by record.getTagId(); false when no row had that id.
	  */
	 public static boolean deleteTagRecord(Context ctx, TagRecord record) {
	  return deleteTagRecord(ctx, record.getTagId());
	 }

	 /**
	  * Uses the same match-all "1" clause as deleteAllStationRecords; false when there were no
	  * tags.
	  */
	 public static boolean deleteAllTagRecords(Context context) {
	  boolean result = false;
	  StorageOpenHelper db_helper = new StorageOpenHelper(context);
	  try {
	   SQLiteDatabase db = db_helper.getWritableDatabase();
	   if (db.delete(TAGS_TABLE_NAME, "1", null) > 0)
	    result = true;
	  }
	  catch (SQLException ex) {
	   ex.printStackTrace();     
	  }
	  finally {
	   db_helper.close();
	  }
	  return result;
	 }

	 //=============================================== Partner Database Access ====================================================================//

	 public static boolean addGenre(Context context, String genre) {
		// Adds a genre name only if no genres row already has it. Returns false for a duplicate or
		// any exception; otherwise true once the insert call has been made.
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		try {
		  SQLiteDatabase db = db_helper.getWritableDatabase();
		  
		  String[] columns = new String[] {GENRE_NAME};
		  Cursor cursor = db.query(PARTNER_GENRE_TABLE_NAME, columns, GENRE_NAME + "=?",
				  new String[] { String.valueOf(genre) }, null, null, null);
		  
		  // A duplicate name returns false here; the finally block runs as well.
		  if (cursor.getCount() > 0) {
			  cursor.close();
			  db_helper.close();
			  return false;
		  }
		  
		  cursor.close();
		  
		  ContentValues values = new ContentValues();
		  values.put(GENRE_NAME, genre);
	  
		  db.insert(PARTNER_GENRE_TABLE_NAME, "", values);
		  db_helper.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		finally {
			db_helper.close();
		}
	  
		return true;
	 }

	 /**
	  * This removes a partner's streams, stations and genre links. It keeps the genres rows, which
	  * all partners share by name, and the partners row with its date. It returns true only when
	  * both streams and stations had rows; the genre-link count is ignored. Any failure reaches
	  * the caller.
	  */
	 public static boolean cleanPartner(Context context, int partner_id) {
		  StorageOpenHelper db_helper = new StorageOpenHelper(context);
		  try {
			  SQLiteDatabase db = db_helper.getWritableDatabase(); 

			  // partner_id is an int concatenated into the clause, so the same clause serves all
			  // three deletes.
			  String where = PARTNER_ID + "=" + partner_id;  
			  int streamCount = db.delete(PARTNER_STREAM_TABLE_NAME, where, null);
			  int stationCount = db.delete(PARTNER_STATIONS_TABLE_NAME, where, null);
			  db.delete(PARTNER_GENRE_ENTRE_TABLE_NAME, where, null);
			  
			  return streamCount > 0 && stationCount > 0;
		  }
		  finally {
			  db_helper.close();
		  }
	 }
	 
	 /**
	  * Writes a CompleteStation outline as a partner_stations row tagged with partner id id, then
	  * one streams row for each of its streams pointing to the new row id. Unlike
	  * addPartnerStation it writes no genre links.
	  */
	 public static boolean insertAudioOutline(Context context, AudioOutline outline, int id) {
		boolean result = false;
		
		// Only CompleteStation outlines are written; others return false, and so does a write
		// that fails.
		if (outline instanceof CompleteStation) {
			StorageOpenHelper db_helper = new StorageOpenHelper(context);
			try {
				SQLiteDatabase db = db_helper.getWritableDatabase();
				
				ContentValues stationEntry = new ContentValues();
				
				stationEntry.put(PARTNER_ID, id);
				
				stationEntry.put(STATION_NAME, outline.getText());
				stationEntry.put(STATION_URL, outline.getUrl());
				stationEntry.put(GUIDE_ID, outline.getGuideId());
				stationEntry.put(DESCRIPTION, outline.getSubtext());
				stationEntry.put(LOGO_URL, outline.getImage());
	
				// The returned rowid becomes partner_station_id in each stream row below.
				long newRowID = db.insert(PARTNER_STATIONS_TABLE_NAME, "", stationEntry);
	
				CompleteStation station = (CompleteStation) outline;
				
				for (AudioStream stream : station.getStreams() ) {
					ContentValues streamvalues = new ContentValues();
					
					streamvalues.put(PARTNER_ID, id);
					streamvalues.put(PARTNER_STATION_ID, newRowID);
					
					streamvalues.put(STATION_BITRATE, stream.getBitrate());
					// Only the first format of a stream is stored; an empty formats array throws,
					// which is caught and returns false after the station row was already written.
					streamvalues.put(FORMAT_CODE, stream.getFormats()[0].getId());
					streamvalues.put(STREAM_URL, stream.getUrl());
					
					db.insert(PARTNER_STREAM_TABLE_NAME, "", streamvalues);
				}
				result = true;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				db_helper.close();
			}
		}
		return result;
	 }
	 
	 /**
	  * Reads every partners row into a Partner with its date parsed. An empty table gives an empty
	  * list; a null cursor, an unparsable date or an SQL failure gives null.
	  */
	 public static List<Partner> getPartnerList(Context context) {
	  StorageOpenHelper db_helper = new StorageOpenHelper(context);
	  // A local instance, so each call gets its own formatter; its pattern is the one used when
	  // the date was written.
	  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  
	  try {
	   SQLiteDatabase db = db_helper.getReadableDatabase();
	   String[] columns = new String[] {
	     PARTNER_ID,
	     PARTNER_NAME,
	     LAST_UPDATED,
	     LIST_URL
	   };
	   Cursor cursor = db.query(PARTNERS_TABLE_NAME, columns, null, null, null, null, null);
	   LinkedList<Partner> result = new LinkedList<Partner>();
	   if(cursor != null) {
	    if (cursor.moveToFirst()) {
	     try {
	      int idIndex = cursor.getColumnIndexOrThrow(PARTNER_ID);
	      int nameIndex = cursor.getColumnIndexOrThrow(PARTNER_NAME);
	      int updatedIndex = cursor.getColumnIndexOrThrow(LAST_UPDATED);
	      int urlIndex = cursor.getColumnIndexOrThrow(LIST_URL);
	      
	      do {
	       Partner rec = new Partner(cursor.getInt(idIndex),
	          cursor.getString(nameIndex),
	          dateFormat.parse(cursor.getString(updatedIndex)),
	          cursor.getString(urlIndex));
	       result.add(rec);
	      } while (cursor.moveToNext());
	     }
	     catch (IllegalArgumentException e) {
	      Log.e("Storage.getPartnerList", e.toString());
	     }
	    }
	    // Reached on success and after a logged missing-column error, in which case the partial
	    // list is returned.
	    cursor.close();
	    
	    return result;  
	   }
	   else {
	    Log.d("Storage.getPartnerList", "cursor == null");
	   }
	  }
	  catch (Exception ex) {
	   ex.printStackTrace();     
	  }
	  finally {
	   db_helper.close();
	  }
	  return null;
	 }
	
	 /**
	  * Lists the genres linked to partner id through genre_entries, sorted by name, as
	  * QueryOutline entries carrying name, genre row id and partner id. Returns an empty list when
	  * none match, or null if the database could not be opened.
	  */
	 public static List<Outline> getGenreOutlines(Context context, int id) {
		StorageOpenHelper db_helper = new StorageOpenHelper(context);
		LinkedList<Outline> result = null;
		
		try {
			SQLiteDatabase db = db_helper.getReadableDatabase();
			String[] columns = new String[] {STATION_ID, GENRE_NAME};
	
			// The IN subquery returns each genre once even when many stations of the partner link
			// to it; for example three links to one genre still give one outline.
			String format = "id in (SELECT %s FROM %s WHERE %s = %s)";
			String addlSelect = String.format(format, GENRE_ID, PARTNER_GENRE_ENTRE_TABLE_NAME, 
					PARTNER_ID, id);
			
			// Genre names sort in ascending order under SQLite's default collation.
			Cursor cursor = db.query(PARTNER_GENRE_TABLE_NAME, columns, addlSelect, null, null, null, GENRE_NAME + " ASC");
			
			result = new LinkedList<Outline>();
			
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					try {
						int nameIndex = cursor.getColumnIndexOrThrow(GENRE_NAME);
						int idIndex = cursor.getColumnIndexOrThrow(STATION_ID);
						do {
							String name = cursor.getString(nameIndex);
							
							QueryOutline out = new QueryOutline();
							
							out.setDisplayName(name);
							out.setGenre(cursor.getInt(idIndex));
							out.setPartner(id);
							result.add(out);
						} while (cursor.moveToNext());
					}
					catch (IllegalArgumentException e) {
						Log.e("Storage.getGenreList", e.toString());
					}
				}
				cursor.close();
			}
			else
				Log.d("Storage.getGenreList", "cursor == null");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db_helper.close();
		}  
		
		return result;            
	 }
	 
	 /**
	  * Returns the stations of partner id that are linked to genre, each as a OneClubOutline
	  * holding all of its streams. Stations without any stream row are left out; a failure after
	  * the list is created returns whatever was gathered.
	  */
	 public static List<Outline> queryForStations(Context context, int id, int genre) {
		 StorageOpenHelper db_helper = new StorageOpenHelper(context);
		 LinkedList<Outline> result = null;
			
		 try {
			SQLiteDatabase db = db_helper.getReadableDatabase();
			String[] columns = new String[] {STATION_ID, PARTNER_ID, STATION_NAME, STATION_URL, 
											 GUIDE_ID, DESCRIPTION, LOGO_URL};
			String[] argsCols = new String[] {PARTNER_ID, PARTNER_STATION_ID, STATION_BITRATE, FORMAT_CODE, STREAM_URL};
	
			// %d needs int arguments, so id and genre are formatted as numbers directly in the
			// clause.
			String format = "%s = %d AND id IN (SELECT %s FROM %s WHERE %s = %d)";
			String addlSelect = String.format(format, PARTNER_ID, id, PARTNER_STATION_ID, PARTNER_GENRE_ENTRE_TABLE_NAME, 
																GENRE_ID, genre);

			Cursor cursor = db.query(PARTNER_STATIONS_TABLE_NAME, columns, addlSelect, null, null, null, null);
			
			result = new LinkedList<Outline>();
			
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					try	{
						int nameIndex = cursor.getColumnIndexOrThrow(STATION_NAME);
						int urlIndex = cursor.getColumnIndexOrThrow(STATION_URL);
						int guide_idIndex = cursor.getColumnIndexOrThrow(GUIDE_ID);
						int descIndex = cursor.getColumnIndexOrThrow(DESCRIPTION);
						int imageIndex = cursor.getColumnIndexOrThrow(LOGO_URL);
						int idIndex = cursor.getColumnIndexOrThrow(STATION_ID);
						
						do {
							OneClubOutline out = new OneClubOutline(cursor.getString(nameIndex), 
									   								cursor.getString(urlIndex),
									   								cursor.getString(guide_idIndex),
									   								cursor.getString(descIndex),
									   								cursor.getString(imageIndex)); 
							int stationRowId = cursor.getInt(idIndex);
							
							// One extra query per station reads its streams by the station's row
							// id.
							Cursor childCursor = db.query(PARTNER_STREAM_TABLE_NAME, argsCols, 
									PARTNER_STATION_ID + " = " + stationRowId, null, null, null, null);
							
							// stations without streams are skipped
							if (childCursor.moveToFirst()) {
								try {
									int bitrateIndex = childCursor.getColumnIndexOrThrow(STATION_BITRATE);
									int formatIndex = childCursor.getColumnIndexOrThrow(FORMAT_CODE);
									int urlStreamIndex = childCursor.getColumnIndexOrThrow(STREAM_URL);
									
									do {
										AudioStream stream = new AudioStream();
										
										stream.setBitrate(childCursor.getInt(bitrateIndex));
										stream.setUrl(childCursor.getString(urlStreamIndex));
										
										FormatType[] formats = new FormatType[1];
										// Each stream was stored with one format id, so the
										// rebuilt stream has a one-element formats array.
										formats[0] = FormatType.getFormatType(childCursor.getInt(formatIndex));
										
										stream.setFormats(formats);
										
										out.getStreams().add(stream);
										
										// Raises the outline's bitrate whenever a stream's bitrate
										// is higher; starting from 0 with streams of 64, 128 and
										// 96, it ends at 128.
										int childBitrate = childCursor.getInt(bitrateIndex);
										if (out.getBitrate() <  childBitrate)
											out.setBitrate(childBitrate);
										
									} while (childCursor.moveToNext());
								}
								catch (IllegalArgumentException ex) {
									ex.printStackTrace();
								}
								
								// Added after its stream loop, even if a missing column cut that
								// loop short.
								result.add(out);
							}
							childCursor.close();
						} while (cursor.moveToNext());
					}
					catch (IllegalArgumentException e) {
						Log.e("Storage.queryForStations", e.toString());
					}
				}
				cursor.close();
			}
			else
				Log.d("Storage.queryForStations", "cursor == null");
			
			// The finally block still closes the helper after this return.
			return result;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db_helper.close();
		}
		
		// Reached only after an exception; result is then null or partly filled.
		return result;
	 }

	 /**
	  * Writes a CompleteStation as a partner station with its streams and genre links, creating
	  * genres rows for unknown names. Returns true after all writes; false for other outline types
	  * or on any exception, with rows already written left in place.
	  */
	 public static boolean addPartnerStation(Context context, int partner_id, Outline outline) {
		 boolean isValid = false;
		 
		 if (outline instanceof CompleteStation) {
			 StorageOpenHelper db_helper = new StorageOpenHelper(context);
			 try {
				SQLiteDatabase db = db_helper.getReadableDatabase();
				
				AudioOutline aOut = (AudioOutline)outline;
				
				ContentValues values = new ContentValues();
				
				values.put(PARTNER_ID, partner_id);
				values.put(STATION_NAME, outline.getText());
				values.put(STATION_URL, outline.getUrl());
				values.put(GUIDE_ID, outline.getGuideId());
				values.put(DESCRIPTION, outline.getSubtext());
				values.put(LOGO_URL, aOut.getImage());
				
				// This rowid ties the streams and genre_entries rows below to the station.
				long stationRowId = db.insert(PARTNER_STATIONS_TABLE_NAME, "", values);
				
				CompleteStation station = (CompleteStation)outline;
				
				for(AudioStream audio : station.getStreams()) {
					ContentValues streamValues = new ContentValues();
					
					streamValues.put(PARTNER_ID, partner_id);
					streamValues.put(PARTNER_STATION_ID, stationRowId);
					streamValues.put(STATION_BITRATE, audio.getBitrate());
					// As in insertAudioOutline, only the first format id of each stream is stored.
					streamValues.put(FORMAT_CODE, audio.getFormats()[0].getId());
					streamValues.put(STREAM_URL, audio.getUrl());
					
					db.insert(PARTNER_STREAM_TABLE_NAME, "", streamValues);
				}
				
				List<String> genres = station.getGenres();
				
				String[] columnNames = new String[] {STATION_ID, GENRE_NAME};
				
				for (String genre : genres) {
					Cursor cursor = db.query(PARTNER_GENRE_TABLE_NAME, columnNames, GENRE_NAME + " = ?",
						new String[] { String.valueOf(genre) }, null, null, null);
					
					// link to an existing genre, or create the genre first
					if (cursor.moveToFirst()) {
						int genreIdIndex = cursor.getColumnIndexOrThrow(STATION_ID);
						long genreId = 0L;
						// If several genres rows share the name, the id of the last one read is
						// used; with ids 4 and 9 the link gets 9.
						do {
							genreId = cursor.getLong(genreIdIndex); 
						} while (cursor.moveToNext());
						
						cursor.close();
						
						ContentValues linkValues = new ContentValues();
						
						linkValues.put(PARTNER_STATION_ID, stationRowId);
						linkValues.put(PARTNER_ID, partner_id);
						linkValues.put(GENRE_ID, genreId);
						
						db.insert(PARTNER_GENRE_ENTRE_TABLE_NAME, "", linkValues);
					}
					else {
						cursor.close();
						ContentValues genreValues = new ContentValues();
						
						genreValues.put(GENRE_NAME, genre);
						
						// The new genre's rowid is used for the link, so a name added here is
						// found by the next lookup.
						long genreRowId = db.insert(PARTNER_GENRE_TABLE_NAME, "", genreValues);
						
						ContentValues linkValues = new ContentValues();
						
						linkValues.put(GENRE_ID, genreRowId);
						linkValues.put(PARTNER_ID, partner_id);
						linkValues.put(PARTNER_STATION_ID, stationRowId);
						
						db.insert(PARTNER_GENRE_ENTRE_TABLE_NAME, "", linkValues);
					}	
				}
				
				isValid = true;
			} 
			catch (Exception ex) {
				ex.printStackTrace();
				isValid = false;
			}
			finally {
				db_helper.close();
			}
		 }
		 
		 return isValid;
	 }
	 
	 /**
	  * Writes date as last_updated text for the partner with partnerId. Returns true only when
	  * exactly one row changed, so a missing partner, two rows with the same partner_id, or an
	  * exception all give false.
	  */
	 public static boolean updatePartnerDate(Context context, int partnerId, Date date) {
		 boolean update = false;
		 StorageOpenHelper db_helper = new StorageOpenHelper(context);
		 try {
			SQLiteDatabase db = db_helper.getReadableDatabase();
			SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			ContentValues values = new ContentValues();
			
			values.put(LAST_UPDATED, isoFormat.format(date));
			
			// The id is quoted, but the INTEGER affinity of partner_id makes SQLite compare it as
			// a number, so '2' matches 2.
			int count = db.update(PARTNERS_TABLE_NAME, values, PARTNER_ID + "= '" + partnerId + "'", null);
			
			if (count == 1)
				update = true;
			else
				update = false;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			db_helper.close();
		}
		
		return update;
	 }
}
