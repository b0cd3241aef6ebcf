/*
 * Static bridge to the native "ffmpeg" library, which is loaded when the class initializes. open
 * returns a stream id that the other calls take, and closeAll releases the native streams.
 */
package com.belvavo.carinternetradio.ffmpeg;

public class FFMpegLib {

	static {
		System.loadLibrary("ffmpeg");
	}

	public native static int open(String url) throws Exception;

	public native static int getReadFrameErrors(int streamId) throws Exception;

	public native static long getBufferedTime(int streamId) throws Exception;

	public native static int getChannelCount(int streamId) throws Exception;

	public native static int getSampleRate(int streamId) throws Exception;

	public native static int getNextSampleBlock(int streamId, short[] sampleBlock) throws Exception;

	public native static void closeAll();

	public native static void debugLog(boolean state);
}
