/*
 * Holds the outlines and title produced by a browse-style command together with its paid flag,
 * reported with the BROWSE type code.
 */
package com.belvavo.carinternetradio.browse.bean.result;

import com.belvavo.carinternetradio.browse.command.Command;
import com.belvavo.carinternetradio.browse.opml.Outline;

import java.util.List;

public class BrowseCommandResult implements Command.CommandResult {

    /**
     * Stored as passed and not copied, so later changes to the caller's list show through
     * getOutlines.
     */
    private List<Outline> outlines;
	private String title;
	private boolean paid = false;

	public BrowseCommandResult(List<Outline> outlines, String title, boolean isPaid) {
		this.outlines = outlines;
		this.title = title;
        this.paid = isPaid;
	}

    @Override
    public int getType() {
	return BROWSE;
    }

	public List<Outline> getOutlines() {
		return outlines;
	}

	public String getTitle() {
	    return title;
	}

    @Override
    public boolean isPaid(){
        return paid;
    }
}
