/*
 * Holds a station's details, the full describe reply and its recommended neighbours, all filled by
 * update. Accessors that read station fields throw IllegalStateException until update has set the
 * station, while getCurrentComposition returns null instead. Recommendations are loaded only in
 * pro or kit-connected builds, and next fetches them lazily with the stored ttl if update did not.
 * The now-playing text is read as "Artist - Song" and written back by splitting on the first
 * hyphen.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import android.content.Context;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.browse.opml.ObjectOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.Station;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.util.OPMLUtils;
import com.belvavo.carinternetradio.util.StringUtils;

import java.util.List;

/**
 * StationInfo contains information which is returned by the describe request for the station
 */
public class StationInfo implements InfoObject
{
	protected static final long serialVersionUID = -684076740239508987L;
	/**
	 * Cache lifetime from the last update, default 30000; next reuses it for a lazy describe call.
	 */
	protected long ttl = 1000 * 30;
	protected String uid;
	protected String guideId;
	/**
	 * Whole describe reply; the first entry is the station itself.
	 */
	protected List<Outline> outlines;
	protected List<Outline> recommended;
	protected Station station;

	public StationInfo(String uid, String guideId)
	{
		if (StringUtils.isBlank(guideId))
		{
			throw new IllegalArgumentException("Blank id is not allowed");
		}
		this.uid = uid;
		this.guideId = guideId;
	}

	public String getGuideId() {
		return guideId;
	}

	public ObjectType getInfoType()
	{
		return ObjectType.STATION;
	}

	//********************************************************

	public String getFrequency() {
		if (station == null) { 
			throw new IllegalStateException("No station information");
		}
		return station.getFrequency();
	}

	public String getCurrentSong() {
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		return station.getCurrentSong();
	}

	public void setCurrentSong(String currentSong)
	{
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		station.setCurrentSong(currentSong);
	}

	public String getCurrentArtist() {
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		return station.getCurrentArtist();
	}

	public void setCurrentArtist(String currentArtist)
	{
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		station.setCurrentArtist(currentArtist);
	}

	public String getCurrentAlbum() {
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		return station.getCurrentAlbum();
	}

	public String getDescription() {
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		return station.getDescription();
	}

	public boolean isAvailable() {
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		return station.isAvailable();
	}

	public boolean isHasSong() {
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		return station.isHasSong();
	}

	public String getLogo() {
		if (station == null) {
			throw new IllegalStateException("No station information");
		}
		return station.getLogo();			
	}

	//********************************************************

	public void update(Context context)
	{
		// Default lifetime 1000 * 60 * 3, i.e. 180000.
		update(context, 1000 * 60 * 3);
	}

	public void update(Context context, long ttl)
	{
		try
		{
			this.ttl = ttl;
			outlines = OPMLUtils.describeObject(uid, guideId, ttl);
			// An empty reply, a first entry that is not an ObjectOutline, or a type other than
			// STATION all end in the wrapped IllegalStateException below.
			ObjectOutline objectOutline  = (ObjectOutline) outlines.get(0);
			if(objectOutline == null)
			{
				throw new IllegalStateException("Describe station request returns null value");
			}
			if(objectOutline.getObjectType() != ObjectType.STATION)
			{
				throw new IllegalStateException("Describe station request returns invalid type: " + objectOutline.getObjectType().getName());
			}
			station = objectOutline.getStation();
			// Other builds leave recommended null, which next and prev never read because they
			// check the same flags.
			if(VersionConfig.IS_PRO_VERSION || VersionConfig.IS_CONNECTED_TO_KIT)
		    {
			    recommended = OPMLUtils.getRecommended(outlines);
		    }
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Describe station request failed", e);
		}			
	}

	public String getCurrentComposition()
	{
		String compositionName = null;
		if (station != null)
		{
			if (station.getCurrentArtist() != null && station.getCurrentSong() != null)
			{
				// Artist and song join with " - ": artist "A" and song "B" give "A - B"; with only
				// one present it is used alone, and with neither the result is null.
				compositionName = String.format("%s - %s", station.getCurrentArtist(), station.getCurrentSong());
			}
			else if (station.getCurrentArtist() != null)
			{
				compositionName = station.getCurrentArtist();
			}
			else if (station.getCurrentSong() != null)
			{
				compositionName = station.getCurrentSong();
			}
		}
		return compositionName;
	}

	@Override
	public String next()
	{
		String nextGuideId = null;
		if (VersionConfig.IS_PRO_VERSION || VersionConfig.IS_CONNECTED_TO_KIT)
		{
			// Lazy load when update skipped recommendations or never ran; this also refreshes
			// outlines.
			if(recommended == null)
			{
				outlines = OPMLUtils.describeObject(uid, guideId, ttl);
				recommended = OPMLUtils.getRecommended(outlines);
			}
			Outline outline = OPMLUtils.getNextRecommendation(recommended, guideId);
			nextGuideId = outline != null ? outline.getGuideId() : null;
		}
		return nextGuideId;
	}

	@Override
	public String prev()
	{
		String prevGuideId = null;
		if (VersionConfig.IS_PRO_VERSION || VersionConfig.IS_CONNECTED_TO_KIT)
		{
			// Unlike next, there is no lazy fetch here: a null list goes straight to OPMLUtils.
			Outline outline = OPMLUtils.getPrevRecommendation(recommended, guideId);
			prevGuideId = outline != null ? outline.getGuideId() : null;
		}
		return prevGuideId;
	}

	@Override
	public String getUrl()
	{
		// Null makes RadioInfo.getUrl fall back to its chosen stream url.
		return null;
	}

	@Override
	public String getCompositionInfo()
	{
		return getCurrentComposition();
	}

	@Override
	public boolean setCompositionInfo(String compositionInfo)
	{
		boolean success = false;
		// Null or whitespace-only input changes nothing and returns false.
		if(compositionInfo != null && compositionInfo.trim().length() != 0)
		{
			try
			{
				// Splits on the first hyphen when it has text on both sides: "Artist - Song" sets
				// artist "Artist" and song "Song", and "A-B-C" gives artist "A" and song "B-C";
				// "-Song" and "Artist-" fall to the else branch and become the whole song.
				int delim = compositionInfo.indexOf("-");
				if(delim > 0 && delim + 1 < compositionInfo.length())
				{
					setCurrentArtist(compositionInfo.substring(0, delim).trim());
					setCurrentSong(compositionInfo.substring(delim + 1).trim());
					success = true;
				}
				else
				{
					setCurrentArtist(null);
					setCurrentSong(compositionInfo);
					success = true;
				}
			}
			catch(Exception e)
			{
				//fall back to the whole text as the song
				try
				{
					// Reached when a setter threw; with no station loaded these throw again and
					// false is returned.
					setCurrentArtist(null);
					setCurrentSong(compositionInfo);
					success = true;
				}
				catch(Exception e1)
				{
					success = false;
				}
			}
		}
		
		return success;
	}
}
