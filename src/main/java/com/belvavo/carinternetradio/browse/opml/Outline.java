/*
 * Serializable base for every parsed OPML outline. Each subclass fixes its OutlineType in its
 * constructor, and fromXML reads the attributes common to all outlines: text, URL, guide id,
 * subtext and key. Subclass overrides call this first and then add their own attributes.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.KeyType;
import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.util.OPMLUtils;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class Outline implements Serializable {

    public static final String ELEMENT_OUTLINE = "outline";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_TEXT = "text";
    /**
     * Looked up exactly as written, in upper case.
     */
    public static final String ATTRIBUTE_URL = "URL";
    public static final String ATTRIBUTE_GUIDE_ID = "guide_id";
    public static final String ATTRIBUTE_SUBTEXT = "subtext";
    public static final String ATTRIBUTE_KEY = "key";

	private static final long serialVersionUID = -4159790889596104465L;
	protected OutlineType type;
    protected String text;
    protected String url;
    protected String guideId;
    protected String subtext;
    /**
     * Converted by KeyType.getKeyType from the key attribute text.
     */
    protected KeyType key;

    protected Outline(OutlineType type) {
        this.type = type;
    }

    public OutlineType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getGuideId() {
        return guideId;
    }

    public KeyType getKey() {
        return this.key;
    }

    public String getSubtext() {
        return this.subtext;
    }

    public void fromXML(Node node) {
        // The node name is compared ignoring case, but attribute lookups use the exact names. Any
        // other node leaves all fields as they were.
        if (node != null && ELEMENT_OUTLINE.equalsIgnoreCase(node.getNodeName())) {
            NamedNodeMap attrs = node.getAttributes();
            this.text = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_TEXT));
            this.url = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_URL));
            this.guideId = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_GUIDE_ID));
            this.subtext = OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_SUBTEXT));
            this.key = KeyType.getKeyType(OPMLUtils.getTextContent(attrs.getNamedItem(ATTRIBUTE_KEY)));
        }
    }

    @Override
    public String toString() {
        return getText();
    }
}
