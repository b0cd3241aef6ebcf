/*
 * Outline that wraps one nested object: a station, show or topic element inside the outline.
 * fromXML parses the child into the matching class and records its ObjectType. Each getter casts
 * only when that tag matches and returns null otherwise.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.constant.OutlineType;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectOutline extends Outline {

	private static final long serialVersionUID = 4411362039937757179L;
	/**
	 * Holds the parsed child. objectType is set in the same step, so the tag and the object's
	 * class agree.
	 */
	private Object object;
    private ObjectType objectType;

    public ObjectOutline() {
        super(OutlineType.OBJECT);
    }

    /**
     * Null both when no station was parsed and when the outline holds a show or topic.
     */
    public Station getStation() {
        return objectType == ObjectType.STATION ? (Station)object : null;
    }

    public Show getShow() {
        return objectType == ObjectType.SHOW ? (Show)object : null;
    }

    public Topic getTopic() {
        return objectType == ObjectType.TOPIC ? (Topic)object : null;
    }

    public ObjectType getObjectType() {
        return this.objectType;
    }

    @Override
    public void fromXML(Node node) {
        super.fromXML(node);
        if (node != null && ELEMENT_OUTLINE.equalsIgnoreCase(node.getNodeName())) {
            NodeList children = node.getChildNodes();
            // If several known children appear, the last one wins. With none, objectType stays
            // null and all three getters return null.
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String nodeName = child.getNodeName();
                if (Station.ELEMENT_STATION.equalsIgnoreCase(nodeName)) {
                    Station station = new Station();
                    station.fromXML(child);
                    object = station;
                    objectType = ObjectType.STATION;
                } else if (Show.ELEMENT_SHOW.equalsIgnoreCase(nodeName)) {
                    Show show = new Show();
                    show.fromXML(child);
                    object = show;
                    objectType = ObjectType.SHOW;
                } else if (Topic.ELEMENT_TOPIC.equalsIgnoreCase(nodeName)) {
                    Topic topic = new Topic();
                    topic.fromXML(child);
                    object = topic;
                    objectType = ObjectType.TOPIC;
                }
            }
        }
    }
}
