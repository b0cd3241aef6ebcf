/*
 * Fetches an OPML document from a URL and turns it into a browse result. execute downloads the
 * text, logs it, parses it as a BROWSE response and requires status 200. The result takes its
 * title from the response head when one is present and otherwise from the title given at
 * construction. The listener form runs the same synchronous execute on a new thread. It is always
 * active and supported and never audio, and its track and bitrate queries throw.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.constant.MethodType;
import com.belvavo.carinternetradio.util.HTTPUtils;
import com.belvavo.carinternetradio.util.OPMLUtils;
import com.belvavo.carinternetradio.util.ViewHelper;

public class BrowseCommand implements Command {

	private String savedTitle;
	private String url;
    private boolean paid;

	
	/**
	 * The title doubles as the fallback result title, and the paid flag is copied into every
	 * result.
	 */
	public BrowseCommand(String title, String url, boolean isPaid) {
		savedTitle = title;
		this.url = url;
        this.paid = isPaid;
	}

	public BrowseCommand(String title, String url) {
	    this(title, url, false);
	}
	
	@Override
	public CommandResult execute(Context context) {
		ViewHelper.sout("URL: " + url);
		try {
			HTTPUtils.HTTPResponse response = HTTPUtils.getData(url);
			String xml = response.value;
			ViewHelper.sout("  --=  OPML XML  =--\n" + xml);
			Response opml = OPMLUtils.parseResponse(xml, MethodType.BROWSE);
			// Only status 200 counts as success here, while OutlineCommand also accepts 0.
			if (opml == null || opml.getHead().getStatus() != 200) {
			    throw new IllegalStateException("Request failed");
			}
			// For example, a head titled "Jazz" gives a result titled "Jazz", while a head with no
			// title reuses the constructor title.
			return (opml.getHead().getTitle() == null) ? 
			    new BrowseCommandResult(opml.getOutlines(), savedTitle, isPaid()) : 
			    new BrowseCommandResult(opml.getOutlines(), 
									   opml.getHead().getTitle(), isPaid());			
		} catch (Exception e) {
			// Wraps every failure, including the status check above, so callers see one exception
			// type with the cause attached.
			throw new IllegalStateException("Request failed", e);
		}
	}

	@Override
    public void execute(final Context context, final ExecutionListener listener) {
            // Each call starts its own thread, so listener callbacks arrive on that thread rather
            // than the caller's.
            Thread thr = new Thread(new Runnable() {

                    @Override
                    public void run() {
                            try {
                                    listener.onExecuteStarted();
                                    // An exception thrown by onExecuteStarted or
                                    // onExecuteCompleted is also reported through onError.
                                    listener.onExecuteCompleted(execute(context));
                            } catch (Exception e) {
                                    listener.onError(e);
                            }
                    }
            }, "Browse Command Execute Thread");
            thr.start();
    }

	@Override
	public boolean isActive() {
		return true; 
	}

	@Override
	public boolean isAudio() {
		return false;
	}
	
	@Override
	public String getTitle() {
		return savedTitle;
	}
	
	@Override
	public String getTrack() {
	    // A browse command has no track; isAudio returns false for it.
	    throw new UnsupportedOperationException();
	}

    @Override
    public int getBitrate() {
        throw new UnsupportedOperationException();
    }

    protected String getUrl() {
		return url;
	}
	
	@Override
    public boolean isPaid() {
	    return paid;
	}

    @Override
	public boolean isSupported() {
	    return true;
	}
}
