/*
 * Classifies guide objects as stations, topics, shows or URL sources, either by name or by the
 * leading prefix of a guide id string; unmatched input maps to UNKNOWN.
 */
package com.belvavo.carinternetradio.constant;

import com.belvavo.carinternetradio.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum ObjectType {
    UNKNOWN(0, "", ""),
    STATION(1, "station", "s"),
    TOPIC(2, "topic", "t"),
    SHOW(3, "show", "p"),
    /**
     * Its name is "url", so name lookup accepts "url" but not "urlsource".
     */
    URLSOURCE(4, "url", "url");

    private int    id;
    private String name;
    /**
     * Leading characters of a guide id that mark this kind; UNKNOWN's prefix is empty.
     */
    private String prefix;
    private static Map<String, ObjectType> map = new HashMap<String, ObjectType>();

    static {
        map.put(UNKNOWN.name.toLowerCase(),   UNKNOWN);
        map.put(STATION.name.toLowerCase(),   STATION);
        map.put(TOPIC.name.toLowerCase(),     TOPIC);
        map.put(SHOW.name.toLowerCase(),      SHOW);
        map.put(URLSOURCE.name.toLowerCase(), URLSOURCE);
    }

    private ObjectType(int id, String name, String prefix) {
        this.id = id;
        this.name = name;
        this.prefix = prefix;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public static ObjectType getObjectType(int id) {
        ObjectType[] values = ObjectType.values();

        if (id >= 0 && id < values.length) {
            return values[id];
        }

        return null;
    }

    public static ObjectType getObjectType(String name) {
        if (StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        ObjectType retVal = map.get(name.toLowerCase());

        if (retVal == null) {
            retVal = UNKNOWN;
        }

        return retVal;
    }

    /**
     * Checks prefixes in a fixed order and never tests UNKNOWN's empty prefix, which every string
     * starts with. Example: "s1234" gives STATION, "t55" TOPIC, "p9" SHOW, "urlabc" URLSOURCE
     * because 'u' matches none of the earlier prefixes, and "x1" UNKNOWN.
     */
    public static ObjectType getByGuideId(String guideId) {
        if (StringUtils.isBlank(guideId)) {
            return UNKNOWN;
        } else if (guideId.startsWith(STATION.getPrefix())) {
            return STATION;
        } else if (guideId.startsWith(TOPIC.getPrefix())) {
            return TOPIC;
        } else if (guideId.startsWith(SHOW.getPrefix())) {
            return SHOW;
        } else if (guideId.startsWith(URLSOURCE.getPrefix())) {
            return URLSOURCE;
        } else {
            return UNKNOWN;
        }
    }
}
