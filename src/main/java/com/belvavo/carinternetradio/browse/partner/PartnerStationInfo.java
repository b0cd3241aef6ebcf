/*
 * Station info for partner stations whose station object is built locally from data already in
 * hand. Built with an outline, it creates its PartnerStation on each update. Built with a record,
 * it creates the station at once and leaves the outline null.
 */
package com.belvavo.carinternetradio.browse.partner;

import android.content.Context;

import com.belvavo.carinternetradio.browse.bean.info.StationInfo;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;

public class PartnerStationInfo extends StationInfo {

    protected AudioOutline outline;

    public PartnerStationInfo(String uid, String radiotimeGuidId, AudioOutline outline) {
        super(uid, radiotimeGuidId);
        this.outline = outline;
    }

    public PartnerStationInfo(String uid, String radiotimeGuidId, PartnerStationRecord partnerStationRecord) {
        super(uid, radiotimeGuidId);
        this.station = new PartnerStation();
        ((PartnerStation)station).update(partnerStationRecord);
    }

    /**
     * An info built from a record keeps the station it already holds.
     */
    @Override
    public void update(Context context, long ttl) {
        if (outline == null) {
            return;
        }
        try {
            // Each update replaces the station with a new one, so changes made to the previous
            // station object are not carried over; any failure surfaces as an
            // IllegalStateException.
            station = new PartnerStation();
            ((PartnerStation)station).update(outline);
        }
        catch (Exception e) {
            throw new IllegalStateException("Describe station request failed", e);
        }
    }
}
