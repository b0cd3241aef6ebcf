/*
 * Holds the head section of an OPML response: status, fault text and code, title and expansion
 * state. fromXML reads an optional title attribute, then scans the direct children by
 * case-insensitive name. PartnerResponse uses the protected constructor to make a head without any
 * XML.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.util.OPMLUtils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Head {

    public static final String ELEMENT_HEAD = "head";
    public static final String ELEMENT_STATUS = "status";
    public static final String ELEMENT_FAULT = "fault";
    public static final String ELEMENT_FAULT_CODE = "fault_code";
    public static final String ELEMENT_TITLE = "title";
    public static final String ELEMENT_EXPANSION_STATE = "expansionState";

    private int status;
    private String fault;
    private String faultCode;
    private String title;
    private String expansionState;

    /**
     * For heads built in code, such as a partner response given a name and status 200.
     */
    protected Head(String title, int status) {
        this.title = title;
        this.status = status;
    }

    /**
     * Left empty: status stays 0 and every string stays null until fromXML fills them.
     */
    public Head() {

    }

    public int getStatus() {
        return this.status;
    }

    public String getFault() {
        return this.fault;
    }

    public String getFaultCode() {
        return this.faultCode;
    }

    public String getTitle() {
        return this.title;
    }

    public String getExpansionState() {
        return this.expansionState;
    }

    public void fromXML(Node node) {
        if (node != null && ELEMENT_HEAD.equalsIgnoreCase(node.getNodeName())) {
            if (node.getAttributes() != null) {
                Node title = node.getAttributes().getNamedItem(ELEMENT_TITLE);
                if (title != null) {
                    this.title = title.getNodeValue();
                }
            }

            // A child title element is read after the attribute, so it overrides it. A repeated
            // element keeps only its last value, and unknown children are ignored.
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String nodeName = child.getNodeName();
                if (ELEMENT_STATUS.equalsIgnoreCase(nodeName)) {
                    Integer v = OPMLUtils.convertInteger(child);
                    // When convertInteger returns null the status becomes -1, so -1 rather than 0
                    // marks a missing or unreadable status.
                    status = v == null ? -1 : v;
                } else if (ELEMENT_FAULT.equalsIgnoreCase(nodeName)) {
                    fault = OPMLUtils.getTextContent(child);
                } else if (ELEMENT_FAULT_CODE.equalsIgnoreCase(nodeName)) {
                    faultCode = OPMLUtils.getTextContent(child);
                } else if (ELEMENT_TITLE.equalsIgnoreCase(nodeName)) {
                    title = OPMLUtils.getTextContent(child);
                } else if (ELEMENT_EXPANSION_STATE.equalsIgnoreCase(nodeName)) {
                    expansionState = OPMLUtils.getTextContent(child);
                }
            }
        }
    }
}
