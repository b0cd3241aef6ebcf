/*
 * Holds one public constant, APP_KEY, and no other members.
 */
package com.belvavo.carinternetradio;

public class WellefenConnectConfig {
    public static final String APP_KEY = "YOUR_APP_KEY";
}
