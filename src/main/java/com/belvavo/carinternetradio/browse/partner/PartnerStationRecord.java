/*
 * Extends the stored station record with its own url and logo fields, and overrides getUrl and
 * setUrl to use this class's url field. All three constructors forward to StationRecord; only the
 * longest sets url and logo directly, after the superclass constructor has run.
 */
package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.storage.StationRecord;

/**
 * Station record for a partner station, with its own stream and logo URLs.
 */
public class PartnerStationRecord extends StationRecord {
    /**
     * url has no initializer, so a value written through setUrl while the superclass constructor
     * runs is not cleared when this class's fields are initialized.
     */
    protected String url;
    protected String logo;
    
    
    /**
     * The superclass constructor stores the url through the overridden setUrl, so getUrl returns
     * it.
     */
    public PartnerStationRecord(int id, String url, long lastAccessedDateInMillis, boolean isInFavorites, int favoritesID, boolean isEmptySpot) {
        super(id, url, lastAccessedDateInMillis, isInFavorites, favoritesID, isEmptySpot);
    }
    
    public PartnerStationRecord(int id, String radiotimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis, boolean isInFavorites, int favoritesID, boolean isEmptySpot) {
        super(id, radiotimeGuidId, stationName, bitrate, lastComposition, lastAccessedDateInMillis, isInFavorites, favoritesID, isEmptySpot);
    }
    
    public PartnerStationRecord(int id, String radiotimeGuidId, String stationName, int bitrate, String lastComposition, long lastAccessedDateInMillis, boolean isInFavorites, int favoritesID, boolean isEmptySpot, String url, String logoUrl) {
        super(id, radiotimeGuidId, stationName, bitrate, lastComposition, lastAccessedDateInMillis, isInFavorites, favoritesID, isEmptySpot);
        // Assigned after super, so these values replace anything the superclass constructor wrote
        // through setUrl.
        this.url = url;
        this.logo = logoUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }
    
    public String getLogo() {
        return logo;
    }
    
    /**
     * Pairs with getLogo despite the different name.
     */
    public void setLogoUrl(String logo) {
        this.logo = logo;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }
}
