/*
 * Maps category key names to enum constants with numeric ids; lookups go by id, using declaration
 * order, or by name, lowercasing the input so matching ignores case, with empty or unknown names
 * yielding UNKNOWN.
 */
package com.belvavo.carinternetradio.constant;

import com.belvavo.carinternetradio.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum KeyType {
    UNKNOWN(0, ""),
    STATION(1, "station"),
    STATIONS(2, "stations"),
    SHOWS(3, "shows"),
    TOPICS(4, "topics"),
    RELATED(5, "related"),
    LOCAL(6, "local"),
    PIVOT(7, "pivot"),
    /**
     * The name is mixed case, so its map key becomes "pivotlocation" while getName still returns
     * "pivotLocation".
     */
    PIVOT_LOCATION(8, "pivotLocation"),
    POPULAR(9, "popular"),
    MUSIC(10, "music"),
    TALK(11, "talk"),
    SPORTS(12, "sports"),
    LOCATION(13, "location"),
    LANGUAGE(14, "language"),
    PODCAST(15, "podcast");

    private int    id;
    private String name;
    /**
     * Filled in the static block, which runs after every constant is constructed, so each name
     * field is already set when it is read.
     */
    private static Map<String, KeyType> map = new HashMap<String, KeyType>();

    static {
        map.put(UNKNOWN.name.toLowerCase(), UNKNOWN);
        map.put(STATION.name.toLowerCase(), STATION);
        map.put(STATIONS.name.toLowerCase(), STATIONS);
        map.put(SHOWS.name.toLowerCase(), SHOWS);
        map.put(TOPICS.name.toLowerCase(), TOPICS);
        map.put(RELATED.name.toLowerCase(), RELATED);
        map.put(LOCAL.name.toLowerCase(), LOCAL);
        map.put(PIVOT.name.toLowerCase(), PIVOT);
        map.put(PIVOT_LOCATION.name.toLowerCase(), PIVOT_LOCATION);
        map.put(POPULAR.name.toLowerCase(), POPULAR);
        map.put(MUSIC.name.toLowerCase(), MUSIC);
        map.put(TALK.name.toLowerCase(), TALK);
        map.put(SPORTS.name.toLowerCase(), SPORTS);
        map.put(LOCATION.name.toLowerCase(), LOCATION);
        map.put(LANGUAGE.name.toLowerCase(), LANGUAGE);
        map.put(PODCAST.name.toLowerCase(), PODCAST);
    }

    private KeyType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Relies on ids 0 to 15 matching declaration order; any other id returns null rather than
     * UNKNOWN.
     */
    public static KeyType getKeyType(int id) {
        KeyType[] values = KeyType.values();

        if (id >= 0 && id < values.length) {
            return values[id];
        }

        return null;
    }

    /**
     * Example: "PivotLocation" is lowercased to "pivotlocation" and finds PIVOT_LOCATION, while
     * "pivot_location" matches no key and gives UNKNOWN.
     */
    public static KeyType getKeyType(String name) {
        if (StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        KeyType retVal = map.get(name.toLowerCase());

        if (retVal == null) {
            retVal = UNKNOWN;
        }

        return retVal;
    }
}
