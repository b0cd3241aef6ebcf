/*
 * Turns one outline into the action it stands for, choosing the path by the outline's type. A LINK
 * is fetched and parsed as an OPML browse response. An AUDIO outline becomes a RadioInfo that is
 * refreshed and then given the outline's subtext, formats and image. A QUERY outline runs its own
 * query, and any other type is rejected. The listener form runs the same execute on a new thread,
 * and the remaining methods expose the outline's text, type and URL for display, including
 * conversion to a StationListItem.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.wellefen.cir.StationListItem;
import com.belvavo.carinternetradio.browse.bean.info.AudioStream;
import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.bean.result.AudioCommandResult;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.QueryOutline;
import com.belvavo.carinternetradio.browse.opml.Response;
import com.belvavo.carinternetradio.browse.partner.CompleteStation;
import com.belvavo.carinternetradio.constant.MethodType;
import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.util.HTTPUtils;
import com.belvavo.carinternetradio.util.OPMLUtils;
import com.belvavo.carinternetradio.util.ViewHelper;

public class OutlineCommand implements Command {

	private String uid;
	private Outline outline;

    private boolean paid;
    private boolean supported;

	/**
	 * The outline must be non-null because its text is read here; text containing "Not Supported"
	 * marks the command unsupported.
	 */
	public OutlineCommand(String uid, Outline outline, boolean isPaid) {
	    this.outline = outline;
	    this.uid = uid;
        this.paid = isPaid;
        if(outline.getText().contains("Not Supported")) {
            supported = false;
        } else {
            supported = true;
        }
	}

    @Override
	public CommandResult execute(Context context) {
	    CommandResult result = null;
	    if (outline.getType() == OutlineType.LINK) {
		ViewHelper.sout("URL: " + outline.getUrl());
		try {
		    HTTPUtils.HTTPResponse response = HTTPUtils.getData(outline.getUrl());
		    String xml = response.value;
		    ViewHelper.sout("  --=  OPML XML  =--\n" + xml);
		    Response opml = OPMLUtils.parseResponse(xml, MethodType.BROWSE);
		    // Unlike BrowseCommand, a status of 0 is accepted alongside 200, and the head title is
		    // used as it is, even if null.
		    if (opml == null || (opml.getHead().getStatus() != 200 && opml.getHead().getStatus() != 0)) {
			throw new IllegalStateException("Request failed");
		    }
		    result = new BrowseCommandResult(opml.getOutlines(), opml.getHead().getTitle(), isPaid());			
		} catch (Exception e) {
		    throw new IllegalStateException("Link request failed", e);
		}
	    } else if (outline.getType() == OutlineType.AUDIO) {
			// AUDIO outlines must be AudioOutline instances; any other class fails this cast
			// outside the try, so the failure is not wrapped.
			AudioOutline ao = (AudioOutline) outline;
			try {
				RadioInfo ri;
				// CompleteStation outlines are handed to PartnerRadioInfo along with their guide
				// id; all others become a plain RadioInfo built from the guide id alone.
				if (outline instanceof CompleteStation)
					ri = new PartnerRadioInfo(uid, ao.getGuideId(), ao);
				else
					ri = new RadioInfo(uid, ao.getGuideId());
				// update runs before the stream is read, so the values copied below land on the
				// refreshed stream.
				ri.update(context);
				AudioStream as = ri.getAudioStream();
				as.setSubText(ao.getSubtext());
				as.setFormats(ao.getFormats());
				as.setImage(ao.getImage());
				result = new AudioCommandResult(ri, isPaid());
			} catch (Exception e) {
			    throw new IllegalStateException("Audio request failed", e);
			}	    	
	    } else if (outline.getType() == OutlineType.QUERY) {
	    	QueryOutline qO = (QueryOutline)outline;
	    	
	    	// Query outlines build their own result, so any exception from runQuery reaches the
	    	// caller unwrapped.
	    	result = qO.runQuery(context);
	    
	    } else {
			// This IllegalArgumentException is thrown directly rather than wrapped, like the query
			// path.
			throw new IllegalArgumentException("Not supported outline type: " +
	    					outline.getType().getName());
	    }
		return result;
	}

	@Override
	public void execute(final Context context, final ExecutionListener listener) {
		Thread thr = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					listener.onExecuteStarted();
					// Exceptions from execute and from the listener callbacks themselves all end
					// up in onError on the worker thread.
					listener.onExecuteCompleted(execute(context));
				} catch (Exception e) {
					listener.onError(e);
				}
			}
		}, "Outline Command Execute Thread");
		thr.start();
	}

	@Override
	public String getTitle() {
		return outline.getText();
	}

	@Override
	public boolean isActive() {
		OutlineType type = outline.getType();
		// QUERY outlines report inactive even though execute handles them.
		return type == OutlineType.AUDIO || type == OutlineType.LINK;
	}

	@Override
	public boolean isAudio() {
		return outline.getType() == OutlineType.AUDIO;
	}

	@Override
	public String getTrack() {
		return outline.getSubtext();
	}

    @Override
    public int getBitrate() {
        // -1 stands for "no bitrate" on outlines that are not audio.
        return isAudio() ? ((AudioOutline) outline).getBitrate() : -1;
    }
	
	@Override
    public boolean isPaid() {
	    return paid;
	}

    public String getUrl(){
    	if( outline != null ){
    		return outline.getUrl();
    	}else{
    		return null;
    	} 
    }
    
    public StationListItem toStationListItem() {
    	int outlineType = 0;
    	
    	// AUDIO maps to 2 and LINK to 1, the same values as the AUDIO and BROWSE result codes;
    	// every other type stays 0.
    	switch(outline.getType()) {
    		case AUDIO:
    			outlineType = 2;
    		break;
    		case LINK:
    			outlineType = 1;
    		break;
    	}
    	return new StationListItem(outline.getText(), outlineType, getUrl());
    }

    @Override
	public boolean isSupported() {
	    return supported;
	}
}
