/*
 * Defines a command that produces its result either synchronously or on a background path reported
 * through a listener, plus the metadata needed to show it in a list. Results identify themselves
 * with one of three integer type codes.
 */
package com.belvavo.carinternetradio.browse.command;

import android.content.Context;

public interface Command {

	public interface ExecutionListener {
		public void onExecuteStarted();
		public void onExecuteCompleted(CommandResult result);
		public void onError(Exception e);
	}
	
	public interface CommandResult {
		
		/**
		 * Each result class returns one of these from getType; BogusCommandResult extends the
		 * browse result but reports 0.
		 */
		public static final int BOGUS = 0;
		public static final int BROWSE = 1;
		public static final int AUDIO = 2;
		
		public int getType();
        public boolean isPaid();
	}
	
	public void execute(Context context, ExecutionListener listener);
	public CommandResult execute(Context context);
	
	public String getTitle();
	public boolean isActive();
	public boolean isAudio(); 
	public String getTrack();
	public boolean isPaid();
	public boolean isSupported();
	public int getBitrate();
}
