/*
 * A text-type outline that, besides what the base outline parses, reads the seconds_remaining and
 * duration attributes as integers and collects its nested outline elements as child outlines.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.util.OPMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextOutline extends Outline {

	private static final long serialVersionUID = 9051551318641565104L;

	public static final String ATTRIBUTE_SECOND_REMAINING = "seconds_remaining";

	public static final String ATTRIBUTE_DURATION = "duration";

	private List<Outline> outlines;

	private int secondsRemaining;

	private int duration;

	public TextOutline() {
		super(OutlineType.TEXT);
	}

	/**
	 * Stores the title in the inherited text field after the no-argument constructor has set the
	 * text type.
	 */
	public TextOutline(String title) {
		this();
		text = title;
	}

	public List<Outline> getOutlines() {
		return outlines;
	}

	public int getSecondsRemaining() {
		return secondsRemaining;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Base parsing runs first; this class's own attributes and children are read only when the
	 * node is an outline element. Children that parseOutline returns as null are dropped. When
	 * none remain, the list is set to null rather than left empty, so callers of getOutlines must
	 * check for null.
	 */
	@Override
	public void fromXML(Node outlineNode) {
		super.fromXML(outlineNode);
		if (outlineNode != null
				&& ELEMENT_OUTLINE.equalsIgnoreCase(outlineNode.getNodeName())) {
			NamedNodeMap nodeMap = outlineNode.getAttributes();
			secondsRemaining = OPMLUtils.parseInteger(nodeMap
					.getNamedItem(ATTRIBUTE_SECOND_REMAINING));
			duration = OPMLUtils.parseInteger(nodeMap
					.getNamedItem(ATTRIBUTE_DURATION));
			NodeList nodeList = outlineNode.getChildNodes();
			List<Outline> tempList = new ArrayList<Outline>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				String nodeName = node.getNodeName();
				if (ELEMENT_OUTLINE.equalsIgnoreCase(nodeName)) {
					Outline outline = OPMLUtils.parseOutline(node);
					if (outline != null) {
						tempList.add(outline);
					}
				}
			}
			if (tempList.isEmpty()) {
				outlines = null;
			} else {
				outlines = tempList;
			}
		}
	}
}
