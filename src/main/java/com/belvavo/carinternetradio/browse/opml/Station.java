/*
 * Holds one station read from a DOM element named station. fromXML copies the text of recognised
 * direct children into fields, with is_available and has_song parsed as booleans, and getters
 * expose them. The current song and artist can also be replaced afterwards through setters, which
 * store whatever they are given, null included; the current album has no setter. Fields are
 * protected, so subclasses can read and fill them directly.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.util.OPMLUtils;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Station implements Serializable {

	private static final long serialVersionUID = -1902408089092596572L;

	/**
	 * Tag names below are compared against child node names when parsing, ignoring case.
	 */
	public static final String ELEMENT_STATION = "station";

	public static final String ELEMENT_GUIDE_ID = "guide_id";

	public static final String ELEMENT_FREQUENCY = "frequency";

	public static final String ELEMENT_CURRENT_SONG = "current_song";

	public static final String ELEMENT_CURRENT_ARTIST = "current_artist";

	public static final String ELEMENT_CURRENT_ALBUM = "current_album";

	public static final String ELEMENT_DESCRIPTION = "description";

	public static final String ELEMENT_LOGO = "logo";

	public static final String ELEMENT_IS_AVAILABLE = "is_available";

	public static final String ELEMENT_HAS_SONG = "has_song";

	protected String guideId;

	protected String frequency;

	protected String currentSong;

	protected String currentArtist;

	protected String currentAlbum;

	protected String description;

	protected boolean available;

	protected String logo;

	protected boolean hasSong;

	public String getGuideId() {
		return guideId;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getCurrentSong() {
		return currentSong;
	}

	/**
	 * No check is made here, so a null or blank value overwrites the field.
	 */
	public void setCurrentSong(String currentSong) {
		this.currentSong = currentSong;
	}

	public String getCurrentArtist() {
		return currentArtist;
	}

	public void setCurrentArtist(String currentArtist) {
		this.currentArtist = currentArtist;
	}

	public String getCurrentAlbum() {
		return currentAlbum;
	}

	public String getDescription() {
		return description;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isHasSong() {
		return hasSong;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * Does nothing for a null node or one whose name is not station, ignoring case. Fields are not
	 * reset beforehand, so a child that is absent leaves its earlier value. For a repeated child,
	 * the last value is kept. Unrecognised children are ignored.
	 */
	public void fromXML(Node stationNode) {
		if (stationNode != null
				&& Station.ELEMENT_STATION.equalsIgnoreCase(stationNode
						.getNodeName())) {
			NodeList nodeList = stationNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				if (Station.ELEMENT_GUIDE_ID.equalsIgnoreCase(nodeName)) {
					guideId = OPMLUtils.getTextContent(node);
				} else if (Station.ELEMENT_FREQUENCY.equalsIgnoreCase(nodeName)) {
					frequency = OPMLUtils.getTextContent(node);
				} else if (Station.ELEMENT_CURRENT_SONG
						.equalsIgnoreCase(nodeName)) {
					currentSong = OPMLUtils.getTextContent(node);
				} else if (Station.ELEMENT_CURRENT_ARTIST
						.equalsIgnoreCase(nodeName)) {
					currentArtist = OPMLUtils.getTextContent(node);
				} else if (Station.ELEMENT_CURRENT_ALBUM
						.equalsIgnoreCase(nodeName)) {
					currentAlbum = OPMLUtils.getTextContent(node);
				} else if (Station.ELEMENT_DESCRIPTION
						.equalsIgnoreCase(nodeName)) {
					description = OPMLUtils.getTextContent(node);
				} else if (Station.ELEMENT_LOGO.equalsIgnoreCase(nodeName)) {
					logo = OPMLUtils.getTextContent(node);
				} else if (Station.ELEMENT_IS_AVAILABLE
						.equalsIgnoreCase(nodeName)) {
					available = OPMLUtils.parseBoolean(node);
				} else if (Station.ELEMENT_HAS_SONG.equalsIgnoreCase(nodeName)) {
					hasSong = OPMLUtils.parseBoolean(node);
				}
			}
		}
	}

}
