/*
 * Reads a partner station list into the same Response shape as an OPML browse. The head is built
 * from the given name with status 200, and each Station child becomes one outline.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.browse.partner.OneClub;
import com.belvavo.carinternetradio.constant.MethodType;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PartnerResponse extends Response {
	private int type;

	public PartnerResponse(String name, int type) {
		super(MethodType.BROWSE);
		head = new Head(name, 200);
		this.type = type;
	}

	@Override
	public void fromXML(Node node) {
		outlines = new ArrayList<Outline>();
		NodeList stations = node.getChildNodes();

		for (int d = 0; d < stations.getLength(); d++) {
			if (stations.item(d).getNodeName().equalsIgnoreCase(PartnerStation.PARTNER_STATION_TAG)) {
				Node multiStation = stations.item(d);

				// Only the OneClub type is parsed, and a station that fails is printed and
				// skipped. Any other type returns at the first station and leaves the list empty.
				switch (type) {

				case OneClub.TYPE_CODE:
					try {
						outlines.add(OneClub.parseStation(multiStation));
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					break;
				default:
					return;
				}
			}
		}
	}
}
