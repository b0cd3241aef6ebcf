/*
 * Runs a normal browse of the URL and keeps only its text outlines. It returns them as a BOGUS
 * result under the title given to the constructor.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.belvavo.carinternetradio.browse.bean.result.BogusCommandResult;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.constant.OutlineType;

import java.util.ArrayList;
import java.util.List;

public class BogusCommand extends BrowseCommand {

	private String savedTitle;
	public BogusCommand(String title, String url) {
		super(title, url);
		savedTitle = title;
	}

	@Override
	public CommandResult execute(Context context) {
		// The parent already throws IllegalStateException on a network or status failure, so only
		// the filtering happens here.
		BrowseCommandResult bcr = (BrowseCommandResult) super.execute(context);
		List<Outline>  allOutlines = bcr.getOutlines();
		List<Outline>  saveOutlines = new ArrayList<Outline>();
		// keep only the text outlines
		for (Outline o : allOutlines) {
			if (o.getType() == OutlineType.TEXT) {
				saveOutlines.add(o);
			}
		}
		// The constructor title is used even when the response head has its own; isPaid is false
		// because the two-argument parent constructor sets it that way.
		return new BogusCommandResult(saveOutlines, savedTitle, isPaid());
	}

	@Override
    public String getUrl() {
		return super.getUrl();
	}
	
}
