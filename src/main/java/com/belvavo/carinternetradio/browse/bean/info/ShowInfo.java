/*
 * Holds a show's details and its recommended neighbours, filled by a describe request. Until
 * update has set the show, every getter that reads it throws IllegalStateException, so callers
 * must update first. This includes getUrl, getLogo and getCompositionInfo. next and prev walk the
 * recommendation list around this show's guide id.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import android.content.Context;

import com.belvavo.carinternetradio.browse.opml.ObjectOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.Show;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.util.OPMLUtils;
import com.belvavo.carinternetradio.util.StringUtils;

import java.util.List;

/**
 * ShowInfo contains information which is returned by the describe request for the show
 */
public class ShowInfo implements InfoObject
{
	private static final long serialVersionUID = -8883419197583832941L;

	private String uid;
	private String guideId;

	private Show show;
	private List<Outline> recommended;

	public ShowInfo(String uid, String guideId)
	{
		// Blank ids are rejected up front because every request is keyed by the guide id.
		if (StringUtils.isBlank(guideId))
		{
			throw new IllegalArgumentException("Blank id is not allowed");
		}
		this.uid = uid;
		this.guideId = guideId;
	}
	
	protected String getGuideId() {
		return guideId;
	}
	
	public ObjectType getInfoType()
	{
		return ObjectType.SHOW; 
	}

	//********************************************************

	public String getTitle()
	{
		if(show == null)
		{
			throw new IllegalStateException("No show information");
		}
		return show.getTitle();
	}

	public String getHosts()
	{
		if(show == null)
		{
			throw new IllegalStateException("No show information");
		}
		return show.getHosts();
	}

	public String getDescription()
	{
		if(show == null)
		{
			throw new IllegalStateException("No show information");
		}
		return show.getDescription();
	}

	public String getUrl()
	{
		if(show == null)
		{
			throw new IllegalStateException("No show information");
		}
		return show.getUrl();
	}

	public String getLogo()
	{
		if(show == null)
		{
			throw new IllegalStateException("No show information");
		}
		return show.getLogo();
	}

	public String getLocation()
	{
		if(show == null)
		{
			throw new IllegalStateException("No show information");
		}
		return show.getLocation();
	}

	public boolean isHasTopic() {
		if(show == null)
		{
			throw new IllegalStateException("No show information");
		}
		return show.isHasTopics();
	}

	//********************************************************

	public void update(Context context)
	{
		// Default lifetime 1000 * 60 * 3, i.e. 180000, six times RadioInfo's stream default.
		update(context, 1000 * 60 * 3);
	}

	public void update(Context context, long ttl)
	{
		try
		{
			List<Outline> outlines = OPMLUtils.describeObject(uid, guideId, ttl);
			// The first outline must be an ObjectOutline of type SHOW; a cast failure, an empty
			// list or another type is rethrown wrapped as IllegalStateException.
			ObjectOutline objectOutline  = (ObjectOutline) outlines.get(0);
			if(objectOutline == null)
			{
				throw new IllegalStateException("Describe show request returns null value");
			}
			if(objectOutline.getObjectType() != ObjectType.SHOW)
			{
				throw new IllegalStateException("Describe show request returns invalid type: " + objectOutline.getObjectType().getName());
			}
			show = objectOutline.getShow();
			// Recommendations come from the same describe reply, with no version check, unlike
			// StationInfo.
			recommended = OPMLUtils.getRecommended(outlines); 
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Describe show request failed", e);
		}
	}

	@Override
	public String next()
	{
		// Returns the guide id of the recommendation after this show, or null when there is none.
		Outline outline = OPMLUtils.getNextRecommendation(recommended, guideId);
		return outline == null ? null : outline.getGuideId();
	}

	@Override
	public String prev()
	{
		Outline outline = OPMLUtils.getPrevRecommendation(recommended, guideId);
		return outline == null ? null : outline.getGuideId();
	}

	@Override
	public String getCompositionInfo()
	{
		// Throws before update, as getTitle does.
		return getTitle();
	}

	@Override
	public boolean setCompositionInfo(String compositionInfo)
	{
		// Replaces the show title that getCompositionInfo reports; without show data nothing
		// changes and false is returned.
		return show == null ? false : show.setTitle(compositionInfo);
	}
}
