/*
 * A browse result with the same outlines and title but the BOGUS type code, so getType separates
 * it from a normal browse.
 */
package com.belvavo.carinternetradio.browse.bean.result;

import com.belvavo.carinternetradio.browse.opml.Outline;

import java.util.ArrayList;
import java.util.List;

public class BogusCommandResult extends BrowseCommandResult {

    public BogusCommandResult(boolean isPaid) {
        // Builds a placeholder with an empty, mutable outline list and an empty title.
        this(new ArrayList<Outline>(), "", isPaid);
    }

	public BogusCommandResult(List<Outline> outlines, String title, boolean isPaid) {
		super(outlines, title, isPaid);
	}

	@Override
	public int getType() {
		return BOGUS;
	}
}
