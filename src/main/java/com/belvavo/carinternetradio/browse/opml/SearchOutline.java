/*
 * Link outline that reports the SEARCH type and parses exactly like LinkOutline.
 */
package com.belvavo.carinternetradio.browse.opml;

import com.belvavo.carinternetradio.constant.OutlineType;

public class SearchOutline extends LinkOutline {

	private static final long serialVersionUID = 3621403471372203597L;

	public SearchOutline() {
		super(OutlineType.SEARCH);
	}
}
