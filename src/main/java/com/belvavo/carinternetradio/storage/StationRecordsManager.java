/*
 * Keeps the app's recent-stations and favorite-stations lists in memory as one shared instance,
 * loading both from Storage when first created and writing each change back through Storage. Each
 * add method either finds a matching record, updates and persists it and moves it to the front,
 * returning false, or stores a new record at the front and returns true; after a change the single
 * registered listener is told which list changed. Favorites carry a favorites ID, where 1 to 5 are
 * presets with fixed slots and higher IDs are ordinary favorites. getFavoriteRecords merges both
 * into one ID-ordered view that slot lookups, capacity checks and next/previous navigation read.
 */
package com.belvavo.carinternetradio.storage;

import android.content.Context;

import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.freecir.R;

import java.util.Vector;

public class StationRecordsManager {
	/**
	 * Callback for list changes; the int passed is one of the LIST_TYPE constants, with
	 * LIST_TYPE_ALL sent by remove() because a removed record may have been in either list.
	 */
	public interface OnListChangedListener {
		final static int LIST_TYPE_ALL = 0;
		final static int LIST_TYPE_RECENT = 1;
		final static int LIST_TYPE_FAVORITE = 2;

		public void ListChanged(int changedType);
	}

	/**
	 * Caps the recent list and the merged favorites view, placeholders included, and bounds the
	 * free-slot search to IDs 1 to 1023.
	 */
	private final int MAX_RECORDS_COUNT = 1024;

	/**
	 * The single instance; it is null until createInstance runs and again after destroy.
	 */
	private static StationRecordsManager mStationRecordsManager = null;

	private Context mContext = null;
	private Vector<StationRecord> mRecentStationsList = new Vector<StationRecord>();
	private Vector<StationRecord> mFavoritesStationsList = new Vector<StationRecord>();
	private OnListChangedListener mOnListChangedListener = null;

	/**
	 * Each list has its own monitor, and remove() and getFavoriteRecords() are always called
	 * outside these blocks, so no method holds both at once.
	 */
	private Object syncFavoriteObj = new Object();
	private Object syncRecentObj = new Object();

	/**
	 * Loads both lists from Storage, replacing a null result with an empty Vector so later loops
	 * never see null.
	 */
	private StationRecordsManager(Context context)
	{
		mContext = context;
		synchronized(syncRecentObj) {
			mRecentStationsList = Storage.getRecentStationRecords(mContext);
			if (mRecentStationsList == null) {
				mRecentStationsList = new Vector<StationRecord>();
			}
		}
		synchronized(syncFavoriteObj) {
			mFavoritesStationsList = Storage.getFavoritesStationRecords(mContext);
			if (mFavoritesStationsList == null) {
				mFavoritesStationsList = new Vector<StationRecord>();
			}
		}
	}

	/**
	 * Only the first call builds the instance and stores the listener; later calls return the
	 * existing instance and ignore their context and listener.
	 */
	public static StationRecordsManager createInstance(Context context, OnListChangedListener listener)
	{
		if (mStationRecordsManager == null) {
			mStationRecordsManager = new StationRecordsManager(context);
			mStationRecordsManager.mOnListChangedListener = listener;
		}
		return mStationRecordsManager;
	}

	public static StationRecordsManager getInstance()
	{
		return mStationRecordsManager;
	}

	/**
	 * Drops the lists and listener of the old instance, so a caller still holding it will fail on
	 * list access, except getNext/PrevFavorite, which check for null; a later createInstance
	 * builds a fresh one.
	 */
	public static void destroy()
	{
		if (mStationRecordsManager != null) {
			mStationRecordsManager.mRecentStationsList = null;
			mStationRecordsManager.mFavoritesStationsList = null;
			mStationRecordsManager.mOnListChangedListener = null;
		}
		mStationRecordsManager = null;
		System.gc();
	}

	/**
	 * Vector.clone is a shallow copy: the caller may add or remove entries freely, but the record
	 * objects are the same ones this manager holds.
	 */
	public Vector<StationRecord> getRecentStationsRecords()
	{
		return (Vector<StationRecord>) mRecentStationsList.clone();
	}

