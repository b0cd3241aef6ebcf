/*
 * Stands for a fixed entry that fetches nothing: execute returns a BogusCommandResult carrying the
 * paid flag, and the listener form delivers that result from a new thread. Whether the entry is
 * supported is decided once, in the constructor, from the title text.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

import com.belvavo.carinternetradio.browse.bean.result.BogusCommandResult;

public class SimpleCommand implements Command {

    private String title;
    private boolean paid;
    private boolean supported;

    public SimpleCommand(String title, boolean paid) {
        this.title = title;
        this.paid = paid;
        // The match is case-sensitive, so "not supported" leaves the flag true; a null title
        // throws NullPointerException here.
        if (title.contains("Not Supported")) {
            this.supported = false;
        } else {
            this.supported = true;
        }
    }

    @Override
    public CommandResult execute(final Context context) {
        return new BogusCommandResult(isPaid());
    }

    @Override
    public void execute(final Context context, final ExecutionListener listener) {
        // Same order as the other commands: started, then completed, with any exception routed to
        // onError.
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
        }, "Simple Command Execute Thread").start();
    }

    @Override
    public String getTitle() {
        return title;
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
    public String getTrack() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getBitrate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isPaid() {
        return paid;
    }

    @Override
    public boolean isSupported() {
        return supported;
    }
}
