package com.belvavo.carinternetradio.util;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.constant.FormatType;
import com.belvavo.carinternetradio.constant.MethodType;
import com.belvavo.carinternetradio.constant.RadioConstants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for generating a valid request url from given a base url and the various parameters.
 */

public class RequestHelper {

	public static final String KEY_BASE_URL = "baseUrl";
	public static final String KEY_PARTNER_ID = "partnerId";
	public static final String KEY_FREE_ID = "freeId";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";

	public static final String PARAM_LATLON = "latlon";
	public static final String PARAM_SERIAL = "serial";
	public static final String PARAM_PARTNER_ID = "partnerId";
	public static final String PARAM_QUERY = "query";
	public static final String PARAM_ID = "id";
	public static final String PARAM_FORMATS = "formats";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_NOW_PLAYING = "c=nowplaying";
	public static final String PARAM_WIZARD = "c=wizard";
	public static final String PARAM_E_BROWSE = "c=ebrowse";
	public static final String PARAM_PRESETS = "c=presets";
	public static final String PARAM_RECOMMENDATION = "detail=recommendation";
	/**
	 * Serial sent by the presets and free requests, which never take a caller uid. The setter
	 * keeps this value when given null or blank text.
	 */
	public static String uid_defualt="1s34g678y";

	/**
	 * Shared by every generator, so a setParam change applies to all requests built afterwards.
	 * Latitude and longitude have no entry until set, and lat/lon is only sent once both are
	 * non-blank.
	 */
	private static Map<String, String> params = new HashMap<String, String>();
	
	
	static {
		// Must end with a slash because method names are appended straight after it.
		params.put(KEY_BASE_URL, RadioConstants.RADIOTIME_URL);
	    // Non-blank as set here, so partnerId is appended to every request unless setParam
	    // replaces it with blank text.
	    params.put(KEY_PARTNER_ID, RadioConstants.PARTNER_ID);
	    // Sent as the id of the free request.
	    params.put(KEY_FREE_ID, RadioConstants.FREE_ID);
	}

	public static String getUid_defualt() {
		return uid_defualt;
	}

	public static void setUid_defualt(String uid_defualt) {
		// Null or blank input leaves the current serial in place.
		if(uid_defualt!=null && StringUtils.isNotBlank(uid_defualt))
		RequestHelper.uid_defualt = uid_defualt;
	}

	/**
	 * Overwrites the value that every later request reads; keys are the KEY_ constants.
	 */
	public static void setParam(String key, String value) {
		params.put(key, value);
	}

	public static String getParam(String key) {
		return params.get(key);
	}

	/**
	 * Builds a top-level browse URL. Here partnerId opens the query string, so with a blank
	 * partner id the serial and lat/lon are dropped too, and the URL is just the base plus the
	 * browse method. With all values set it ends in ?partnerId=P&serial=U&latlon=42.3,-83.0.
	 */
	public static String generateBrowseRequest(final String uid) {
		// gather parameters
		String baseUrl = getParam(KEY_BASE_URL);
		String partnerId = getParam(KEY_PARTNER_ID);
		String latitude = getParam(KEY_LATITUDE);
		String longitude = getParam(KEY_LONGITUDE);

		// build base url
		StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.BROWSE.getMethod());

		// append partner id if given
		if (StringUtils.isNotBlank(partnerId)) {
			reqUrl.append('?').append(PARAM_PARTNER_ID).append('=').append(partnerId);

			// append uid if given
			if (StringUtils.isNotBlank(uid)) {
				reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid);
			}

