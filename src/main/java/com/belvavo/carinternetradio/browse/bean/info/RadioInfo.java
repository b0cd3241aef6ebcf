/*
 * Playable item that wraps a details bean (station, topic or show info, or a link's info) and the
 * audio stream chosen for it, and crosses process boundaries as a Parcelable. update first
 * rebuilds the details bean for the item's type. It then sends a describe request for the
 * now-playing text, a tune request for candidate streams, and a final fetch that resolves the
 * stream url. Link sources skip the network. Navigation, url and composition lookups delegate to
 * the details bean, falling back to the stream.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.browse.opml.TextOutline;
import com.belvavo.carinternetradio.browse.partner.PartnerStationInfo;
import com.belvavo.carinternetradio.constant.MethodType;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.util.HTTPUtils;
import com.belvavo.carinternetradio.util.OPMLUtils;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.carinternetradio.util.StringUtils;
import com.belvavo.carinternetradio.util.ViewHelper;
import com.belvavo.freecir.R;

public class RadioInfo implements Parcelable, InfoObject
{
    private static final long serialVersionUID = -5108693626447413490L;
    public static final long AUDIO_STREAM_TTL = 1000L * 30;
     /**
      * Rebuilds instances through the Parcel constructor, so a subclass such as PartnerRadioInfo
      * comes back as a plain RadioInfo.
      */
     public static final Parcelable.Creator<RadioInfo> CREATOR = new Parcelable.Creator<RadioInfo>()
            {
                public RadioInfo createFromParcel(Parcel source) {
                    return new RadioInfo(source);
                }
                public RadioInfo[] newArray(int size) {
                    return new RadioInfo[size];
                }
            };
    /**
     * Type-specific details; null until update runs unless the url constructor set it, and when
     * present it decides getInfoType.
     */
    protected InfoObject infoObject;
    /**
     * Stream picked by the last update; null for url-built items.
     */
    protected AudioStream audioStream;

    /**
     * If this RadioInfo contains information from the link (url, m3u etc)
     * instead of RadioTime network.
     */
    protected boolean isLinkSource = false; 
    
    //UID from RadioTime network
	protected String uid; 

    //id is from RadioTime network
	protected String guideId;

    protected String url;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts everything read after it.
     */
    public RadioInfo(Parcel source){
        url = source.readString();
        uid = source.readString();
        guideId = source.readString();
        audioStream = (AudioStream) source.readValue(AudioStream.class.getClassLoader());
        infoObject = (InfoObject) source.readValue(InfoObject.class.getClassLoader());
        // The flag travels as a one-element boolean array.
        boolean[] array=new boolean[1];
        source.readBooleanArray(array);
        isLinkSource=array[0];
    }

    public RadioInfo(String url)
    {
        this.url = url;
        // guideId holds only the URLSOURCE prefix rather than a network id.
        guideId = ObjectType.URLSOURCE.getPrefix();
        isLinkSource = true;
        infoObject = new URLInfo(url);
        audioStream = null;
    }

    public RadioInfo(String uid, String guideId)
    {
        this.uid = uid;
        this.guideId = guideId;
        isLinkSource = false;
    }

    public boolean isUrl()
    {
        return isLinkSource;
    }

    public String getGuideId()
    {
        // Network items return their id; link sources return it only when backed by partner
        // station details, otherwise null.
        return !isLinkSource || infoObject instanceof PartnerStationInfo ? guideId : null;
    }

    public ObjectType getInfoType()
    {
		// Before the first update the type comes from the guide id; afterwards it comes from the
		// details bean.
		return infoObject == null ? ObjectType.getByGuideId(guideId) : infoObject.getInfoType();
    }

    public StationInfo getStationInfo()
    {
		return getInfoType() == ObjectType.STATION ? (StationInfo)infoObject : null;
    }

    public TopicInfo getTopicInfo()
    {
		return getInfoType() == ObjectType.TOPIC ? (TopicInfo)infoObject : null;
    }

    public ShowInfo getShowInfo()
    {
		return getInfoType() == ObjectType.SHOW ? (ShowInfo)infoObject : null;
    }

    public AudioStream getAudioStream()
    {
        return audioStream;
    }

    public String getLogo()
    {
        return infoObject == null ? null : infoObject.getLogo();
    }

    public void update(Context context)
    {
        // Uses AUDIO_STREAM_TTL, 30000, as the cache lifetime.
        update(context, AUDIO_STREAM_TTL);
    }

    public void update(Context context, long ttl)
    {
        try
        {
            //first - update own info
            ObjectType objectType = getInfoType();
        	// A fresh details bean replaces the old one on each call, matched to the current type.
        	if (objectType == ObjectType.STATION)
            {
                infoObject = new StationInfo(uid, guideId);
            }
            else if (objectType == ObjectType.TOPIC)
            {
                infoObject = new TopicInfo(uid, guideId);
            }
            else if (objectType == ObjectType.SHOW)
            {
                infoObject = new ShowInfo(uid, guideId);
            }
            else if (objectType == ObjectType.URLSOURCE)
            {
                // Link sources need no network lookup and drop any previous stream.
                audioStream = null;
                return;
            }
            else
            {
                // Unknown types abort; the catch at the end rewraps this exception in another
                // IllegalStateException.
                throw new IllegalStateException("Undefined type, guideId: " + guideId);
            }

            infoObject.update(context, ttl);

            //then - audio stream
            audioStream = new AudioStream();
            // Describe
            HTTPUtils.HTTPResponse resp = HTTPUtils.getData(RequestHelper.generateDescribeRequest(uid, guideId, true), ttl);
            String httpResult = resp.value;
            ViewHelper.sout("RadioInfo.update --- NOW PLAYING ---\n" + httpResult);
            Response response = OPMLUtils.parseResponse(httpResult, MethodType.DESCRIBE);
            // A missing response or any status other than 200 aborts before the stream is filled.
            if (response == null || response.getHead().getStatus() != 200)
            {
                throw new IllegalStateException("Describe request failed");
            }

            //set station name and current playing track
            Outline streamInfo = response.getOutlines().get(0);
            // The describe reply must hold at least two outlines: the first names the station and
            // the second must be a TextOutline with the current track, or the index or cast
            // throws.
            audioStream.setStationName(streamInfo.getText());

            TextOutline textOutline = (TextOutline) response.getOutlines().get(1);
            audioStream.setName(textOutline.getText());
            audioStream.setDuration(textOutline.getDuration());
            audioStream.setSecondsRemaining(textOutline.getSecondsRemaining());
            //fall back to the HTTP max age when the remaining time is unknown
            audioStream.setMaxAge(textOutline.getSecondsRemaining() == -1 ? resp.maxAge : textOutline.getSecondsRemaining());

            // Tune
            resp = HTTPUtils.getData(RequestHelper.generateTuneRequest(uid, guideId, true), ttl);
            ViewHelper.sout("RadioInfo.update --- Tune Request ---\n" + RequestHelper.generateTuneRequest(uid, guideId, true));
            httpResult = resp.value;
            ViewHelper.sout("RadioInfo.update --- TUNE RESPONCE ---\n" + httpResult);
            response = OPMLUtils.parseResponse(httpResult, MethodType.TUNE);
            if (response == null || response.getHead().getStatus() != 200)
            {
                throw new IllegalStateException("Tune request failed");
            }

            // Both filters are stored as strings in default shared preferences and parsed here; a
            // non-numeric value throws NumberFormatException, which the catch wraps.
            int maxBitrate = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(
        			context.getString(R.string.pref_max_bitrate_filter_key),
        			context.getString(R.string.pref_max_bitrate_filter_default)));
        	int minReliability = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(
        			context.getString(R.string.pref_reliability_filter_key),
        			context.getString(R.string.pref_reliability_filter_default)));            	
            
            // Keeps the highest-bitrate audio outline among those for which filterAudio returns
            // false; ties keep the first seen, e.g. bitrates 64, 128, 128 pick the first 128.
            AudioOutline maxOut = null;
            for (Outline o : response.getOutlines())
            {
            	if (o.getType() == OutlineType.AUDIO){
                    AudioOutline out = (AudioOutline) o;
                    if(ViewHelper.filterAudio(out, minReliability, maxBitrate))
                    	continue;
                    
                    if (maxOut == null) {           
                        maxOut = out;
                    } else if (maxOut.getBitrate() < out.getBitrate()) {
                        maxOut = out;
                    }
                }
            }

            // If every outline was filtered out, the stream gets no url here and the checks below
            // supply one.
            if (maxOut != null) {
            	audioStream.setBitrate(maxOut.getBitrate());
                audioStream.setReliability(maxOut.getReliability());

                audioStream.setFormats(maxOut.getFormats());
                audioStream.setUrl(maxOut.getUrl());
                audioStream.setSubText(maxOut.getText());
            }

            // Without a stream image, the details bean's logo is used.
            if(StringUtils.isBlank(audioStream.getImage()))
            {
                audioStream.setImage(infoObject.getLogo());
            }
            //just in case
            if(StringUtils.isBlank(audioStream.getUrl()))
            {
                // With no usable outline, the tune request url built with its flag false becomes
                // the stream url.
                audioStream.setUrl(RequestHelper.generateTuneRequest(uid, guideId, false));
            }

            //resolve the final stream url
            resp = HTTPUtils.getData(audioStream.getUrl());
            // The fetched body, when non-blank, replaces the stream url; a blank body keeps the
            // previous one.
            if (StringUtils.isNotBlank(resp.value))
            {
                audioStream.setUrl(resp.value);
            }

        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String next() {
        // Parsed as (!pro && !kit) || infoObject == null: either condition yields null, otherwise
        // the details bean decides.
        return !VersionConfig.IS_PRO_VERSION && !VersionConfig.IS_CONNECTED_TO_KIT || infoObject == null ? null : infoObject.next();
    }

    public String prev() {
        return !VersionConfig.IS_PRO_VERSION && !VersionConfig.IS_CONNECTED_TO_KIT || infoObject == null ? null : infoObject.prev();
    }

    public String getUrl()
    {
        // Link sources use their own url; others prefer the details bean's url and fall back to
        // the stream's, e.g. StationInfo returns null so a station plays the chosen stream url.
        return isLinkSource ? url :
                infoObject != null && infoObject.getUrl() != null ? infoObject.getUrl() :
                        audioStream != null ? audioStream.getUrl() : null;
    }

    public String getCompositionInfo()
    {
        // Null without details; when the details have no text, the stream's track name from the
        // describe reply is used.
        return infoObject == null ? null :
                infoObject.getCompositionInfo() == null && audioStream != null ? audioStream.getName() :
                infoObject.getCompositionInfo();
    }

    public boolean setCompositionInfo(String compositionInfo)
    {
        return infoObject == null ? false : infoObject.setCompositionInfo(compositionInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; the details bean and stream go through
        // writeValue, so they must be types Parcel can write.
        dest.writeString(url);
        dest.writeString(uid);
        dest.writeString(guideId);
        dest.writeValue(audioStream);
        dest.writeValue(infoObject);
        dest.writeBooleanArray(new boolean[]{isLinkSource});
    }
}
