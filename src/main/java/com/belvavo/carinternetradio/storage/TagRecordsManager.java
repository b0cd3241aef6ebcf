/*
 * Keeps one process-wide, newest-first list of tagged songs, mirrored in Storage. The first
 * getInstance loads the list from Storage. Each mutating method writes to Storage first, and only
 * changes the in-memory list and notifies the listener when that write reports success. destroy
 * drops the instance, so the next getInstance reloads from Storage.
 */
package com.belvavo.carinternetradio.storage;

import android.content.Context;

import com.belvavo.freecir.R;

import java.util.Vector;

public class TagRecordsManager {
	/**
	 * Checked only when adding a new artist/song pair; refreshing an existing pair never hits this
	 * cap.
	 */
	private final int MAX_RECORDS_COUNT = 1024;
	private static TagRecordsManager mTagRecordsManager = null;

	private final Context mContext;
	private Vector<TagRecord> mTagsList = new Vector<TagRecord>();
	private OnListChangedListener mOnListChangedListener = null; 

	public void setOnListChangedListener(OnListChangedListener listener) {
		mOnListChangedListener = listener;
	}


	private TagRecordsManager(Context context) {
		mContext = context;
		mTagsList = Storage.getTagRecords(mContext);
		if (mTagsList == null)
			mTagsList = new Vector<TagRecord>();
	}
	
	/**
	 * Only the context from the first call is kept; later contexts are ignored until destroy
	 * clears the instance.
	 */
	public static TagRecordsManager getInstance(Context context) {
		if (mTagRecordsManager == null)
			mTagRecordsManager =  new TagRecordsManager(context);

		return mTagRecordsManager;
	}
	
	public static void destroy() {
		if (mTagRecordsManager != null) {
			mTagRecordsManager.mTagsList = null;
			mTagRecordsManager.mOnListChangedListener = null;
		}
		mTagRecordsManager = null;
		System.gc();
	}

	public Vector<TagRecord> getAllRecords() {
		return mTagsList;
	}

	/**
	 * Both fields are compared ignoring case, so "ABBA"/"SOS" matches a stored "abba"/"sos".
	 */
	public boolean isNew(String Artist, String Song) {
		for (TagRecord tagRec : mTagsList) {
			if (tagRec.getArtist().equalsIgnoreCase(Artist) && tagRec.getSong().equalsIgnoreCase(Song))
				return false;
		}
		
		return true;
	}

	/**
	 * Returns true only for a new pair. An existing pair, matched as in isNew, takes the new date,
	 * moves to index 0 if Storage accepts the update, and returns false either way. A new pair
	 * throws once 1024 records exist; otherwise it is stored and placed first.
	 */
	public boolean add(String Artist, String Song, long dateInMillis) throws Exception {
		for (TagRecord tagRec : mTagsList) {
			if (tagRec.getArtist().equalsIgnoreCase(Artist) && tagRec.getSong().equalsIgnoreCase(Song)) {
				tagRec.setDate(dateInMillis);
				boolean result = Storage.updateTagRecord(mContext, tagRec);
				if (result) {
					mTagsList.removeElement(tagRec);
					mTagsList.insertElementAt(tagRec, 0);
					if (mOnListChangedListener != null)
						mOnListChangedListener.ListChanged();
				}
				
				return false;
			}
		}
		
		if (mTagsList.size() >= MAX_RECORDS_COUNT)
			throw new Exception(String.format(mContext.getString(R.string.the_list_is_full_fmt, mContext.getString(R.string.tag)))); 

		TagRecord tagRec = Storage.appendTagRecord(mContext, Artist, Song, dateInMillis);
		mTagsList.insertElementAt(tagRec, 0);
		if (mOnListChangedListener != null)
			mOnListChangedListener.ListChanged();
		
		return true;
	}
	
	public boolean updateRecord(TagRecord tagRec) {
		boolean result = Storage.updateTagRecord(mContext, tagRec);
		if (result) {
			mTagsList.removeElement(tagRec);
			mTagsList.insertElementAt(tagRec, 0);
			if (mOnListChangedListener != null)
				mOnListChangedListener.ListChanged();
		}
		
		return result;
	}

	public boolean remove(TagRecord tagRec) {
		boolean result = Storage.deleteTagRecord(mContext, tagRec); 
		if (result)
			mTagsList.removeElement(tagRec);
		if (result && mOnListChangedListener != null)
			mOnListChangedListener.ListChanged();
		return result;
	}
	
	/**
	 * The in-memory list is cleared only if Storage reports that everything was deleted; on
	 * failure it stays unchanged and false is returned.
	 */
	public boolean removeAll() {
		boolean result = false;
		
		if (Storage.deleteAllTagRecords(mContext)) {
			mTagsList.clear();
			if (mOnListChangedListener != null)
				mOnListChangedListener.ListChanged();
			result = true;
		}
		
		return result; 
	}

	public static interface OnListChangedListener {
		public void ListChanged();
	}

}
