/*
 * Plain data holder for one partner: an integer id, a name, the Date it was last updated and the
 * URL of its XML feed, all set by the constructor and changeable through setters. The Date is
 * stored and returned as the same object, not copied.
 */
package com.belvavo.carinternetradio.browse.partner;

import java.util.Date;

/**
 * data for a Partner
 */
public class Partner {
    
    private int partnerID;
    private String partnerName;
    private Date lastUpdated;
    private String xmlUrl;
    public int getPartnerID() {
        return partnerID;
    }
    public void setPartnerID(int partnerID) {
        this.partnerID = partnerID;
    }
    public String getPartnerName() {
        return partnerName;
    }
    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }
    public Date getLastUpdated() {
        return lastUpdated;
    }
    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
    public String getXmlUrl() {
        return xmlUrl;
    }
    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }
    
    public Partner(int partnerID, String partnerName, Date lastUpdated, String xmlUrl) {
        this.partnerID = partnerID;
        this.partnerName = partnerName;
        this.lastUpdated = lastUpdated;
        this.xmlUrl = xmlUrl;
    }
    

}
