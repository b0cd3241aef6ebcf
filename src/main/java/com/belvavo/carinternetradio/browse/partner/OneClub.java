/*
 * Turns this partner's XML station listing into a Response, and a single station node into an
 * outline. parseResponse parses the text into a DOM, checks that the root is a Stations element,
 * and hands that root to a PartnerResponse tagged with TYPE_CODE through its fromXML. parseStation
 * builds a OneClubOutline for one node. A failure while parsing yields null rather than an
 * exception.
 */
package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.PartnerResponse;
import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.util.StringUtils;

import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class OneClub {
    public static final int TYPE_CODE = 1;

    public static final String ONE_CLUB_STATIONS_TAG =
        "Stations";
    public static final String ONE_CLUB_STATION_TAG =
        "Station";

    /**
     * Returns null for blank text, for a root element not named Stations (compared without case),
     * and for any parse or processing exception, which is printed.
     */
    public static Response parseResponse(String responseString) {
        Response response = null;
        if (StringUtils.isNotBlank(responseString)) {
            try {
                javax.xml.parsers.DocumentBuilderFactory dbf =
                    javax.xml.parsers.DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                }
                catch (ParserConfigurationException ignored) {
                }
                dbf.setExpandEntityReferences(false);
                javax.xml.parsers.DocumentBuilder db =
                    dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(responseString));
                Document doc = db.parse(is);
                // Normalizing merges adjacent text nodes, so readers that take only an element's
                // first child see its text as one node.
                doc.getDocumentElement().normalize();
                Element rootNode = doc.getDocumentElement();
                if (ONE_CLUB_STATIONS_TAG.equalsIgnoreCase(rootNode
                    .getNodeName())) {
                    PartnerResponse tempResponse =
                        new PartnerResponse("1 Club",
                            TYPE_CODE);
                    tempResponse.fromXML(rootNode);
                    response = tempResponse;
                }
                return response;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return response;
    }

    public static Outline parseStation(Node oneClubStationNode) {

        // No check is made on the node's name; whatever node is passed is read as a station.
        Outline curOutline = new OneClubOutline();
        curOutline.fromXML(oneClubStationNode);
        return curOutline;
    }

}