	/**
	 * Builds the merged favorites view: five placeholders with preset IDs 1 to 5, then each stored
	 * favorite inserted by ascending favorites ID. Example: stored IDs 7 then 2 start from
	 * [1,2,3,4,5]; 7 is larger than all and is appended, giving [1,2,3,4,5,7]; 2 meets the
	 * placeholder 2, which is removed and replaced, giving [1,2',3,4,5,7].
	 */
	public Vector<StationRecord> getFavoriteRecords()
	{
		Vector<StationRecord> returned = new Vector<StationRecord>();
		for (int presetID = 1; presetID <= 5; presetID ++) {
			returned.add(new StationRecord(-1, "-1", mContext.getString(R.string.empty_spot), -1, "", -1l, true, presetID, true));
		}
		synchronized (syncFavoriteObj) {
			for (StationRecord rec : mFavoritesStationsList) {
				boolean isInserted = false;
				for (int i = 0; i < returned.size(); i ++) {
					if (rec.getFavoritesID() > returned.get(i).getFavoritesID()) {
						continue;						
					} else {
						// Only preset IDs replace the entry they meet; two favorites sharing an ID
						// above 5 both stay, the later one placed before the earlier.
						if ((rec.getFavoritesID() == returned.get(i).getFavoritesID()) && rec.getFavoritesID() <= 5) {
							returned.remove(returned.get(i));
						}
						returned.insertElementAt(rec, i);
						isInserted = true;
						break;
					}
				}
				if (!isInserted) {
					returned.add(rec);
				}
			}
		}
		return returned;
	}

	/**
	 * The match ignores case; a null ID never matches, so the result is null.
	 */
	public StationRecord getRecentRecordByRadiotimeGuidId(String radioTimeGuidID)
	{
		synchronized(syncRecentObj) {
			for (StationRecord rec : mRecentStationsList) {
				if (rec.getRadiotimeGuidId().equalsIgnoreCase(radioTimeGuidID)) {
					return rec;
				}
			}
		}
		return null;
	}

	public StationRecord getFavoriteRecordByRadiotimeGuidId(String radioTimeGuidID)
	{
		if (radioTimeGuidID != null) {
			synchronized(syncFavoriteObj) {
				for (StationRecord rec : mFavoritesStationsList) {
					if (rec.getRadiotimeGuidId().equalsIgnoreCase(radioTimeGuidID)) {
						return rec;
					}
				}
			}
		}
		return null;
	}

	public StationRecord getFavoriteRecordByURL(String url)
	{
		if (url != null) {
			synchronized(syncFavoriteObj) {
				for (StationRecord rec : mFavoritesStationsList) {
					// Only link-URL records and partner records are compared by URL, so a plain
					// record is never returned here even if its URL matches.
					if ((rec.isLinkUrl() || rec instanceof PartnerStationRecord) && rec.getUrl().equalsIgnoreCase(url)) {
						return rec;
					}
				}
			}
		}
		return null;
	}

	// favID = 1..5 -- presets
	// favID = 6 and above -- common favorites
	public StationRecord getFavoriteRecord(int favID)
	{
		// Reads the merged view, so IDs 1 to 5 always return something (the placeholder when
		// empty), while an unused ID above 5 returns null.
		for (StationRecord rec : getFavoriteRecords()) {
			if (rec.getFavoritesID() == favID) {
				return rec;
			}
		}
		return null;
	}

