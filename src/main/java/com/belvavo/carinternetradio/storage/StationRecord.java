/*
 * Mutable holder for one station entry: guide id, name, bitrate, last composition, last-access
 * time in milliseconds, favorite flag and id, and an empty-spot flag. A record also serves as a
 * plain link when its guide id equals URL_LINK_GUID. In that case the name field holds the URL, so
 * isLinkUrl, getUrl and setUrl read and write the same two fields as the station accessors.
 */
package com.belvavo.carinternetradio.storage;

public class StationRecord {

	public int mId;
	private String mRadiotimeGuidId;
	private String mStationName;
	/**
	 * Marker value for the guide id field; isLinkUrl matches it ignoring case, so "url link" also
	 * counts.
	 */
	public static final String URL_LINK_GUID = "URL Link";
	int mBitrate;
	private String mLastComposition;
	private long mLastAccessedDateInMillis;
	boolean mIsEmptySpot;
	boolean mIsInFavorites;
	int mFavoritesID;

	public StationRecord(int id, String RadiotimeGuidId, String StationName,
						 int Bitrate, String LastComposition, long LastAccessedDateInMillis, boolean IsInFavorites, int FavoritesID, boolean isEmptySpot) {	
		mId = id;
		setRadiotimeGuidId(RadiotimeGuidId);
		setStationName(StationName);
		setBitrate(Bitrate);
		setLastComposition(LastComposition);
		setLastAccessedDate(LastAccessedDateInMillis);
		setFavorite(IsInFavorites);
		setFavoritesID(FavoritesID);
		SetEmptySpot(isEmptySpot);
	}

    /**
     * Link constructor: setUrl fills both the guide id and the name, so bitrate stays 0 and last
     * composition stays null.
     */
    public StationRecord(int id, String urlToSet, long LastAccessedDateInMillis, boolean IsInFavorites, int FavoritesID, boolean isEmptySpot) {
        mId = id;
        setUrl(urlToSet);
        setLastAccessedDate(LastAccessedDateInMillis);
        setFavorite(IsInFavorites);
        setFavoritesID(FavoritesID);
        SetEmptySpot(isEmptySpot);
    }

    public boolean isLinkUrl() {
        return URL_LINK_GUID.equalsIgnoreCase(mRadiotimeGuidId);
    }

    /**
     * Returns the name field only for link records, otherwise null. For example, after setUrl("x")
     * it returns "x", but after a later setRadiotimeGuidId("s1") it returns null.
     */
    public String getUrl() {
        if (isLinkUrl()) {
            return mStationName;
        }

        return null;
    }

    /**
     * Overwrites any existing guide id and name. Calling setRadiotimeGuidId afterwards turns the
     * record back into a station whose name is the URL.
     */
    public void setUrl(String urlToSet) {
        mRadiotimeGuidId = URL_LINK_GUID;
        mStationName = urlToSet;
    }

	public void setRadiotimeGuidId(String RadiotimeGuidId) {
		mRadiotimeGuidId = RadiotimeGuidId;
	}

	public String getRadiotimeGuidId() {
		return mRadiotimeGuidId;
	}

	public void setStationName(String StationName) {
		mStationName = StationName;
	}

	public String getStationName() {
		return mStationName;
	}

	public void setBitrate(int Bitrate) {
		mBitrate = Bitrate;
	}

	public int getBitrate() {
		return mBitrate;
	}

	public void setLastComposition(String LastComposition) {
		mLastComposition = LastComposition;
	}

	public String getLastComposition() {
		return mLastComposition;
	}

	public void setLastAccessedDate(long LastAccessedDateInMillis) {
		mLastAccessedDateInMillis = LastAccessedDateInMillis;
	}

	public long getLastAccessedDate() {
		return mLastAccessedDateInMillis;
	}

	public void SetEmptySpot(boolean isEmptySpot) {
		mIsEmptySpot = isEmptySpot;
	}

	public boolean isEmptySpot() {
		return mIsEmptySpot;
	}

	public void setFavorite(boolean IsFavorites) {
		mIsInFavorites = IsFavorites;
	}

	public boolean isFavorite() {
		return mIsInFavorites;
	}

	public void setFavoritesID(int FavoritesID) {
		mFavoritesID = FavoritesID;
	}

	public int getFavoritesID() {
		return mFavoritesID;
	}
}
