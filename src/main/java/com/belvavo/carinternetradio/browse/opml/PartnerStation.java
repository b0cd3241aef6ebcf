/*
 * Fills a Station from a partner station element instead of from OPML. The station id becomes
 * guideId, the description is copied, a Logos/Logo/LogoUrl value becomes logo, and each
 * Genres/Genre text is handed to PartnerStationListing.addGenre. Children are matched by name
 * ignoring case, and each value is taken from the element's first child node.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.browse.partner.PartnerStationListing;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PartnerStation extends Station {

	public static final String PARTNER_STATION_TAG = "Station";
	public static final String PARTNER_NAME_TAG = "Name";
	public static final String PARTNER_SLOGAN_TAG = "Slogan";
	public static final String PARTNER_LOCATION_COUNTRY_TAG = "Country";
	public static final String PARTNER_BAND_TAG = "Band";
	public static final String PARTNER_LANGUAGE_TAG = "Language";
	public static final String PARTNER_LOGO_TAG = "Logo";
	public static final String PARTNER_LOGO_URL_TAG = "LogoUrl";
	public static final String PARTNER_LOGO_MODIFIED_TAG = "LastModifiedDate";
	public static final String PARTNER_STATION_ID_TAG = "StationId";
	public static final String PARTNER_DESCRIPTION_TAG = "Description";
	public static final String PARTNER_CONTACT_TAG = "Contact";
	public static final String PARTNER_CONTACT_EMAIL_TAG = "Email";
	public static final String PARTNER_CONTACT_FACEBOOK_TAG = "Facebook";
	public static final String PARTNER_CONTACT_TWITTER_TAG = "Twitter";
	public static final String PARTNER_STREAMS_TAG = "Streams";
	public static final String PARTNER_STREAM_TAG = "Stream";
	public static final String PARTNER_STREAM_URL_TAG = "StreamUrl";
	public static final String PARTNER_STREAM_TYPE_TAG = "MediaType";
	public static final String PARTNER_STREAM_RATE_TAG = "BitRate";
	public static final String PARTNER_CONTACTS_TAG = "Contacts";
	public static final String PARTNER_LOCATION_TAG = "Location";
	public static final String PARTNER_LOGOS_TAG = "Logos";
	public static final String PARTNER_URL_TAG = "URL";
	public static final String PARTNER_GENRES_TAG = "Genres";
	public static final String PARTNER_GENRE_TAG = "Genre";

	@Override
	public void fromXML(Node node) {
		// A node other than the expected station element leaves the object untouched.
		if (node != null
				&& ELEMENT_STATION.equalsIgnoreCase(node
						.getNodeName())) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {

				Node child = children.item(i);
				String nodeName = child.getNodeName();

				// Empty elements have no first child and are skipped.
				if (child.getFirstChild() != null && PARTNER_STATION_ID_TAG.equalsIgnoreCase(nodeName)) {
					// Only the first child node's value is used; for an element holding plain
					// text, that is its text.
					this.guideId = child.getFirstChild().getNodeValue();
				} else if (child.getFirstChild() != null && PARTNER_DESCRIPTION_TAG.equalsIgnoreCase(nodeName)) {
					this.description = child.getFirstChild().getNodeValue();
				} else if (PARTNER_LOGOS_TAG.equalsIgnoreCase(nodeName)) {
					NodeList logos = child.getChildNodes();
					// Several Logo entries may appear, and each LogoUrl overwrites logo, so the
					// last one found is kept.
					for (int l = 0; l < logos.getLength(); l++) {
						if (logos.item(l).getNodeName()
								.equalsIgnoreCase(PARTNER_LOGO_TAG)) {
							NodeList fields = logos.item(l).getChildNodes();
							for (int k = 0; k < fields.getLength(); k++) {
								Node field = fields.item(k);
								// Only element fields that have content are read; an empty LogoUrl
								// leaves logo as it was.
								if (field.getNodeType() == Node.ELEMENT_NODE && field.getFirstChild() != null) {
									if (field.getNodeName().equalsIgnoreCase(
											PARTNER_LOGO_URL_TAG)) {
										this.logo = field.getFirstChild()
												.getNodeValue();
									}
								}
							}
						}
					}
				} else if (nodeName.equalsIgnoreCase(PARTNER_GENRES_TAG)) {
					NodeList genres = child.getChildNodes();
					for (int l = 0; l < genres.getLength(); l++) {
						if (genres.item(l).getFirstChild() != null && genres.item(l).getNodeName()
								.equalsIgnoreCase(PARTNER_GENRE_TAG)) {
							String genre = genres.item(l).getFirstChild()
									.getNodeValue();
							// The genre is not stored on this station; it is passed to
							// PartnerStationListing.addGenre through the class itself.
							PartnerStationListing.addGenre(genre);
						}
					}
				}
				// These are set on every pass of the child loop. A station element with at least
				// one child node therefore ends up available with no song, while one with no
				// children keeps its previous values.
				this.available = true;
				this.hasSong = false;

			}
		}
	}
}