	/**
	 * Matches by guid case-insensitively; an existing entry is updated and moved to the front only
	 * if Storage reports success, otherwise it keeps its place.
	 */
	public boolean addRecent(String radioTimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis) throws Exception
	{
		synchronized(syncRecentObj) {
			for (StationRecord ms : mRecentStationsList) {
				if (ms.getRadiotimeGuidId().equalsIgnoreCase(radioTimeGuidId)) {
					ms.setStationName(stationName);
					ms.setBitrate(bitrate);
					ms.setLastComposition(lastComposition);
					ms.setLastAccessedDate(lastAccessedDateInMillis);
					boolean success = Storage.updateStationRecord(mContext, ms);
					if (success) {
						mRecentStationsList.removeElement(ms);
						mRecentStationsList.insertElementAt(ms, 0);

						if (mOnListChangedListener != null) {
							mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_RECENT);
						}
					}
					// False means an existing entry was found, whether or not its update was
					// saved; no new record is created.
					return false;
				}
			}
		}
		// At capacity the oldest entry, the last one, is evicted through remove(), which also
		// deletes it from storage and fires a LIST_TYPE_ALL notice before the LIST_TYPE_RECENT one
		// below.
		if (mRecentStationsList.size() >= MAX_RECORDS_COUNT) {
			remove(mRecentStationsList.lastElement());
		}
		synchronized(syncRecentObj) {
			mRecentStationsList.insertElementAt(Storage.appendStationRecord(mContext, radioTimeGuidId, stationName, bitrate, lastComposition, lastAccessedDateInMillis, false, MAX_RECORDS_COUNT), 0);
		}
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_RECENT);
		}
		return true;
	}

	public boolean addRecent(String radioTimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis,
			String streamUrl, String streamLogo) throws Exception
	{
		synchronized(syncRecentObj) {
			for (StationRecord ms : mRecentStationsList) {
				if (ms.getRadiotimeGuidId().equalsIgnoreCase(radioTimeGuidId)) {
					ms.setStationName(stationName);
					ms.setBitrate(bitrate);
					ms.setLastComposition(lastComposition);
					ms.setLastAccessedDate(lastAccessedDateInMillis);
					// Partner records also take the new stream URL and logo; other record types
					// ignore them.
					if (ms instanceof PartnerStationRecord) {
						((PartnerStationRecord)ms).setUrl(streamUrl);
						((PartnerStationRecord)ms).setLogoUrl(streamLogo);
					}
					boolean success = Storage.updateStationRecord(mContext, ms);
					if (success) {
						mRecentStationsList.removeElement(ms);
						mRecentStationsList.insertElementAt(ms, 0);

						if (mOnListChangedListener != null) {
							mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_RECENT);
						}
					}
					return false;
				}
			}
		}
		if (mRecentStationsList.size() >= MAX_RECORDS_COUNT) {
			remove(mRecentStationsList.lastElement());
		}
		synchronized(syncRecentObj) {
			mRecentStationsList.insertElementAt(Storage.appendStationRecord(mContext, radioTimeGuidId, stationName, bitrate, lastComposition, lastAccessedDateInMillis, false, MAX_RECORDS_COUNT,
					streamUrl, streamLogo), 0);
		}
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_RECENT);
		}
		return true;
	}

	public boolean addRecent(String stationURL, long lastAccessedDateInMillis) throws Exception
	{
		synchronized(syncRecentObj) {
			for (StationRecord record : mRecentStationsList) {
				// URL entries are matched only among link-URL records, and only their access date
				// is refreshed.
				if (record.isLinkUrl()) {
					if (record.getUrl().equalsIgnoreCase(stationURL)) {
						record.setLastAccessedDate(lastAccessedDateInMillis);
						boolean success = Storage.updateStationRecord(mContext, record);
						if (success) {
							mRecentStationsList.removeElement(record);
							mRecentStationsList.insertElementAt(record, 0);

							if (mOnListChangedListener != null) {
								mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_RECENT);
							}
						}
						return false;
					}
				}
			}
		}
		if (mRecentStationsList.size() >= MAX_RECORDS_COUNT) {
			remove(mRecentStationsList.lastElement());
		}
		synchronized(syncRecentObj) {
			mRecentStationsList.insertElementAt(Storage.appendStationRecord(mContext, stationURL, lastAccessedDateInMillis, false, MAX_RECORDS_COUNT), 0);
		}
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_RECENT);
		}
		return true;
	}

	public boolean addFavorite(String radioTimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis, int favoritesID) throws Exception
	{
		// Assigning a preset first removes whatever the merged view shows in that slot, a real
		// favorite or the placeholder, so the new station takes the slot. If the same station
		// already sits there it is removed here and then stored again as new below.
		if (favoritesID >= 1 && favoritesID <= 5) {
			for (StationRecord record : getFavoriteRecords()) {
				if (record.getFavoritesID() == favoritesID) {
					remove(record);
					break;
				}
			}
		}
		synchronized(syncFavoriteObj) {
			for (StationRecord ms : mFavoritesStationsList) {
				if (ms.getRadiotimeGuidId().equalsIgnoreCase(radioTimeGuidId)) {
					ms.setStationName(stationName);
					ms.setBitrate(bitrate);
					ms.setLastComposition(lastComposition);
					ms.setLastAccessedDate(lastAccessedDateInMillis);
					ms.setFavorite(true);
					ms.setFavoritesID(favoritesID);
					boolean success = Storage.updateStationRecord(mContext, ms);
					if (success) {
						mFavoritesStationsList.removeElement(ms);
						mFavoritesStationsList.insertElementAt(ms, 0);
						if (mOnListChangedListener != null) {
							mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
						}
					}
					return false;
				}
			}
		}
		// The size counts the five placeholders; presets skip this check since they replace an
		// existing slot rather than grow the list.
		if (getFavoriteRecords().size() >= MAX_RECORDS_COUNT) {
			if (favoritesID < 1 || favoritesID > 5) {
				throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
			}
		}
		synchronized(syncFavoriteObj) {
			mFavoritesStationsList.insertElementAt(Storage.appendStationRecord(mContext, radioTimeGuidId, stationName, bitrate, lastComposition, lastAccessedDateInMillis, true, favoritesID), 0);
		}
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
		}
		return true;
	}

	public boolean addFavorite(String stationURL, long lastAccessedDateInMillis, int favoritesID) throws Exception
	{
		if (stationURL == null) {
			return false;
		}
		// The URL is trimmed before matching and storing, so stations differing only by
		// surrounding spaces count as one.
		stationURL = stationURL.trim();

		if (favoritesID >= 1 && favoritesID <= 5) {
			for (StationRecord record : getFavoriteRecords()) {
				if (record.getFavoritesID() == favoritesID) {
					remove(record);
					break;
				}
			}
		}
		synchronized(syncFavoriteObj) {
			for (StationRecord record : mFavoritesStationsList) {
				if (record.isLinkUrl()) {
					if (record.getUrl().equalsIgnoreCase(stationURL)) {
						record.setLastAccessedDate(lastAccessedDateInMillis);
						record.setFavorite(true);
						record.setFavoritesID(favoritesID);
						boolean success = Storage.updateStationRecord(mContext, record);
						if (success) {
							mFavoritesStationsList.removeElement(record);
							mFavoritesStationsList.insertElementAt(record, 0);

							if (mOnListChangedListener != null) {
								mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
							}
						}
						return false;
					}
				}
			}
		}
		if (getFavoriteRecords().size() >= MAX_RECORDS_COUNT) {
			if (favoritesID < 1 || favoritesID > 5) {
				throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
			}
		}
		synchronized(syncFavoriteObj) {
			mFavoritesStationsList.insertElementAt(Storage.appendStationRecord(mContext, stationURL, lastAccessedDateInMillis, true, favoritesID), 0);
		}
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
		}
		return true;
	}

	public boolean addFavorite(String radioTimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis, int favoritesID,
			String streamUrl, String logo) throws Exception
	{
		if (favoritesID >= 1 && favoritesID <= 5) {
			for (StationRecord record : getFavoriteRecords()) {
				if (record.getFavoritesID() == favoritesID) {
					remove(record);
					break;
				}
			}
		}
		synchronized(syncFavoriteObj) {
			for (StationRecord ms : mFavoritesStationsList) {
				if (ms.getRadiotimeGuidId().equalsIgnoreCase(radioTimeGuidId)) {
					// A partner record with the same guid but a different stream URL is skipped,
					// so one guid can appear as several favorites with different streams.
					if (ms instanceof PartnerStationRecord) {
						if (!((PartnerStationRecord)ms).getUrl().equalsIgnoreCase(streamUrl)) {
							continue;
						}
					}
					ms.setStationName(stationName);
					ms.setBitrate(bitrate);
					ms.setLastComposition(lastComposition);
					ms.setLastAccessedDate(lastAccessedDateInMillis);
					ms.setFavorite(true);
					ms.setFavoritesID(favoritesID);
					if (ms instanceof PartnerStationRecord) {
						((PartnerStationRecord)ms).setUrl(streamUrl);
						((PartnerStationRecord)ms).setLogoUrl(logo);
					}
					boolean success = Storage.updateStationRecord(mContext, ms);
					if (success) {
						mFavoritesStationsList.removeElement(ms);
						mFavoritesStationsList.insertElementAt(ms, 0);
						if (mOnListChangedListener != null) {
							mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
						}
					}
					return false;
				}
			}
		}
		if (getFavoriteRecords().size() >= MAX_RECORDS_COUNT) {
			if (favoritesID < 1 || favoritesID > 5) {
				throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
			}
		}
		synchronized(syncFavoriteObj) {
			mFavoritesStationsList.insertElementAt(Storage.appendStationRecord(mContext, radioTimeGuidId, stationName, bitrate, lastComposition,
					lastAccessedDateInMillis, true, favoritesID, streamUrl, logo), 0);
		}
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
		}
		return true;
	}

	/**
	 * Refuses a record already among favorites, matched by URL for link entries and by guid
	 * otherwise, returning false with nothing changed.
	 */
	public boolean addFavorite(StationRecord prevRecord, int favoritesID) throws Exception
	{
		synchronized(syncFavoriteObj) {
			for (StationRecord ms : mFavoritesStationsList) {
				if (ms.isLinkUrl()) {
					if (ms.getUrl().equalsIgnoreCase(prevRecord.getUrl())) {
						return false;
					}
				} else {
					if (ms.getRadiotimeGuidId().equalsIgnoreCase(prevRecord.getRadiotimeGuidId())) {
						return false;
					}
				}
			}
		}

		if (favoritesID >= 1 && favoritesID <= 5) {
			for (StationRecord record : getFavoriteRecords()) {
				if (record.getFavoritesID() == favoritesID) {
					remove(record);
					break;
				}
			}
		}
		if (getFavoriteRecords().size() >= MAX_RECORDS_COUNT) {
			if (favoritesID < 1 || favoritesID > 5) {
				throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
			}
		}
		// The caller's own record object is marked as a favorite here, after the capacity check so
		// a thrown exception leaves it untouched.
		prevRecord.setFavorite(true);
		prevRecord.setFavoritesID(favoritesID);
		synchronized(syncFavoriteObj) {
			mFavoritesStationsList.insertElementAt(Storage.addStationRecord(mContext, prevRecord), 0);
		}
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
		}
		return true;
	}

	/**
	 * Probes IDs from 1 upward for the first empty preset placeholder or unused higher ID.
	 * Example: presets 1 and 2 set, 3 empty gives 3; all five set plus favorites 6 and 7 gives 8.
	 * Throws only when IDs 1 to 1023 are all taken.
	 */
	public boolean addFavoriteToFreeSlot(String radioTimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis) throws Exception
	{
		int freeSlot = -1;
		StationRecord prevFavorite = null;
		for (int testSlot = 1; testSlot < MAX_RECORDS_COUNT; testSlot ++) {
			StationRecord record = getFavoriteRecord(testSlot);
			if (record == null || record.isEmptySpot()) {
				freeSlot = testSlot;
				prevFavorite = record;
				break;
			}
		}
		if (freeSlot >= 1) {
			return addFavorite(radioTimeGuidId, stationName, bitrate, lastComposition, lastAccessedDateInMillis, (prevFavorite != null ? prevFavorite.getFavoritesID() : freeSlot));
		}
		throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
	}
	
	public boolean addFavoriteToFreeSlot(String radioTimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis, 
			String streamUrl, String streamLogo) throws Exception
	{
		int freeSlot = -1;
		StationRecord prevFavorite = null;
		for (int testSlot = 1; testSlot < MAX_RECORDS_COUNT; testSlot ++) {
			StationRecord record = getFavoriteRecord(testSlot);
			if (record == null || record.isEmptySpot()) {
				freeSlot = testSlot;
				prevFavorite = record;
				break;
			}
		}
		if (freeSlot >= 1) {
			return addFavorite(radioTimeGuidId, stationName, bitrate, lastComposition, lastAccessedDateInMillis, (prevFavorite != null ? prevFavorite.getFavoritesID() : freeSlot),
					streamUrl, streamLogo);
		}
		throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
	}

	public boolean addFavoriteToFreeSlot(String stationURL, long lastAccessedDateInMillis) throws Exception
	{
		int freeSlot = -1;
		StationRecord prevFavorite = null;
		for (int testSlot = 1; testSlot < MAX_RECORDS_COUNT; testSlot ++) {
			StationRecord record = getFavoriteRecord(testSlot);
			if (record == null || record.isEmptySpot()) {
				freeSlot = testSlot;
				prevFavorite = record;
				break;
			}
		}
		if (freeSlot >= 1) {
			return addFavorite(stationURL, lastAccessedDateInMillis, (prevFavorite != null ? prevFavorite.getFavoritesID() : freeSlot));
		}
		throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
	}

	public boolean addFavoriteToFreeSlot(StationRecord record) throws Exception
	{
		int freeSlot = -1;
		StationRecord prevFavorite = null;
		for (int testSlot = 1; testSlot < MAX_RECORDS_COUNT; testSlot ++) {
			StationRecord existedRecord = getFavoriteRecord(testSlot);
			if (existedRecord == null || existedRecord.isEmptySpot()) {
				freeSlot = testSlot;
				prevFavorite = existedRecord;
				break;
			}
		}
		if (freeSlot >= 1) {
			return addFavorite(record, (prevFavorite != null ? prevFavorite.getFavoritesID() : freeSlot));
		}
		throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
	}

	public boolean addFavoriteToFreeSlotAfterPreset(StationRecord record) throws Exception
	{
		int freeSlot = -1;
		StationRecord prevFavorite = null;
		// Starting at 6 means preset slots are never picked, even when empty.
		for (int testSlot = 6; testSlot < MAX_RECORDS_COUNT; testSlot ++) {
			StationRecord existedRecord = getFavoriteRecord(testSlot);
			if (existedRecord == null || existedRecord.isEmptySpot()) {
				freeSlot = testSlot;
				prevFavorite = existedRecord;
				break;
			}
		}
		if (freeSlot >= 1) {
			return addFavorite(record, (prevFavorite != null ? prevFavorite.getFavoritesID() : freeSlot));
		}
		throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt), mContext.getString(R.string.favorites)));
	}

	/**
	 * Returns the next non-empty favorite after the current one in the merged view, wrapping to
	 * the start. Example: favorites at 2, 6 and 9 with current 9 give 2. Returns null when fewer
	 * than two favorites are stored; an unknown current station yields the first favorite.
	 */
	public StationRecord getNextFavorite(String radioTimeGuid_or_Url, boolean isLink)
	{
		if (mFavoritesStationsList == null || mFavoritesStationsList.size() <= 1) {
			return null;
		}
		StationRecord prevFavorite = null;
		if (isLink) {
			prevFavorite = getFavoriteRecordByURL(radioTimeGuid_or_Url);
			if (prevFavorite == null) {
				prevFavorite = getFavoriteRecordByRadiotimeGuidId(radioTimeGuid_or_Url);
			}
		} else {
			prevFavorite = getFavoriteRecordByRadiotimeGuidId(radioTimeGuid_or_Url);
		}
		Vector<StationRecord> favList = getFavoriteRecords();
		if (prevFavorite != null) {
			boolean foundPrev = false;
			for (StationRecord favRecord : favList) {
				if (foundPrev) {
					if (!favRecord.isEmptySpot()) {
						return favRecord;
					}
				} else {
					// Identity comparison works because the merged view holds the same objects
					// that the lookup returned from the stored list.
					if (favRecord == prevFavorite) {
						foundPrev = true;
					}
				}
			}
			// Wrap-around: nothing non-empty follows the current entry, so take the first other
			// favorite from the start.
			for (StationRecord favRecord : favList) {
				if (!favRecord.isEmptySpot() && favRecord != prevFavorite) {
					return favRecord;
				}
			}
		} else {
			for (StationRecord favRecord : favList) {
				if (!favRecord.isEmptySpot()) {
					return favRecord;
				}
			}
		}

		return null;
	}

	public StationRecord getPrevFavorite(String radioTimeGuid_or_Url, boolean isLink)
	{
		if (mFavoritesStationsList == null || mFavoritesStationsList.size() <= 1) {
			return null;
		}
		StationRecord prevFavorite = null;
		if (isLink) {
			prevFavorite = getFavoriteRecordByURL(radioTimeGuid_or_Url);
			if (prevFavorite == null) {
				prevFavorite = getFavoriteRecordByRadiotimeGuidId(radioTimeGuid_or_Url);
			}
		} else {
			prevFavorite = getFavoriteRecordByRadiotimeGuidId(radioTimeGuid_or_Url);
		}
		Vector<StationRecord> favList = getFavoriteRecords();
		if (prevFavorite != null) {
			boolean foundPrev = false;
			// Mirrors getNextFavorite by walking the merged view from the end, so the result is
			// the nearest lower-ID favorite, wrapping to the highest.
			for (int i = favList.size() - 1; i >= 0; i --) {
				StationRecord favRecord = favList.get(i);
				if (foundPrev) {
					if (!favRecord.isEmptySpot()) {
						return favRecord;
					}
				} else {
					if (favRecord == prevFavorite) {
						foundPrev = true;
					}
				}
			}
			for (int i = favList.size() - 1; i >= 0; i --) {
				StationRecord favRecord = favList.get(i);
				if (!favRecord.isEmptySpot() && favRecord != prevFavorite) {
					return favRecord;
				}
			}
		} else {
			// Unlike the branch above, an unknown current station still yields the first favorite
			// in forward order.
			for (StationRecord favRecord : favList) {
				if (!favRecord.isEmptySpot()) {
					return favRecord;
				}
			}
		}
		return null;
	}

	/**
	 * Swaps the two favorites IDs and saves each record, ignoring the save results; the list order
	 * is untouched, but the merged view sorts by ID. Example: IDs 2 and 7 become 7 and 2.
	 */
	public void reorderFavorites(StationRecord rec1, StationRecord rec2)
	{
		int favID1 = rec1.getFavoritesID();
		int favID2 = rec2.getFavoritesID();
		rec1.setFavoritesID(favID2);
		Storage.updateStationRecord(mContext, rec1);
		rec2.setFavoritesID(favID1);
		Storage.updateStationRecord(mContext, rec2);
		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_FAVORITE);
		}
	}

	/**
	 * Removes the record from both lists, deletes it from storage and notifies even when it was in
	 * neither list; the return value is only the storage result.
	 */
	public boolean remove(StationRecord stationRecord)
	{
		synchronized(syncRecentObj) {
			mRecentStationsList.removeElement(stationRecord);
		}
		synchronized(syncFavoriteObj) {
			mFavoritesStationsList.removeElement(stationRecord);
		}
		boolean result = Storage.deleteStationRecord(mContext, stationRecord);

		if (mOnListChangedListener != null) {
			mOnListChangedListener.ListChanged(OnListChangedListener.LIST_TYPE_ALL);
		}
		return result;
	}
}
