/*
 * Station entry for partner-provided stations, marked as a link source so RadioInfo returns its
 * own url. It is built either from a browse outline or from a stored partner record. With an
 * outline, update later expands the outline into a PartnerStationInfo and a chosen stream. With a
 * record, the stream and details are filled at once. update picks the highest-bitrate stream whose
 * first format is not AAC, and falls back to the outline's own url.
 */
package com.belvavo.carinternetradio.browse.bean.info;

import android.content.Context;

import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.partner.CompleteStation;
import com.belvavo.carinternetradio.browse.partner.PartnerStationInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.ObjectType;

public class PartnerRadioInfo extends RadioInfo
{
    /**
     * Set only by the outline constructor; update reads it for the details, streams, name and
     * description.
     */
    AudioOutline outline;

    public PartnerRadioInfo(String uid, String guideId, AudioOutline audioOutline)
    {
        super(uid, guideId);
        isLinkSource = true;
        outline = audioOutline;
    }

    /**
     * This object is built from a partner station record
     */
    public PartnerRadioInfo(String uid, PartnerStationRecord partnerRecord)
    {
        super(uid, partnerRecord.getRadiotimeGuidId());
        isLinkSource = true;
        audioStream = new AudioStream();
        audioStream.setBitrate(partnerRecord.getBitrate());
        audioStream.setUrl(partnerRecord.getUrl());
        audioStream.setImage(partnerRecord.getLogo());
        audioStream.setName(partnerRecord.getStationName());
        audioStream.setStationName(partnerRecord.getStationName());
        infoObject = new PartnerStationInfo(uid, partnerRecord.getRadiotimeGuidId(), partnerRecord);
        infoObject.setCompositionInfo(partnerRecord.getLastComposition());
        url = partnerRecord.getUrl();
    }

	public String getFriendlyGuideId()
	{
		// Drops the first and last characters, so a guide id like "s123x" gives "123"; ids shorter
		// than two characters throw.
		return guideId.substring(1, guideId.length() - 1);
	}

    @Override
    public ObjectType getInfoType()
    {
        return ObjectType.STATION;
    }

    @Override
    public void update(Context context, long ttl)
    {
        infoObject = new PartnerStationInfo(uid, guideId, outline);
        infoObject.update(context, ttl);

        if(outline instanceof CompleteStation && ((CompleteStation)outline).getStreams() != null)
        {
            CompleteStation cStation = (CompleteStation)outline;
            for(AudioStream stream : cStation.getStreams())
            {
                // A stream replaces the current pick only if its first format is not AAC and its
                // bitrate is higher, so a stream kept from an earlier update is the bar to beat;
                // equal bitrates keep the earlier one.
                if(stream.getFormats()[0] != FormatType.AAC && (audioStream == null || stream.getBitrate() > audioStream.getBitrate()))
                {
                    audioStream = stream;
                    url = audioStream.getUrl();
                }
            }
        }

        // No eligible stream: play the outline's url directly.
        if(audioStream == null)
        {
            audioStream = new AudioStream();
            audioStream.setUrl(outline.getUrl());
            url = outline.getUrl();
        }
        audioStream.setStationName(outline.getText());
        audioStream.setImage(getLogo());
        if(outline instanceof CompleteStation)
        {
            audioStream.setSubText(((CompleteStation)outline).getDescription());
        }
    }
}
