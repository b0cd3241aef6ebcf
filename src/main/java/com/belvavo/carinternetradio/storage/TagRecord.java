/*
 * Record of one tagged song: an id fixed at construction, plus an artist, a song title and a date
 * in milliseconds. The last three can be replaced through setters, as TagRecordsManager does when
 * it refreshes a date.
 */
package com.belvavo.carinternetradio.storage;

public final class TagRecord {
	private final int mId;
	private String mArtist;
	private String mSong;
	private long mDate;

    public TagRecord(int id, String Artist, String Song, long dateInMillis) {
        mId = id;
        setArtist(Artist);
        setSong(Song);
        setDate(dateInMillis);
    }

	public int getTagId() {
		return mId;
	}

	public void setArtist(String Artist) {
		mArtist = Artist;
	}

	public String getArtist() {
		return mArtist;
	}

	public void setSong(String Song) {
		mSong = Song;
	}

	public String getSong() {
		return mSong;
	}

	public void setDate(long Date) {
		mDate = Date;
	}

	public long getDate() {
		return mDate;
	}

}
