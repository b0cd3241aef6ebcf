/*
 * Looks up stations for the partner and genre named by a query outline, reading only from local
 * storage. It returns them as a browse result titled with the outline text.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.opml.QueryOutline;
import com.belvavo.carinternetradio.storage.Storage;

public class GenreQueryForStationsCommand extends SimpleCommand{
	
	private QueryOutline outline = null;
	
	public GenreQueryForStationsCommand(QueryOutline out){
        // Without an explicit flag, the paid state follows the free-version setting.
        super(out.getText(), VersionConfig.IS_FREE_VERSION);
        outline = out;
    }

	public GenreQueryForStationsCommand(QueryOutline out, boolean isPaid) {
		super(out.getText(), isPaid);
		outline = out;
	}

	public QueryOutline getOutline() {
		return outline;
	}
	
	@Override
	public CommandResult execute(Context context){
		return new BrowseCommandResult(Storage.queryForStations(context, outline.getPartner(), outline.getGenre()),
				outline.getText(), isPaid());
	}

}
