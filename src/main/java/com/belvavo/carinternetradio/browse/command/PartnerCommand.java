package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.util.HTTPUtils;
import com.belvavo.carinternetradio.util.PartnerUtils;

/**
 * Fetches a partner feed and parses it with PartnerUtils according to the partner type. The paid
 * flag is passed through to the parser.
 */
public class PartnerCommand extends SimpleCommand {


		private String url;
		private int type;
		/**
		 * Standard Partner Command
		 * @param name the command title
		 * @param url the xml url for partner strings
		 * @param lockedInFree the paid flag of the command
		 * @param partnerType the partner type used to parse the response
		 */
	public PartnerCommand(String name, String url,  boolean lockedInFree, int partnerType) {
		super(name, lockedInFree);
		this.url = url;
		type = partnerType;
		
	}

	@Override
	public CommandResult execute(Context context) {
		
		try {
			HTTPUtils.HTTPResponse response = HTTPUtils.getData(url);
			String xml = response.value;
			Response opml = PartnerUtils.parseResponse(xml, type, isPaid());
			// No status check is made here, only a null parse result counts as failure. Every
			// error is rethrown as IllegalStateException.
			if (opml == null) {
			    throw new IllegalStateException("Request failed");
			}
			
			return new BrowseCommandResult(opml.getOutlines(), opml.getHead().getTitle(), isPaid());
	
		} catch (Exception e) {
			throw new IllegalStateException("Request failed", e);
		}
	}

}
