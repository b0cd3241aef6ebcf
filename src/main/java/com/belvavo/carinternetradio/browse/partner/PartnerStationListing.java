/*
 * The pool is a static list created on first use and shared by every caller; addGenre keeps it
 * free of exact repeats.
 */
package com.belvavo.carinternetradio.browse.partner;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared pool of genres found in partner station listings.
 */
public class PartnerStationListing {
    private static final String STATION =
        "Station";
    private static final String STATIONS =
        "Stations";
    private static ArrayList<String> genres;

    ArrayList<String> languages;
    ArrayList<String> locations;
    private String uid;

    public static List<String> getGenrePool() {
    	if (genres == null){
    		genres = new ArrayList<String>();
    	}
        return genres;
    }

    public static boolean addGenre(String genre){
    	// Creates the pool if needed, so genres is non-null below.
    	getGenrePool();
    	for (int i = 0; i < genres.size(); i++){
    		// The scan is linear and case-sensitive: "Jazz" and "jazz" are both kept, while a
    		// second "Jazz" returns false and leaves the pool unchanged.
    		if (genres.get(i).compareTo(genre) == 0){
    			return false;
    		}
    	}
    	genres.add(genre);
    	return true;
    }

}
