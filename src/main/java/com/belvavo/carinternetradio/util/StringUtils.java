package com.belvavo.carinternetradio.util;

/**
 * Text checks used by the request builders, the OPML parser and the constants' lookups.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/** True for null and "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for null, "" and text of whitespace only. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
