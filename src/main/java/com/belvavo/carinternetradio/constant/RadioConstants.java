/*
 * Shared constants: a base service address, two identifier strings and one boolean flag.
 */
package com.belvavo.carinternetradio.constant;

public interface RadioConstants {
    public final static String RADIOTIME_URL = "http://opml.radiotime.com/";
    public final static String FREE_ID = "c417833";
    public final static String PARTNER_ID = "YOUR_PARTNER_ID";

    public final static boolean SHOW_OUT = true;
}
