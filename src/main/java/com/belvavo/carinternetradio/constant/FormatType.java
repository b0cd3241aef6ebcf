/*
 * Maps audio stream format names to enum constants with numeric ids, with lookup by id or by
 * case-insensitive name, where any empty or unrecognised name falls back to UNKNOWN.
 */
package com.belvavo.carinternetradio.constant;

import com.belvavo.carinternetradio.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public enum FormatType {
    UNKNOWN(0, ""),
    MP3(1, "mp3"),
    WMA(2, "wma"),
    REAL(3, "real"),
    WINDOWS(4, "windows"),
    AAC(5, "aac"),
    OGG(6, "ogg"),
    QT(7, "qt");

    private int    id;
    private String name;
    /**
     * Keyed by each constant's lowercased name and filled once in the static block, after all
     * constants exist.
     */
    private static Map<String, FormatType> map = new HashMap<String, FormatType>();

    static {
        map.put(UNKNOWN.name.toLowerCase(), UNKNOWN);
        map.put(MP3.name.toLowerCase(),     MP3);
        map.put(WMA.name.toLowerCase(),     WMA);
        map.put(REAL.name.toLowerCase(),    REAL);
        map.put(WINDOWS.name.toLowerCase(), WINDOWS);
        map.put(AAC.name.toLowerCase(),     AAC);
        map.put(OGG.name.toLowerCase(),     OGG);
        map.put(QT.name.toLowerCase(),      QT);
    }

    private FormatType(int id, String name) {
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
     * Indexes values() by position, so it works only while each id equals its declaration order;
     * an out-of-range id such as 8 or -1 yields null, not UNKNOWN.
     */
    public static FormatType getFormatType(int id) {
        FormatType[] values = FormatType.values();

        if (id >= 0 && id < values.length) {
            return values[id];
        }

        return null;
    }

    public static FormatType getFormatType(String name) {
        if (StringUtils.isEmpty(name)) {
            return UNKNOWN;
        }

        FormatType retVal = map.get(name.toLowerCase());

        if (retVal == null) {
            retVal = UNKNOWN;
        }

        return retVal;
    }
}
