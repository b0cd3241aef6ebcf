/*
 * Maps stream kind names (download, live, on demand) to enum constants with numeric ids, looked up
 * by declaration-order id or by case-insensitive name, with UNKNOWN as the fallback.
 */
package com.belvavo.carinternetradio.constant;

import com.belvavo.carinternetradio.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum StreamType {
    UNKNOWN(0, ""),
    DOWNLOAD(1, "download"),
    LIVE(2, "live"),
    ONDEMAND(3, "ondemand");

    private int    id;
    private String name;
    /**
     * Index by lowercased name, filled once in the static block.
     */
    private static Map<String, StreamType> map = new HashMap<String, StreamType>();

    static {
        map.put(UNKNOWN.name.toLowerCase(), UNKNOWN);
        map.put(DOWNLOAD.name.toLowerCase(), DOWNLOAD);
        map.put(LIVE.name.toLowerCase(),     LIVE);
        map.put(ONDEMAND.name.toLowerCase(), ONDEMAND);
    }

    private StreamType(int id, String name) {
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
     * Ids 0 to 3 equal each constant's position in values(); other ids return null.
     */
    public static StreamType getStreamType(int id) {
        StreamType[] values = StreamType.values();

        if (id >= 0 && id < values.length) {
            return values[id];
        }

        return null;
    }

    /**
     * Example: "Live" becomes "live" and returns LIVE; "ONDEMAND" returns ONDEMAND; "stream"
     * returns UNKNOWN.
     */
    public static StreamType getStreamType(String name) {
        if (StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        StreamType retVal = map.get(name.toLowerCase());

        if (retVal == null) {
            retVal = UNKNOWN;
        }

        return retVal;
    }
}
