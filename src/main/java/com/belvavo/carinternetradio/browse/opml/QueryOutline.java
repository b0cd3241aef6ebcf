/*
 * Link-type outline that is not read from XML. Its text serves as the display name, and runQuery
 * lists stations from local Storage filtered by the stored partner id and genre.
 */
package com.belvavo.carinternetradio.browse.opml;

import android.content.Context;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.command.Command;
import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.storage.Storage;

public class QueryOutline extends Outline {
	
	private int partnerId;
	/**
	 * The partner id and the genre are both 0 until their setters run, and runQuery passes them on
	 * unchanged.
	 */
	private int genre;

	protected QueryOutline(OutlineType type) {
		super(type);
	}
	
	public String getDisplayName() {
		return this.text;
	}
	
	public void setDisplayName(String displayName) {
		this.text = displayName;
	}
	
	public QueryOutline() {
		super(OutlineType.LINK);
	}

	public Command.CommandResult runQuery(Context context) {
		// The result is titled with the display name.
		return new BrowseCommandResult(Storage.queryForStations(context, partnerId, genre), text, VersionConfig.IS_FREE_VERSION);
	}
	
	public void setPartner(int partnerId) {
		this.partnerId = partnerId;
	}
	
	public int getPartner() {
		return this.partnerId;
	}
	
	public void setGenre(int genre) {
		this.genre = genre;
	}
	
	public int getGenre() {
		return this.genre;
	}

}
