/*
 * Holds the details of one show read from a DOM element named show. fromXML walks the element's
 * direct children and copies each recognised child's text into a field; is_preset and has_topic
 * are parsed as booleans instead. The getters return those fields. Parsing never clears fields
 * first, so calling fromXML again on another element overwrites only the fields that element
 * carries. setTitle is the only mutator, and it accepts only a changed, non-blank title.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.util.OPMLUtils;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Show implements Serializable {

	private static final long serialVersionUID = 8023356404566433659L;

	/**
	 * Element names below are matched against child node names in fromXML, ignoring case.
	 */
	public static final String ELEMENT_SHOW = "show";

	public static final String ELEMENT_TITLE = "title";

	public static final String ELEMENT_HOSTS = "hosts";

	public static final String ELEMENT_GUIDE_ID = "guide_id";

	public static final String ELEMENT_PRESET_ID = "preset_id";

	public static final String ELEMENT_IS_PRESET = "is_preset";

	public static final String ELEMENT_DESCRIPTION = "description";

	public static final String ELEMENT_URL = "url";

	public static final String ELEMENT_REPORT_URL = "report_url";

	public static final String ELEMENT_DETAIL_URL = "detail_url";

	public static final String ELEMENT_TWITTER_ID = "twitter_id";

	public static final String ELEMENT_LOGO = "logo";

	public static final String ELEMENT_LOCATION = "location";

	public static final String ELEMENT_HAS_TOPIC = "has_topic";

	private String title;

	private String hosts;

	private String guideId;

	private String presetId;

	private boolean preset;

	private String description;

	private String url;

	private String reportUrl;

	private String detailUrl;

	private String twitterId;

	private String logo;

	private String location;

	private boolean hasTopics;

	public String getTitle() {
		return title;
	}

	/**
	 * Returns true only when the title was replaced. Null, empty or whitespace-only input, or a
	 * title equal to the current one ignoring case, leaves the field as is and returns false. For
	 * example, with title "Jazz Hour", setTitle("jazz hour") returns false, while setTitle("Jazz
	 * Night") stores it and returns true. A null current title never counts as equal.
	 */
	public boolean setTitle(String title) {
		if (title != null && title.trim().length() > 0
				&& !title.equalsIgnoreCase(this.title)) {
			this.title = title;
			return true;
		}
		return false;
	}

	public String getHosts() {
		return hosts;
	}

	public String getGuideId() {
		return guideId;
	}

	public String getPresetId() {
		return presetId;
	}

	public boolean isPreset() {
		return preset;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public String getTwitterId() {
		return twitterId;
	}

	public String getLogo() {
		return logo;
	}

	public String getLocation() {
		return location;
	}

	public boolean isHasTopics() {
		return hasTopics;
	}

	/**
	 * A null node or one not named show, ignoring case, is skipped silently. Only direct children
	 * are examined. Text nodes and other nodes whose names match no constant fall through the
	 * chain untouched. If a name repeats, the last occurrence wins.
	 */
	public void fromXML(Node showNode) {
		if (showNode != null
				&& Show.ELEMENT_SHOW.equalsIgnoreCase(showNode
						.getNodeName())) {
			NodeList nodeList = showNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				if (Show.ELEMENT_TITLE.equalsIgnoreCase(nodeName)) {
					title = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_HOSTS.equalsIgnoreCase(nodeName)) {
					hosts = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_GUIDE_ID.equalsIgnoreCase(nodeName)) {
					guideId = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_PRESET_ID.equalsIgnoreCase(nodeName)) {
					presetId = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_DESCRIPTION.equalsIgnoreCase(nodeName)) {
					description = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_IS_PRESET.equalsIgnoreCase(nodeName)) {
					preset = OPMLUtils.parseBoolean(node);
				} else if (Show.ELEMENT_URL.equalsIgnoreCase(nodeName)) {
					url = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_REPORT_URL.equalsIgnoreCase(nodeName)) {
					reportUrl = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_DETAIL_URL.equalsIgnoreCase(nodeName)) {
					detailUrl = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_TWITTER_ID.equalsIgnoreCase(nodeName)) {
					twitterId = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_LOGO.equalsIgnoreCase(nodeName)) {
					logo = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_LOCATION.equalsIgnoreCase(nodeName)) {
					location = OPMLUtils.getTextContent(node);
				} else if (Show.ELEMENT_HAS_TOPIC.equalsIgnoreCase(nodeName)) {
					hasTopics = OPMLUtils.parseBoolean(node);
				}
			}
		}
	}
}
