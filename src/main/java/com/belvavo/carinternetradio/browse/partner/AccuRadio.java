/*
 * Gives this partner's type code, 2, and hands its response text to OPMLUtils to be parsed as an
 * OPML browse response.
 */
package com.belvavo.carinternetradio.browse.partner;

import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.constant.MethodType;
import com.belvavo.carinternetradio.util.OPMLUtils;

public class AccuRadio {
    public static final int TYPE_CODE = 2;

    public static Response parseResponse(String responseString, boolean status) {
        return OPMLUtils.parseResponse(responseString, MethodType.BROWSE);
    }
}
