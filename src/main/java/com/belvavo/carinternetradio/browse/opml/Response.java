/*
 * Parses an OPML document. fromXML accepts only an opml root with version 1 or 1.0, reads the
 * required head into a Head, and turns each direct outline child of body into an Outline through
 * OPMLUtils. Subclasses such as PartnerResponse fill head and outlines by their own means.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.MethodType;
import com.belvavo.carinternetradio.util.OPMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Response {

	public static final String ELEMENT_OPML = "opml";
	public static final String ATTRIBUTE_VERSION = "version";
	public static final String VERSION_1 = "1";
	public static final String VERSION_1_POINT_0 = "1.0";
	public static final String ELEMENT_BODY = "body";

	protected MethodType type;
	protected Head head;
	protected List<Outline> outlines;

	public Response(MethodType type) {
		this.type = type;
	}

	public MethodType getType() {
		return type;
	}

	public Head getHead() {
		return head;
	}

	public List<Outline> getOutlines() {
		return outlines;
	}

	public void fromXML(Node node) {
		// A root with another name is ignored, and head and outlines stay as they were.
		if (node != null
				&& ELEMENT_OPML.equalsIgnoreCase(node.getNodeName())) {
			NamedNodeMap attrs = node.getAttributes();
			Node version = attrs.getNamedItem(ATTRIBUTE_VERSION);

			if (VERSION_1.equalsIgnoreCase(OPMLUtils.getTextContent(version))
					|| VERSION_1_POINT_0.equalsIgnoreCase(OPMLUtils
							.getTextContent(version))) {
				// Header and message body.
				Node child = OPMLUtils.getChildNode(node, Head.ELEMENT_HEAD);

				// A missing head or body throws IllegalArgumentException. Because head is stored
				// before body is looked up, a missing body leaves the new head in place.
				if (child == null) {
					throw new IllegalArgumentException(
							"Malformed OPML document, no <head> found");
				}

				Head head = new Head();
				head.fromXML(child);
				this.head = head;

				child = OPMLUtils.getChildNode(node, ELEMENT_BODY);

				if (child == null) {
					throw new IllegalArgumentException(
							"Malformed OPML document, no <body> found");
				}

				outlines = parseBody(child);
			} else {
				throw new IllegalArgumentException(
						"Unsupported OPML version");
			}
		}
	}

	/**
	 * Only direct children named outline are passed on; other children are skipped, and outlines
	 * the parser returns as null are dropped.
	 */
	private List<Outline> parseBody(Node node) {
		NodeList children = node.getChildNodes();
		List<Outline> outlines = new ArrayList<Outline>();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (Outline.ELEMENT_OUTLINE.equalsIgnoreCase(nodeName)) {
				Outline outline = OPMLUtils.parseOutline(child);
				if (outline != null) {
					outlines.add(outline);
				}
			}
		}
		return outlines;
	}
}
