package com.wellefen.cir;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Authenticator
{
	private static final int SECURITY_VERSION = 2;

	/**
	 * Performs the request key operation. Sends, receives and returns the key
	 * string if the request succeeds. Returns null if it fails.
	 *
	 * @param payload the payload of the last contacted device
	 * @param uid A unique identifier of the proxy.
	 * @param deviceName The name of the device.
	 * @param appKey the app key
	 * @return The request key if the request succeeds. null otherwise.
	 */
	public static String requestKey(char[] payload, String uid,
			String deviceName, String appKey, int appVersion, int osVersion)
	{
		// Reaching the return with result still null means a listed error reply, a reply of the
		// wrong length, or an exception during the request.
		HttpClient httpclient;
		HttpPost httppost;
		String result = null;

		// This conversion runs outside the try, so a null payload throws instead of returning
		// null.
		String deviceUID = payloadToHex(payload);
		String url = "https://keys.example/keyrequest/";
		// With the system property carinternetradio.http.redirect set (as for HTTPUtils), the
		// request goes to that host instead.
		String host = System.getProperty("carinternetradio.http.redirect");
		if (host != null && host.length() > 0)
			url = host + "/keyrequest/";

		try
		{
			httppost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					7);
			nameValuePairs.add(new BasicNameValuePair("appKey", appKey));
			nameValuePairs.add(new BasicNameValuePair("deviceName", deviceName));
			nameValuePairs.add(new BasicNameValuePair("proxyUID", uid));
			nameValuePairs.add(new BasicNameValuePair("deviceUID", deviceUID));
			nameValuePairs.add(new BasicNameValuePair("protocolVersion",
					String.valueOf(SECURITY_VERSION)));
			nameValuePairs.add(new BasicNameValuePair("appVersion", String
					.valueOf(appVersion)));
			nameValuePairs.add(new BasicNameValuePair("osVersion", String
					.valueOf(osVersion)));
			// All seven fields go in one form-encoded POST body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String temp = EntityUtils.toString(entity);
			// Each listed error reply is matched without regard to case and yields null. Any other
			// reply is returned only if it is exactly 12 characters.
			if (temp.equalsIgnoreCase("NO_DEVICE_PROVIDED"))

			{
				result = null;
			} else if (temp.equalsIgnoreCase("DEVICE_NOT_FOUND"))
			{
				result = null;
			} else if (temp.equalsIgnoreCase("APP_NOT_FOUND"))
			{
				result = null;

			} else if (temp.equalsIgnoreCase("OUTDATED_PROTOCOL"))
			{
				result = null;

			} else if (temp.equalsIgnoreCase("UID_ERROR"))
			{
				result = null;

			} else if (temp.equalsIgnoreCase("REVOKED_DEVICE"))
			{
				result = null;

			} else if (temp.equalsIgnoreCase("TOO_MANY_DEV_ACTIVATIONS"))
			{
				result = null;

			} else if (temp.equalsIgnoreCase("PROTOCOL_ERROR"))
			{
				result = null;

			} else if (temp == null || temp.length() != 12)
				// a valid key is exactly 12 characters long
				result = null;

			else
				result = temp;

		} catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Convert a payload to a file safe hex string.
	 * 
	 * @param payload
	 *            the payload (an array of char akin to byte data) to convert.
	 * @return a hex string that corresponds to the payload.
	 */
	public static String payloadToHex(char[] payload)
	{
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < payload.length; i++)
		{
			String hex = Integer.toHexString(0xFF & payload[i]);
			// Pads a single digit, so 0x0A becomes "0a". The output is always two digits per char,
			// and an empty payload gives "".
			if (hex.length() == 1)
			{
				hexString.append('0');
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}
}
