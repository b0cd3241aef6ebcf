/*
 * Selects a partner-specific OPML parser by service id and returns its Response, or null for an
 * unknown id.
 */
package com.belvavo.carinternetradio.util;

import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.browse.partner.AccuRadio;
import com.belvavo.carinternetradio.browse.partner.Citadel;
import com.belvavo.carinternetradio.browse.partner.OneClub;

public class PartnerUtils
{
  public static Response parseResponse(String xmlResponse, int serviceID, boolean premium)
  {
    Response result = null;
    switch (serviceID)
    {
    case OneClub.TYPE_CODE:
      result = OneClub.parseResponse(xmlResponse);
      break;
    case AccuRadio.TYPE_CODE:
      // The premium flag is passed only to the AccuRadio parser.
      result = AccuRadio.parseResponse(xmlResponse, premium);
      break;
    case Citadel.TYPE_CODE:
      // The Citadel id is parsed with the OneClub parser.
      result = OneClub.parseResponse(xmlResponse);
      break;
    }
    return result;
  }
}
