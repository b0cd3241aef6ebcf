/*
 * Static build flags; IS_FREE_VERSION is computed once, at class load, from IS_PRO_VERSION, so
 * changing IS_PRO_VERSION at runtime leaves it unchanged.
 */
package com.belvavo.carinternetradio;

public final class VersionConfig {
	public static boolean		IS_PRO_VERSION 				= false;
	public static boolean		IS_FREE_VERSION 			= !IS_PRO_VERSION; 
	public static boolean		IS_CONNECTED_TO_KIT			= false;
	public static boolean		LOCK_FOR_FREE_VERSION 		= false;
	public static String 		FLURRY_APP_KEY				= "YOUR_FLURRY_APP_KEY";
	public final static boolean RECORDING_FUNCTIONALITY     = false;
	public final static boolean IS_TESTER_BUILD             = false;
}
