/*
 * Wraps a search as a browse. The constructor checks the query and builds a BrowseCommand from a
 * search request, and synchronous execute simply forwards to it. The listener form runs that same
 * call on a new thread, so callbacks arrive off the caller's thread. Only isPaid and isSupported
 * answer; the other metadata getters throw.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.carinternetradio.util.StringUtils;

public class SearchCommand implements Command {

    private Command command;

    /**
     * A blank query fails here, before any request is built, so no SearchCommand exists without a
     * usable query.
     */
    public SearchCommand(String providerKey, String query) {
        if (StringUtils.isBlank(query)) {
            throw new IllegalArgumentException("Blank search query is not allowed");
        }

        command = new BrowseCommand(null, RequestHelper.generateSearchRequest(providerKey, query), VersionConfig
                .IS_FREE_VERSION);
    }

    @Override
    public CommandResult execute(final Context context) {
        return command.execute(context);
    }

    @Override
    public void execute(final Context context, final ExecutionListener listener) {
        // Each call starts its own thread. onExecuteStarted comes before the result, and any
        // exception, including one thrown by a listener callback, is passed to onError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onExecuteStarted();
                    listener.onExecuteCompleted(execute(context));
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }, "Search Command Execute Thread").start();
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isActive() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAudio() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTrack() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBitrate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isPaid() {
        return false;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

}
