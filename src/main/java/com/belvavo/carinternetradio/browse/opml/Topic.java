/*
 * Holds one topic read from a DOM element named topic. fromXML copies the text of recognised
 * direct children into fields, turning is_available into a boolean, stream_type into a StreamType
 * and media_type into a FormatType, and getters return the results. setDescription is the only
 * mutator and applies the same non-blank, changed-ignoring-case test as the show title setter.
 * Missing children leave fields at their previous values.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.StreamType;
import com.belvavo.carinternetradio.util.OPMLUtils;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Topic implements Serializable {

	private static final long serialVersionUID = -4594538195227717674L;

	public static final String ELEMENT_TOPIC = "topic";

	public static final String ELEMENT_GUIDE_ID = "guide_id";

	public static final String ELEMENT_TITLE = "title";

	public static final String ELEMENT_DESCRIPTION = "description";

	public static final String ELEMENT_HOSTS = "hosts";

	public static final String ELEMENT_URL = "url";

	public static final String ELEMENT_LOGO = "logo";

	public static final String ELEMENT_IS_AVAILABLE = "is_available";

	public static final String ELEMENT_STREAM_TYPE = "stream_type";

	public static final String ELEMENT_MEDIA_TYPE = "media_type";

	public static final String ELEMENT_SHOW_ID = "show_id";

	public static final String ELEMENT_SHOW_TITLE = "show_title";

	private String guideId;

	private String title;

	private String description;

	private String hosts;

	private String url;

	private String logo;

	private boolean available;

	private StreamType streamType;

	private FormatType mediaType;

	private String showId;

	private String showTitle;

	public String getTitle() {
		return title;
	}

	public String getHosts() {
		return hosts;
	}

	public String getGuideId() {
		return guideId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns true only when the description was stored. Null or whitespace-only text, or text
	 * equal to the current description ignoring case, returns false and changes nothing. With
	 * "Live talk" stored, "LIVE TALK" is refused and "Late talk" is accepted.
	 */
	public boolean setDescription(String description) {
		if (description != null && description.trim().length() > 0
				&& !description.equalsIgnoreCase(this.description)) {
			this.description = description;
			return true;
		}
		return false;
	}

	public String getUrl() {
		return url;
	}

	public String getLogo() {
		return logo;
	}

	public boolean isAvailable() {
		return available;
	}

	public StreamType getStreamType() {
		return streamType;
	}

	public FormatType getMediaType() {
		return mediaType;
	}

	public String getShowId() {
		return showId;
	}

	public String getShowTitle() {
		return showTitle;
	}

	/**
	 * Skips a null node or one not named topic, ignoring case. Unrecognised children are passed
	 * over, and a repeated child overwrites the earlier value.
	 */
	public void fromXML(Node topicNode) {
		if (topicNode != null
				&& Topic.ELEMENT_TOPIC
						.equalsIgnoreCase(topicNode.getNodeName())) {
			NodeList nodeList = topicNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				if (Topic.ELEMENT_GUIDE_ID.equalsIgnoreCase(nodeName)) {
					guideId = OPMLUtils.getTextContent(node);
				} else if (Topic.ELEMENT_TITLE.equalsIgnoreCase(nodeName)) {
					title = OPMLUtils.getTextContent(node);
				} else if (Topic.ELEMENT_DESCRIPTION.equalsIgnoreCase(nodeName)) {
					description = OPMLUtils.getTextContent(node);
				} else if (Topic.ELEMENT_HOSTS.equalsIgnoreCase(nodeName)) {
					hosts = OPMLUtils.getTextContent(node);
				} else if (Topic.ELEMENT_URL.equalsIgnoreCase(nodeName)) {
					url = OPMLUtils.getTextContent(node);
				} else if (Topic.ELEMENT_LOGO.equalsIgnoreCase(nodeName)) {
					logo = OPMLUtils.getTextContent(node);
				} else if (Topic.ELEMENT_IS_AVAILABLE.equalsIgnoreCase(nodeName)) {
					available = OPMLUtils.parseBoolean(node);
				} else if (Topic.ELEMENT_STREAM_TYPE.equalsIgnoreCase(nodeName)) {
					// The conversion is left to StreamType.getStreamType, and its result is stored
					// as returned.
					streamType = StreamType.getStreamType(OPMLUtils
							.getTextContent(node));
				} else if (Topic.ELEMENT_MEDIA_TYPE.equalsIgnoreCase(nodeName)) {
					// The text may yield several formats, but only the first is kept. When
					// parseFormats gives null or an empty array, the earlier mediaType stays.
					FormatType[] formats = OPMLUtils
							.parseFormats(OPMLUtils.getTextContent(node));
					if (formats != null && formats.length > 0) {
						mediaType = formats[0];
					}
				} else if (Topic.ELEMENT_SHOW_ID.equalsIgnoreCase(nodeName)) {
					showId = OPMLUtils.getTextContent(node);
				} else if (Topic.ELEMENT_SHOW_TITLE.equalsIgnoreCase(nodeName)) {
					showTitle = OPMLUtils.getTextContent(node);
				}
			}
		}
	}
}
