package com.wellefen.cir;

/**
 * One row of a station list for the kit: its text, its type (2 audio, 1 link, 0 other) and URL.
 */
public class StationListItem {
	private final String text;
	private final int type;
	private final String url;

	public StationListItem(String text, int type, String url){
		this.text=text;
		this.type=type;
		this.url=url;
	}
}
