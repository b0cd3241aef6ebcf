/*
 * Outline for a playable stream. Parsing first fills the shared and link attributes through the
 * superclass chain, then reads bitrate, reliability and the list of formats from the same outline
 * element.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.util.OPMLUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AudioOutline extends LinkOutline {

    public static final String ATTRIBUTE_BITRATE = "bitrate";
    public static final String ATTRIBUTE_RELIABILITY = "reliability";
    public static final String ATTRIBUTE_FORMATS = "formats";
    public static final String ATTRIBUTE_MEDIA_TYPE = "media_type";

	private static final long serialVersionUID = -6036496972181473031L;
	protected int bitrate;
    protected int reliability;
    protected FormatType[] formats;

    public AudioOutline() {
        super(OutlineType.AUDIO);
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getReliability() {
        return reliability;
    }

    public FormatType[] getFormats() {
        return formats;
    }

    @Override
    public void fromXML(Node node) {
        super.fromXML(node);
        if (node != null && ELEMENT_OUTLINE.equalsIgnoreCase(node.getNodeName())) {
            NamedNodeMap attrs = node.getAttributes();
            // Both numbers come from OPMLUtils.parseInteger applied to the raw attribute node,
            // which is null when the attribute is absent.
            this.bitrate = OPMLUtils.parseInteger(attrs.getNamedItem(ATTRIBUTE_BITRATE));
            this.reliability = OPMLUtils.parseInteger(attrs.getNamedItem(ATTRIBUTE_RELIABILITY));
            this.formats = OPMLUtils.parseFormats(OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_FORMATS)));
            // When the formats attribute yields no array, media_type is tried with the same
            // parser, so either attribute can fill formats.
            if (formats == null) {
                this.formats = OPMLUtils.parseFormats(OPMLUtils.getTextContent(attrs.getNamedItem
                        (ATTRIBUTE_MEDIA_TYPE)));
            }
        }
    }
}
