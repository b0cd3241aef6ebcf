/*
 * A Station for partner content, filled either from an audio outline or from a stored record.
 */
package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.opml.Station;

public class PartnerStation extends Station {

    public PartnerStation() {
        super();
    }

    public void update(AudioOutline outline) {
        // Sets hasSong and available, clears the song, artist, album and frequency fields, and
        // takes the guide id and logo from the outline; only CompleteStation outlines supply a
        // description.
        this.hasSong = true;
        this.available = true;
        this.currentSong = null;
        this.currentArtist = null;
        this.currentAlbum = null;
        this.guideId = outline.getGuideId();
        this.logo = outline.getImage();
        this.frequency = null;
        if (outline instanceof CompleteStation) {
            this.description = ((CompleteStation)outline).getDescription();
        }
        else {
            this.description = null;
        }
    }

    public void update(PartnerStationRecord stationRecord) {
        // Only the guide id and logo change; every other field keeps its value.
        this.guideId = stationRecord.getRadiotimeGuidId();
        this.logo = stationRecord.getLogo();
    }

}
