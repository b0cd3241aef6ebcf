/*
 * Holds one topic identified by a guide id and fills it in on demand. update asks
 * OPMLUtils.describeObject about the id, requires the first returned outline to be a topic object,
 * and stores its Topic along with the recommended outlines from the same response. Every getter
 * that reads the topic throws IllegalStateException until an update has succeeded, so update must
 * run first. next and prev look up the neighbours of this guide id among the stored
 * recommendations, and the composition info is read from and written to the topic description.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import android.content.Context;

import com.belvavo.carinternetradio.browse.opml.ObjectOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.Topic;
import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.constant.StreamType;
import com.belvavo.carinternetradio.util.OPMLUtils;
import com.belvavo.carinternetradio.util.StringUtils;

import java.util.List;

public class TopicInfo implements InfoObject {

	private static final long serialVersionUID = -6281054272598983788L;

	private String uid;
	private String guideId;
	private Topic topic;
	/**
	 * Recommended outlines from the last successful update; null until then and reassigned by each
	 * successful update.
	 */
	private List<Outline> recommended;

    public TopicInfo(String uid, String guideId) {
	    // A blank guide id is rejected here because every describe request and recommendation
	    // lookup uses it as its key.
	    if (StringUtils.isBlank(guideId))
		throw new IllegalArgumentException("Blank id is not allowed");
	    this.uid = uid;
	    this.guideId = guideId;
	}

    protected String getGuideId() {
	return guideId;
    }

    @Override
    public ObjectType getInfoType() {
	return ObjectType.TOPIC;
    }

    public String getTitle() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getTitle();
    }

    public String getHosts() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getHosts();
    }

    public String getDescription() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getDescription();
    }

    public String getUrl() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getUrl();
    }

    public String getLogo() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getLogo();
    }

    public boolean isAvailable() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.isAvailable();
    }

    public StreamType getStreamType() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getStreamType();
    }

    public FormatType getMediaType() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getMediaType();
    }

    public String getShowId() {
	if (topic == null)
	    throw new IllegalStateException("No topic information");
	return topic.getShowId();
    }

    public String getShowTitle() {
        if (topic == null)
            throw new IllegalStateException("No topic information");
        return topic.getShowTitle();
    }

	@Override
	public void update(Context context) {
		// default time to live of three minutes
		update(context, 180000L);
	}

    @Override
    public void update(Context context, long ttl) {
	try {
	    List<Outline> outlines = OPMLUtils.describeObject(uid, guideId, ttl);
	    // The response must contain at least one outline: an empty list makes get(0) throw, and a
	    // first outline that is not an ObjectOutline fails the cast; the catch below wraps both.
	    ObjectOutline outline = (ObjectOutline) outlines.get(0);
	    if (outline == null)
		throw new IllegalStateException("Describe topic request returns null value");
	    if (outline.getObjectType() != ObjectType.TOPIC)
		throw new IllegalStateException("Describe topic request returns invalid type: "
			+ outline.getObjectType().getName());
	    // The topic and the recommendations are both taken from the same describe response.
	    this.topic = outline.getTopic();
	    this.recommended = OPMLUtils.getRecommended(outlines);
	} catch (Exception e) {
	    // Every failure, including the two IllegalStateExceptions thrown above, reaches the caller
	    // as this one exception with the original as its cause.
	    throw new IllegalStateException("Describe topic request failed", e);
	}
    }

    @Override
    public String next() {
	Outline outline = OPMLUtils.getNextRecommendation(recommended, guideId);
	// A null outline means no neighbour was found, and the caller then gets null instead of a
	// guide id.
	return outline == null ? null : outline.getGuideId();
    }

    @Override
    public String prev() {
	Outline outline = OPMLUtils.getPrevRecommendation(recommended, guideId);
	return outline == null ? null : outline.getGuideId();
    }

    @Override
    public String getCompositionInfo() {
        // Delegates to getDescription, so it throws IllegalStateException before the first
        // successful update.
        return getDescription();
    }

    @Override
    public boolean setCompositionInfo(String compInfo) {
        boolean result = false;
        // Unlike the getters, this returns false instead of throwing when no topic has been
        // loaded; otherwise the result comes from Topic.setDescription.
        if(topic != null) {
            result = topic.setDescription(compInfo);
        }

        return result;
    }
}
