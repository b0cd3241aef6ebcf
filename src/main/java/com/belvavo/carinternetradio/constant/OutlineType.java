/*
 * Maps outline element type names, such as link, audio or search, to enum constants with numeric
 * ids, resolving names case-insensitively and defaulting empty or unknown names to UNKNOWN.
 */
package com.belvavo.carinternetradio.constant;

import com.belvavo.carinternetradio.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum OutlineType {
    UNKNOWN(0, ""),
    LINK(1, "link"),
    AUDIO(2, "audio"),
    TEXT(3, "text"),
    OBJECT(4, "object"),
    SEARCH(5, "search"),
    QUERY(6, "query");

    private int    id;
    private String name;

    /**
     * Lowercased-name index built once in the static block.
     */
    private static Map<String, OutlineType> map = new HashMap<String, OutlineType>();

    static {
        map.put(UNKNOWN.name.toLowerCase(),     UNKNOWN);
        map.put(LINK.name.toLowerCase(),        LINK);
        map.put(AUDIO.name.toLowerCase(),       AUDIO);
        map.put(TEXT.name.toLowerCase(),        TEXT);
        map.put(OBJECT.name.toLowerCase(),      OBJECT);
        map.put(SEARCH.name.toLowerCase(),      SEARCH);
        map.put(QUERY.name.toLowerCase(),       QUERY);
    }


    private OutlineType(int id, String name) {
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
     * Uses the id as an index into values(), valid because ids 0 to 6 follow declaration order;
     * anything else returns null.
     */
    public static OutlineType getOutlineType(int id) {
        OutlineType[] values = OutlineType.values();

        if (id >= 0 && id < values.length) {
            return values[id];
        }

        return null;
    }

    /**
     * Example: "AUDIO" lowercases to "audio" and returns AUDIO, while "video" finds no key and
     * returns UNKNOWN.
     */
    public static OutlineType getOutlineType(String name) {
        if (StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        OutlineType retVal = map.get(name.toLowerCase());

        if (retVal == null) {
            retVal = UNKNOWN;
        }

        return retVal;
    }
}
