/*
 * Fetches URL content as text with HTTP GET and caches it in memory under the requested URL, each
 * entry carrying an absolute expiry time. A call returns the cached body while it is unexpired.
 * Otherwise it downloads, takes a lifetime from the Cache-Control max-age directive and stores the
 * result. Callers get the body plus its remaining lifetime in milliseconds, which the ttl overload
 * can shorten.
 */
package com.belvavo.carinternetradio.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPUtils
{
  private static final String TAG = "HTTPUtils";
  private static final int MAX_URL_LENGTH = 1024;
  public static final long DEFAULT_TTL = 180000L;
  public static final long TTL_BORDER = 1200000L;
  /**
   * Entries are held weakly by URL string, so an entry can be dropped once nothing else references
   * its key. A CacheObj's ttl is an absolute time in milliseconds, not a duration.
   */
  private static final WeakHashMap<String, CacheObj> cache = new WeakHashMap<>();
  
  private static class CacheObj
  {
    private String xml;
    private long ttl;
    
    private CacheObj(String xml, long ttl)
    {
      this.xml = xml;
      this.ttl = ttl;
    }
  }
  
  public static HTTPUtils.HTTPResponse getData(String urlString, long ttl)
    throws Exception
  {
    // Caps the lifetime at ttl milliseconds by moving the stored expiry earlier by the excess. For
    // example, maxAge 180000 with ttl 60000 moves the expiry back 120000 ms and reports 60000.
    // This depends on the entry that getData just read or stored still being cached.
    HTTPUtils.HTTPResponse response = getData(urlString);
    if (response.maxAge > ttl)
    {
      HTTPUtils.CacheObj cObj = cache.get(urlString);
      cObj.ttl -= response.maxAge - ttl;
      response.maxAge = ((int)ttl);
    }
    return response;
  }
  
  public static HTTPUtils.HTTPResponse getData(String url)
    throws Exception
  {
    HTTPUtils.CacheObj cObj = cache.get(url);
    long currentTime = System.currentTimeMillis();
    if ((cObj != null) && (cObj.ttl > currentTime))
    {
      ViewHelper.sout("Get result from cache, ttl = " + cObj.ttl + "url = " + url);
      return new HTTPUtils.HTTPResponse(cObj.xml, (int)(cObj.ttl - currentTime));
    }
    BufferedReader in = null;
    HttpClient httpclient = null;
    try
    {
      httpclient = new DefaultHttpClient();
      HttpGet request = new HttpGet(redirect(url));
      HttpResponse response = httpclient.execute(request);
      StatusLine sl = response.getStatusLine();
      if (sl.getStatusCode() != 200) {
        throw new Exception("Wrong request. Status code : " + sl.getStatusCode() + ", reason :" + sl.getReasonPhrase());
      }
      in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
      StringBuffer sb = new StringBuffer("");
      String line = "";
      String NL = System.getProperty("line.separator");
      while ((line = in.readLine()) != null) {
        // Every line, the last included, gets the platform line separator appended.
        sb.append(line + NL);
      }
      in.close();
      String result = sb.toString();
      long ttl = currentTime;
      // Cache lifetime comes from the max-age directive, capped at TTL_BORDER
      Header header = response.getFirstHeader("Cache-Control");
      if (header != null)
      {
        String value = header.getValue();
        Log.d(TAG, value);
        int index = value.indexOf("max-age=");
        if (index != -1) {
          try
          {
            // Parses everything after max-age= to the end of the header. "max-age=60" gives 60000
            // ms and "max-age=3600" is capped to 1200000. "max-age=60, public" fails to parse and
            // falls back to DEFAULT_TTL.
            long newTTL = Long.parseLong(value.substring("max-age=".length() + index)) * 1000L;
            if (newTTL > TTL_BORDER) {
              newTTL = TTL_BORDER;
            }
            ttl += newTTL;
          }
          catch (NumberFormatException e)
          {
            ViewHelper.sout("cannot parse max-age value = " + value);
            ttl += DEFAULT_TTL;
          }
        } else {
          ttl += DEFAULT_TTL;
        }
        ViewHelper.sout("value = " + value);
      }
      else
      {
        ttl += DEFAULT_TTL;
      }
      // An expired entry is updated in place; otherwise a new one is stored under the original,
      // unredirected URL.
      if (cObj != null)
      {
        cObj.xml = result;
        cObj.ttl = ttl;
      }
      else
      {
        cObj = new HTTPUtils.CacheObj(result, ttl);
        cache.put(url, cObj);
      }
      return new HTTPUtils.HTTPResponse(result, (int)(ttl - currentTime));
    }
    finally
    {
      // On success the reader is already closed, so this close matters only after an exception.
      // The client is created per call and always shut down.
      if (in != null) {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (httpclient != null) {
        httpclient.getConnectionManager().shutdown();
      }
    }
  }
  
  /**
   * With the system property carinternetradio.http.redirect set (e.g. http://127.0.0.1:8080), the
   * request goes to that host instead, keeping the path and query; unset, the url is unchanged.
   * The cache stays keyed by the original url.
   */
  private static String redirect(String url)
  {
    String host = System.getProperty("carinternetradio.http.redirect");
    return StringUtils.isBlank(host) ? url : url.replaceFirst("^[A-Za-z]+://[^/?#]*", java.util.regex.Matcher.quoteReplacement(host));
  }
  
  public static final class HTTPResponse
  {
    public String value;
    public int maxAge;
    
    public HTTPResponse(String value, int maxAge)
    {
      this.value = value;
      this.maxAge = maxAge;
    }
  }
}
