/*
 * Records a remote audio stream to an encrypted file in the app's external files folder. start
 * prepares the shared AES cipher and resolves the address through LinkParser. When parsing
 * completes, the first link is opened and, if that works, the worker thread copies 1024-byte
 * blocks, writing each one encrypted. RECORDING_STOPPED_INTENT is broadcast whether recording ends
 * normally, ends on an error, or never starts because no link could be opened.
 */
package com.belvavo.carinternetradio.timeshift;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvavo.carinternetradio.radioservice.LinkParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class StreamRipper implements Runnable {

	public static final String RECORDING_STOPPED_INTENT="com.belvavo.carinternetradio.streamripper_STOPPED";
	private static Cipher cipher;
    private static SecretKey key;
    private static String secret = "YOUR_AES_KEY_16B";
    
	private URL streamURL = null;
	private URLConnection connection = null;
	private FileOutputStream fileOutput = null;
	private Context mContext; 

	private Thread thread = null;
	/**
	 * Volatile so that stop, called from another thread, is seen by the read loop.
	 */
	private volatile boolean streamActive = false;
	private LinkParser mLinkParser = null;


	public StreamRipper(Context context) {
		mContext = context;
	}

	public void start(String url){
		mLinkParser = new LinkParser();
		mLinkParser.SetOnEndParseLinkListener(linkParserListener);

        try {
            key = new SecretKeySpec(secret.getBytes(),"AES");
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
        } catch (Exception e) {
        }
        
	    thread = new Thread(this,"Stream Ripper Thread");
		// parsed last, as its listener starts the thread, which needs the cipher
		mLinkParser.startParse(url);
	}

	public void stop() {
		streamActive = false;
		thread.interrupt();
		try {
			thread.join(1000);
		} catch (Exception e) {
		}
	}


	@Override
	public void run() {
		streamActive = true;
		byte[] buffer = new byte[1024];
		InputStream stream = null;
		try {
			stream = connection.getInputStream();

			// kk counts hours from 1 to 24. Two recordings started in the same minute get the same
			// name, and the second truncates the first's file.
			SimpleDateFormat formatter = new SimpleDateFormat ("MMddyy-kkmm"); 
			String tStamp = formatter.format(new Date());
			File outputFile = new File(mContext.getExternalFilesDir(null),"wellefen-"+tStamp+".mp3");
			Log.d("StreamRipper","Path: "+outputFile.getPath());
			fileOutput = new FileOutputStream(outputFile);

			while (streamActive) {

				// Waits, polling every 10 ms, until a full 1024-byte block is available, so each
				// encrypted write is a whole multiple of 16 bytes.
				if(stream.available()>=1024){
					stream.read(buffer,0,1024);
					fileOutput.write(StreamRipper.encrypt(buffer),0,1024);
				} else {
					try {
						Thread.sleep(10);
					} catch (Exception e) { }
				}
			}
		} catch (Exception e1) {
			streamActive = false;
		} finally {
			try {
				if (stream != null)
					stream.close();
				if (fileOutput != null)
					fileOutput.close();
				Intent stopIntent = new Intent();
				stopIntent.setAction(RECORDING_STOPPED_INTENT);
				mContext.sendBroadcast(stopIntent);

			}
			catch (Exception e) {}

		}
	}

	LinkParser.OnEndParseLinkListener linkParserListener = new LinkParser.OnEndParseLinkListener() {

		@Override
		public void parseCompleted(Vector<String> links) {

			// Only the first link is used; a null or empty list opens nothing.
			if(links != null && links.size() > 0){
				try {
					streamURL = new URL(links.get(0));
					connection = streamURL.openConnection();
				} catch (Exception e) {
					streamURL = null;
				}
			}  

			// a link that cannot be opened ends the recording at once
			if (streamURL != null)
				thread.start();
			else
				mContext.sendBroadcast(new Intent(RECORDING_STOPPED_INTENT));
		}
	};
	/**
	 * ECB mode has no chaining, so each 1024-byte block encrypted here can be decrypted on its own
	 * by PlaybackProxy.decrypt.
	 */
	public static byte[] encrypt(byte[] buff) throws Exception{
        cipher.init(Cipher.ENCRYPT_MODE, key);            
        return cipher.doFinal(buff);
	}
}
