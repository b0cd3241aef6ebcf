/*
 * Ties each request kind to the server handler file name used for it, with lookups by numeric id
 * or by case-insensitive name; the UNKNOWN fallback carries no handler.
 */
package com.belvavo.carinternetradio.constant;

import com.belvavo.carinternetradio.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum MethodType {
    UNKNOWN(0, "", null),
    BROWSE(1, "browse", "Browse.ashx"),
    TUNE(2, "tune", "Tune.ashx"),
    SEARCH(3, "search", "Search.ashx"),
    DESCRIBE(4, "describe", "Describe.ashx"),
    REPORT(5, "report", "Report.ashx");

    private int    id;
    private String name;
    /**
     * Handler file name for the request; null only for UNKNOWN, so a caller building a request
     * path from an unknown method gets null.
     */
    private String method;
    private static Map<String, MethodType> map = new HashMap<String, MethodType>();

    static {
        map.put(UNKNOWN.name.toLowerCase(),  UNKNOWN);
        map.put(BROWSE.name.toLowerCase(),   BROWSE);
        map.put(TUNE.name.toLowerCase(),     TUNE);
        map.put(SEARCH.name.toLowerCase(),   SEARCH);
        map.put(DESCRIBE.name.toLowerCase(), DESCRIBE);
        map.put(REPORT.name.toLowerCase(),   REPORT);
    }

    private MethodType(int id, String name, String method) {
        this.id = id;
        this.name = name;
        this.method = method;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Ids 0 to 5 match declaration order, which this index lookup depends on; other ids give null.
     */
    public static MethodType getMethodType(int id) {
        MethodType[] values = MethodType.values();

        if (id >= 0 && id < values.length) {
            return values[id];
        }

        return null;
    }

    /**
     * Example: "Tune" lowercases to "tune" and returns TUNE; "play" finds no key and returns
     * UNKNOWN.
     */
    public static MethodType getMethodType(String name) {
        if (StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        MethodType retVal = map.get(name.toLowerCase());

        if (retVal == null) {
            retVal = UNKNOWN;
        }

        return retVal;
    }
}