			// append lat/lon if given
			if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
				// Latitude and longitude are joined by a comma and sent without encoding.
				reqUrl.append('&').append(PARAM_LATLON).append('=').append(latitude).append(',').append(longitude);
			}
		}
		return reqUrl.toString();
	}

	// -------------------------------------------------------------------------

	public static String generateBrowseRequest(String uid, String id) {
		// id is required because it opens the query with '?', which lets every later parameter
		// start with '&'.
		if (StringUtils.isBlank(id))
			throw new IllegalArgumentException("id parameter cannot be blank");

		// gather parameters
		String baseUrl = getParam(KEY_BASE_URL);
		String partnerId = getParam(KEY_PARTNER_ID);
		String latitude = getParam(KEY_LATITUDE);
		String longitude = getParam(KEY_LONGITUDE);

		// NOTE: base url already contains a trailing slash
		StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.BROWSE.getMethod());

		// assume id will always be present
		reqUrl.append('?').append(PARAM_ID).append('=').append(id);

		// append lat/lon if given
		if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
			reqUrl.append('&').append(PARAM_LATLON).append('=').append(latitude).append(',').append(longitude);
		}

		// append partner id if given
		if (StringUtils.isNotBlank(partnerId)) {
			reqUrl.append('&').append(PARAM_PARTNER_ID).append('=').append(partnerId);
		}

		// append uid if given
		if (StringUtils.isNotBlank(uid)) {
			reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid);
		}
		return reqUrl.toString();
	}

	// -------------------------------------------------------------------------

	public static String generateBrowsePresetsRequest(final String username) {
		// Username is required and follows the fixed c=presets flag. It is passed through
		// URLEncoder with the platform default charset, so "my user" becomes "my+user". Ids and
		// the serial are never encoded.
		if (StringUtils.isBlank(username))
			throw new IllegalArgumentException("username parameter cannot be blank");

		// gather parameters
		final String baseUrl = getParam(KEY_BASE_URL);
		final String partnerId = getParam(KEY_PARTNER_ID);
		final String latitude = getParam(KEY_LATITUDE);
		final String longitude = getParam(KEY_LONGITUDE);

		// NOTE: base url already contains a trailing slash
		final StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.BROWSE.getMethod());

		// assume params will always be present
		reqUrl.append('?').append(PARAM_PRESETS).append('&').append(PARAM_USERNAME).append('=').append(URLEncoder.encode(username));

		// append lat/lon if given
		if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
			reqUrl.append('&').append(PARAM_LATLON).append('=').append(latitude).append(',').append(longitude);
		}

		// append partner id if given
		if (StringUtils.isNotBlank(partnerId)) {
			reqUrl.append('&').append(PARAM_PARTNER_ID).append('=').append(partnerId);
		}

		// append uid if given
		if (StringUtils.isNotBlank(uid_defualt)) {
			// Uses the stored default serial, because this method has no uid argument.
			reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid_defualt);
		}
		return reqUrl.toString();
	}

	// -------------------------------------------------------------------------

	public static String generateDescribeRequest(String uid, String id, boolean nowPlaying) {
		// id opens the query, so it must be non-blank.
		if (StringUtils.isBlank(id))
			throw new IllegalArgumentException("id parameter cannot be blank");

		// gather parameters
		String baseUrl = getParam(KEY_BASE_URL);
		String partnerId = getParam(KEY_PARTNER_ID);
		String latitude = getParam(KEY_LATITUDE);
		String longitude = getParam(KEY_LONGITUDE);

		// NOTE: base url already contains a trailing slash
		StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.DESCRIBE.getMethod());

		// assume id will always be present
		reqUrl.append('?').append(PARAM_ID).append('=').append(id);

		// check for nowplaying
		if (nowPlaying) {
			// Now-playing takes precedence. The recommendation detail is requested only when
			// nowPlaying is false and the build is pro or connected to a kit.
			reqUrl.append('&').append(PARAM_NOW_PLAYING);
		} else if (VersionConfig.IS_PRO_VERSION || VersionConfig.IS_CONNECTED_TO_KIT) {
			// otherwise, check for recommendations
			reqUrl.append('&').append(PARAM_RECOMMENDATION);
		}

		// append lat/lon if given
		if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
			reqUrl.append('&').append(PARAM_LATLON).append('=').append(latitude).append(',').append(longitude);
		}

		// append partner id if given
		if (StringUtils.isNotBlank(partnerId)) {
			reqUrl.append('&').append(PARAM_PARTNER_ID).append('=').append(partnerId);
		}

		// append uid if given
		if (StringUtils.isNotBlank(uid)) {
			reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid);
		}
		return reqUrl.toString();
	}

	// -------------------------------------------------------------------------

	public static String generateSearchRequest(final String uid, final String query) {
		// The query is URL-encoded before it is appended, so "80s hits" is sent as "80s+hits".
		if (StringUtils.isBlank(query))
			throw new IllegalArgumentException("query parameter cannot be blank");

		// gather parameters
		final String baseUrl = getParam(KEY_BASE_URL);
		final String partnerId = getParam(KEY_PARTNER_ID);
		final String latitude = getParam(KEY_LATITUDE);
		final String longitude = getParam(KEY_LONGITUDE);

		// NOTE: base url already contains a trailing slash
		final StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.SEARCH.getMethod());

		// assume query will always be present
		reqUrl.append('?').append(PARAM_QUERY).append('=').append(URLEncoder.encode(query));

		// append lat/lon if given
		if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
			reqUrl.append('&').append(PARAM_LATLON).append('=').append(latitude).append(',').append(longitude);
		}

		// append partner id if given
		if (StringUtils.isNotBlank(partnerId)) {
			reqUrl.append('&').append(PARAM_PARTNER_ID).append('=').append(partnerId);
		}

		// append uid if given
		if (StringUtils.isNotBlank(uid)) {
			reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid);
		}
		return reqUrl.toString();
	}

	// -------------------------------------------------------------------------

	public static String generateTuneRequest(final String uid, final String id, final boolean eBrowse) {
		if (StringUtils.isBlank(id))
			throw new IllegalArgumentException("id parameter cannot be blank");

		// gather parameters
		final String baseUrl = getParam(KEY_BASE_URL);
		final String partnerId = getParam(KEY_PARTNER_ID);

		// NOTE: base url already contains a trailing slash
		final StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.TUNE.getMethod());

		// assume id will always be present
		reqUrl.append('?').append(PARAM_ID).append('=').append(id);

		// Tune requests never carry lat/lon. eBrowse only adds the fixed c=ebrowse flag.
		if (eBrowse) {
			reqUrl.append('&').append(PARAM_E_BROWSE);
		}

		// append partner id if given
		if (StringUtils.isNotBlank(partnerId)) {
			reqUrl.append('&').append(PARAM_PARTNER_ID).append('=').append(partnerId);
		}

		// append uid if given
		if (StringUtils.isNotBlank(uid)) {
			reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid);
		}
		return reqUrl.toString();
	}

	// -------------------------------------------------------------------------

	public static String generateFreeRequest(FormatType[] formats) {
		// A null encoding means no usable formats, and it is rejected before any URL is built.
		final String formatsString = OPMLUtils.encodeFormats(formats);
		if (formatsString == null)
			throw new IllegalArgumentException("no formats provided");

		// gather parameters
		final String baseUrl = getParam(KEY_BASE_URL);
		final String partnerId = getParam(KEY_PARTNER_ID);
		final String freeId = getParam(KEY_FREE_ID);

		// NOTE: base url already contains a trailing slash
		final StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.BROWSE.getMethod());
		// Appended without a blank check, so a null partner id becomes the text "null" in the URL.
		reqUrl.append('?').append(PARAM_PARTNER_ID).append('=').append(partnerId); // assumed to exist
		reqUrl.append('&').append(PARAM_FORMATS).append('=').append(formatsString);
		// The id and the serial both come from stored values, never from arguments.
		reqUrl.append('&').append(PARAM_ID).append('=').append(freeId);

		// append uid if given
		if (StringUtils.isNotBlank(uid_defualt)) {
			reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid_defualt);
		}
		return reqUrl.toString();
	}

    // -------------------------------------------------------------------------

    public static String generateReportRequest(final String uid, final String id, final boolean showWizard) {
        // id opens the query, so it must be non-blank.
        if (StringUtils.isBlank(id))
            throw new IllegalArgumentException("id parameter cannot be blank");

        // gather parameters
        final String baseUrl = getParam(KEY_BASE_URL);
        final String partnerId = getParam(KEY_PARTNER_ID);
        final String latitude = getParam(KEY_LATITUDE);
        final String longitude = getParam(KEY_LONGITUDE);

        // NOTE: base url already contains a trailing slash
        final StringBuilder reqUrl = new StringBuilder(baseUrl + MethodType.REPORT.getMethod());

        // assume id will always be present
        reqUrl.append('?').append(PARAM_ID).append('=').append(id);

        // check for wizard
        if(showWizard) {
            // Fixed c=wizard flag, added only when showWizard is set.
            reqUrl.append('&').append(PARAM_WIZARD);
        }

        // append lat/lon if given
        if (StringUtils.isNotBlank(latitude) && StringUtils.isNotBlank(longitude)) {
            reqUrl.append('&').append(PARAM_LATLON).append('=').append(latitude).append(',').append(longitude);
        }

        // append partner id if given
        if (StringUtils.isNotBlank(partnerId)) {
            reqUrl.append('&').append(PARAM_PARTNER_ID).append('=').append(partnerId);
        }

        // append uid if given
        if (StringUtils.isNotBlank(uid)) {
            reqUrl.append('&').append(PARAM_SERIAL).append('=').append(uid);
        }
        return reqUrl.toString();
    }

}
