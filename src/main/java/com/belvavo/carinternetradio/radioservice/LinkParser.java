package com.belvavo.carinternetradio.radioservice;

import android.util.Log;

import com.belvavo.carinternetradio.util.HTTPUtils;

import java.util.Vector;

/**
 * Turns a link into the stream URLs that it names, on its own thread. The link may be a stream
 * URL, a text holding one URL a line (a resolved station), or a .pls or .m3u playlist, which is
 * fetched and read. The listener gets the URLs in their order, or an empty vector when there is none.
 */
public class LinkParser {
	private static final String LOG_TAG = "LinkParser";

	public interface OnEndParseLinkListener {
		void parseCompleted(Vector<String> links);
	}

	private OnEndParseLinkListener mListener = null;

	public LinkParser() {
	}

	public void SetOnEndParseLinkListener(OnEndParseLinkListener listener) {
		mListener = listener;
	}

	public void startParse(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Vector<String> links = new Vector<String>();
				for (String link : readLinks(url)) {
					if (link.toLowerCase().replaceFirst("[?#].*", "").matches(".*\\.(pls|m3u)")) {
						try {
							links.addAll(readLinks(HTTPUtils.getData(link).value));
						} catch (Exception e) {
							Log.e(LOG_TAG, "Cannot read playlist " + link, e);
						}
					} else {
						links.add(link);
					}
				}
				if (mListener != null)
					mListener.parseCompleted(links);
			}
		}, "Link Parser Thread").start();
	}

	/**
	 * The URLs of a text: the "FileN=" entries of a .pls, and the lines of an .m3u or a URL list
	 * that are no comments.
	 */
	private static Vector<String> readLinks(String text) {
		Vector<String> links = new Vector<String>();
		if (text != null) {
			for (String line : text.split("[\r\n]+")) {
				line = line.trim().replaceFirst("(?i)^File\\d+\\s*=\\s*", "");
				if (!line.startsWith("#") && line.contains("://"))
					links.add(line);
			}
		}
		return links;
	}
}
