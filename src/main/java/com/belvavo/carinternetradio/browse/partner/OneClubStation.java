/*
 * Reads a Station element of this partner's listing into a Station, and holds the element names
 * used by both this class and OneClubOutline. fromXml acts only on a non-null node whose name
 * matches ELEMENT_STATION without regard to case. It copies the station id unchanged, the
 * description and the last logo URL into the inherited fields. Genres are not kept on the station;
 * they go to the shared pool in PartnerStationListing, which drops exact repeats.
 */
package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.browse.opml.Station;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OneClubStation extends Station {
    public static final String ONE_CLUB_BAND_TAG = "Band";
    public static final String ONE_CLUB_CONTACTS_TAG = "Contacts";
    public static final String ONE_CLUB_CONTACT_TAG = "Contact";
    public static final String ONE_CLUB_CONTACT_EMAIL_TAG = "Email";
    public static final String ONE_CLUB_CONTACT_FACEBOOK_TAG = "Facebook";
    public static final String ONE_CLUB_CONTACT_TWITTER_TAG = "Twitter";
    public static final String ONE_CLUB_DESCRIPTION_TAG = "Description";
    public static final String ONE_CLUB_GENRES_TAG = "Genres";
    public static final String ONE_CLUB_GENRE_TAG = "Genre";
    public static final String ONE_CLUB_LANGUAGE_TAG = "Language";
    public static final String ONE_CLUB_LOCATION_TAG = "Location";
    public static final String ONE_CLUB_LOCATION_COUNTRY_TAG = "Country";
    public static final String ONE_CLUB_LOGOS_TAG = "Logos";
    public static final String ONE_CLUB_LOGO_TAG = "Logo";
    public static final String ONE_CLUB_LOGO_URL_TAG = "LogoUrl";
    public static final String ONE_CLUB_LOGO_MODIFIED_TAG = "LastModifiedDate";
    public static final String ONE_CLUB_NAME_TAG = "Name";
    public static final String ONE_CLUB_STATION_ID_TAG = "StationId";
    public static final String ONE_CLUB_STREAMS_TAG = "Streams";
    public static final String ONE_CLUB_STREAM_TAG = "Stream";
    public static final String ONE_CLUB_STREAM_TYPE_TAG = "MediaType";
    public static final String ONE_CLUB_STREAM_RATE_TAG = "BitRate";
    public static final String ONE_CLUB_STREAM_URL_TAG = "StreamUrl";
    public static final String ONE_CLUB_URL_TAG = "WebUrl";
    public static final String ONE_CLUB_SLOGAN_TAG = "Slogan";

    /**
     * A null node, or one with another name, leaves the station untouched.
     */
    public void fromXml(Node oneClubStationNode) {
        if (oneClubStationNode != null
                && ELEMENT_STATION.equalsIgnoreCase(oneClubStationNode
                        .getNodeName())) {
            // Child nodes include whitespace text nodes; their names match no tag, so they fall
            // through every branch.
            NodeList childNodes = oneClubStationNode.getChildNodes();
            Node curChildNode = null;
            String curChildNodeName = null;

            for (int i = 0; i < childNodes.getLength(); i++) {
                curChildNode = childNodes.item(i);

                curChildNodeName = curChildNode.getNodeName();

                // Empty elements have no first child and are skipped, as in OneClubOutline.
                if (curChildNode.getFirstChild() != null && ONE_CLUB_STATION_ID_TAG
                        .equalsIgnoreCase(curChildNodeName)) {
                    // The id is stored as given, without the "s" prefix that OneClubOutline adds,
                    // so the two give different guide ids for the same StationId.
                    super.guideId = curChildNode
                            .getFirstChild()
                            .getNodeValue();

                } else if (curChildNode.getFirstChild() != null && ONE_CLUB_DESCRIPTION_TAG
                        .equalsIgnoreCase(curChildNodeName)) {
                    this.description = curChildNode
                            .getFirstChild()
                            .getNodeValue();

                } else if (ONE_CLUB_LOGOS_TAG
                        .equalsIgnoreCase(curChildNodeName)) {
                    // Each LogoUrl found under any Logo overwrites logo, so the last non-empty one
                    // wins; empty LogoUrl elements are skipped.
                    NodeList logosChilds = curChildNode.getChildNodes();
                    for (int j = 0; j < logosChilds.getLength(); j++) {
                        if (logosChilds.item(j).getNodeName().equalsIgnoreCase(ONE_CLUB_LOGO_TAG)) {
                            NodeList logoChilds = logosChilds.item(j).getChildNodes();
                            for (int k = 0; k < logoChilds.getLength(); k++) {
                                Node logoChild = logoChilds.item(k);
                                if (logoChild.getFirstChild() != null &&
                                        logoChild.getNodeType() == Node.ELEMENT_NODE &&
                                        logoChilds.item(k).getNodeName()
                                                .equalsIgnoreCase(ONE_CLUB_LOGO_URL_TAG)){
                                    this.logo = logoChild.getFirstChild().getNodeValue();
                                }
                            }
                        }
                    }
                }else if (curChildNodeName.equalsIgnoreCase(ONE_CLUB_GENRES_TAG)) {
                  NodeList genreNodeList = curChildNode.getChildNodes();
                  for (int j = 0; j < genreNodeList.getLength(); j++) {
                      if (genreNodeList.item(j).getFirstChild() != null &&
                              genreNodeList.item(j).getNodeName().equalsIgnoreCase(ONE_CLUB_GENRE_TAG)){
                          String genreValue = genreNodeList.item(j).getFirstChild().getNodeValue();
                          // Each genre goes to the static pool shared by all stations, not to this
                          // station; addGenre's false result for a genre already present is
                          // ignored.
                          PartnerStationListing.addGenre(genreValue);
                      }
                  }
               }

                  // These flags are set once per child node inside the loop, so they are set only
                  // when the Station element has at least one child node, of any name.
                  this.available = true;
                  this.hasSong = false;
            }
        }
    }
}
