/*
 * Outline that points somewhere else. It adds item, image, current track, playing text, preset
 * number and flag, and genre id to the shared outline fields. Parsing runs the base fromXML first
 * and then reads these attributes from the same element. The audio and search outlines reuse all
 * of this through the protected constructor.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.util.OPMLUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LinkOutline extends Outline {

    public static final String ATTRIBUTE_ITEM = "item";
    public static final String ATTRIBUTE_IMAGE = "image";
    public static final String ATTRIBUTE_CURRENT_TRACK = "current_track";
    public static final String ATTRIBUTE_PLAYING = "playing";
    public static final String ATTRIBUTE_PRESET_NUMBER = "preset_number";
    public static final String ATTRIBUTE_IS_PRESET = "is_preset";
    public static final String ATTRIBUTE_GENRE_ID = "genre_id";

	private static final long serialVersionUID = 127504927458761488L;
	protected String item;
    protected String image;
    protected String currentTrack;
    protected String playing;
    protected String presetNumber;
    protected boolean isPreset;
    protected String genreId;

    /**
     * Public construction always tags the outline as LINK.
     */
    public LinkOutline() {
        super(OutlineType.LINK);
    }
    
    /**
     * Lets subclasses keep these fields and this parsing while reporting their own type, for
     * example AUDIO or SEARCH.
     */
    protected LinkOutline(OutlineType type) {
    	super(type);
    }

    public String getItem() {
        return item;
    }

    public String getImage() {
        return image;
    }

    public String getCurrentTrack() {
        return currentTrack;
    }

    public String getPlaying() {
        return playing;
    }

    public String getPresetNumber() {
        return presetNumber;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public String getGenreId() {
        return genreId;
    }

    @Override
    public void fromXML(Node node) {
        super.fromXML(node);
        // Repeats the base name check; for any other node both levels leave every field untouched.
        if (node != null && ELEMENT_OUTLINE.equalsIgnoreCase(node.getNodeName())) {
            NamedNodeMap attrs = node.getAttributes();
            this.item = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_ITEM));
            this.image = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_IMAGE));
            this.currentTrack = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_CURRENT_TRACK));
            this.playing = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_PLAYING));
            this.presetNumber = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_PRESET_NUMBER));
            // Only is_preset is converted. The preset number and the other values stay raw
            // strings, so callers must parse them if they need numbers.
            this.isPreset = OPMLUtils.parseBoolean(attrs.getNamedItem(ATTRIBUTE_IS_PRESET));
            this.genreId = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_GENRE_ID));
        }
    }
}
