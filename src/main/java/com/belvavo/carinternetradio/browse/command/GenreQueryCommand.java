/*
 * Serves a partner's genre outlines from local storage and refreshes the stored copy from the
 * network when it is old. execute finds the partner by id in the stored partner list and compares
 * its last-updated date with today. If the data is stale, it runs a PartnerCommand, clears the
 * partner's stored stations, records the new date and stores each fetched outline. The genre
 * outlines are then read back from storage and returned under the partner's name.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.partner.Partner;
import com.belvavo.carinternetradio.storage.Storage;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class GenreQueryCommand extends SimpleCommand {

	private String partnerName = null;
	private int    id = 0;
	private Partner currentPartner;
	private boolean lockedInFree = false;
	/**
	 * Age limit in days before stored partner data is fetched again; it is public, static and
	 * mutable, so a change affects every instance.
	 */
	public static int FETCH_DAYS = 5;
	public GenreQueryCommand(int partnerID, String partnerName, Boolean locked){
		super(partnerName, locked);
		lockedInFree = locked;
		id = partnerID;
		this.partnerName = partnerName;
	}
	/**
	 * Here the super call gets the free-version flag, while lockedInFree, which the results use,
	 * is always true.
	 */
	public GenreQueryCommand(int partnerID, String partnerName){
		super(partnerName, VersionConfig.IS_FREE_VERSION);
		lockedInFree = true;
		id = partnerID;
		this.partnerName = partnerName;
	}

    @Override
    public CommandResult execute(Context context) {
		List<Partner> list = Storage.getPartnerList(context);
		// The partner id must be present in the stored list, because the date checks below read
		// currentPartner without a null check.
		for(Partner partner:list) {
			if(partner.getPartnerID() == id) {
				currentPartner = partner;
				break;
			}
		}
		Calendar now = new GregorianCalendar();
		now.setTime(new Date(System.currentTimeMillis()));
		Calendar lastUpdate = new GregorianCalendar();
		lastUpdate.setTime(currentPartner.getLastUpdated());
		// refetch the partner data when it is older than FETCH_DAYS
		if(now.get(Calendar.YEAR) > lastUpdate.get(Calendar.YEAR) || (lastUpdate.get(Calendar.DAY_OF_YEAR) + FETCH_DAYS) > 365) {
			fetch(context, now.getTime());
		}
		// Same-year age check: a last update on day 100 triggers a fetch from day 105 onward.
		if(now.get(Calendar.DAY_OF_YEAR) >= (lastUpdate.get(Calendar.DAY_OF_YEAR) + FETCH_DAYS)) {
			fetch(context, now.getTime());
		}
		// Read after any fetch, so the returned outlines include the freshly stored stations.
		List<Outline> results = Storage.getGenreOutlines(context, id);
		return new BrowseCommandResult(results, currentPartner.getPartnerName(), lockedInFree);	
	}
    /**
     * Runs the partner request synchronously; if it throws, the stored stations are left as they
     * were, because cleaning happens only after it returns.
     */
    private void fetch(Context context, Date time) {
		// The partner id is passed as the partner type that PartnerCommand uses to parse the
		// response.
		Command partnerCommand = new PartnerCommand(currentPartner.getPartnerName(), currentPartner.getXmlUrl(), lockedInFree, id);
		BrowseCommandResult fetchedData = (BrowseCommandResult)partnerCommand.execute(context);
		Storage.cleanPartner(context, id);
		Storage.updatePartnerDate(context, id, time);
		for ( Outline out : fetchedData.getOutlines()) {
				Storage.addPartnerStation(context, id, out);
		}
    }
    
}
