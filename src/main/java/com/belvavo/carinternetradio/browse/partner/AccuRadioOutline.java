/*
 * Represents a station of this partner as an audio outline built only from a display text and a
 * stream URL. It reads nothing from XML and reports no streams, genres or description.
 */
package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.browse.bean.info.AudioStream;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;

import java.util.List;

import org.w3c.dom.Node;

public class AccuRadioOutline extends AudioOutline implements CompleteStation {

    public AccuRadioOutline(String text, String url) {
        this.url = url;
        this.text = text;
        // Every instance gets the same fixed guide id, so all stations of this kind share it.
        this.guideId = "sAccuRadio";
    }

    @Override
    public void fromXML(Node node) {

    }

    @Override
    public List<AudioStream> getStreams() {
        return null;
    }

    @Override
    public List<String> getGenres() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

}
