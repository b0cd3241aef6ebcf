package com.belvavo.carinternetradio.timeshift;

import android.content.Context;
import android.util.Log;

import com.belvavo.carinternetradio.ffmpeg.PlayerListener;
import com.belvavo.carinternetradio.radioservice.RadioService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class PlaybackProxy implements Runnable {
	/**
	 * Milliseconds, used both for waiting on accept and for reads on the client socket.
	 */
	private static final int TIMEOUT = 5000;
	private static final String LOG_TAG = PlaybackProxy.class.getName();
	private static final String HTTP_SIG="HTTP/1.0";
	private static final String HEADER_CONTENT_TYPE="content-type: audio/mpeg";
	private static Cipher cipher;
	private static SecretKey key;
	private static String secret = "YOUR_AES_KEY_16B";

	private Thread thread;
	private Socket mediaPlayerSocket;
	private ServerSocket localServerSocket;
	/**
	 * 0 lets the system choose a free port; init replaces it with the port actually bound.
	 */
	private int port = 0;
	private boolean isRunning = true;
	private PlayerListener mListener = null;
	private int mStreamId = -1;
	private String filename = null;
	
	private Context mContext = null;


	public PlaybackProxy(Context context, PlayerListener listener, int streamID){
		mListener = listener;
		mStreamId = streamID;
		mContext = context;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Must run before start. If binding fails, the error is only logged, localServerSocket stays
	 * null and start throws IllegalStateException.
	 */
	public void init() {
		try {
			InetAddress ia = InetAddress.getByAddress(new byte[] { 127,0,0,1 });
			localServerSocket = new ServerSocket(port, 0, ia);
			localServerSocket.setSoTimeout(TIMEOUT);
			this.port = localServerSocket.getLocalPort();

		} catch (UnknownHostException e) {

			Log.e(LOG_TAG, "Error initializing server", e);
			return;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error initializing server", e);
			return;
		}
	}

	public void start() {
		if ( localServerSocket == null )
			throw new IllegalStateException("Cannot start proxy; it has not been initialized.");

		try {
			key = new SecretKeySpec(secret.getBytes(),"AES");
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (Exception e) {
		}
		
		thread = new Thread(this,"Stream Proxy Thread");
		thread.start();
	}

	/**
	 * Called from run and processRequest as well as from outside. Closing the sockets makes a
	 * blocked accept or read fail, which ends the loop.
	 */
	public void stop() {
		isRunning = false;

		if(thread != null){
			try {
				if (mediaPlayerSocket != null)
					mediaPlayerSocket.close();
				if (localServerSocket != null)
					localServerSocket.close();
			} catch (Exception e) { }

			thread.interrupt();
			try {
				thread.join(5000);
			} catch (InterruptedException e) {

			}
		}
	}



	/**
	 * Any timeout or I/O error stops the whole proxy, not just the client. With TIMEOUT at 5000,
	 * if no player connects within five seconds, accept times out and the proxy shuts down.
	 */
	@Override
	public void run() {
		Log.d(LOG_TAG, "running");

		while(isRunning){
			try {
				mediaPlayerSocket = localServerSocket.accept();
				mediaPlayerSocket.setSoTimeout(TIMEOUT);
				if (mediaPlayerSocket != null) {
					Log.d(LOG_TAG, "client connected");
					readRequest(mediaPlayerSocket);
					processRequest(mediaPlayerSocket);
				}


			} catch (SocketTimeoutException e) {
				Log.e(LOG_TAG, "Socket Timeout", e);
				this.stop();		

			} catch (IOException e) {

				Log.e(LOG_TAG, "Error connecting to client", e);
				this.stop();		

			} catch (Exception e) {
				Log.e(LOG_TAG, "Unknown proxy exception occurred", e);
				this.stop();		
			}
		}
		this.stop();		
		Log.d(LOG_TAG, "Proxy interrupted. Shutting down.");
	}


	/**
	 * Takes the second token of the first line and drops its leading character. For example, "GET
	 * /rec.mp3 HTTP/1.0" gives the filename "rec.mp3".
	 */
	private void readRequest(Socket client) {
		BufferedReader reader = null;
		String streamUrl = null;
		String line = null;

		try {
			InputStream is = client.getInputStream();
			reader = new BufferedReader( new InputStreamReader(is));
			line = reader.readLine();

		} catch (IOException e) {
			Log.e(LOG_TAG, "Error parsing request", e);
			this.stop();		
			return;
		}

		if (line == null) {
			Log.i(LOG_TAG, "Proxy client closed connection without a request.");
			return;
		}

		StringTokenizer st = new StringTokenizer(line);
		st.nextToken(); //ignore the request method
		String uri = st.nextToken();
		streamUrl = uri.substring(1);
		Log.d(LOG_TAG, streamUrl);

		// the requested path names the recorded file
		this.filename = streamUrl;
	}

	private void processRequest(Socket client) throws IllegalStateException, IOException {
		InputStream fileStream = null;

		try {
			byte[] buffer;
			try {
				// build HTTP headers 
				StringBuilder httpString = new StringBuilder();
				final int HTTP_STATUS_OK=200;

				// Produces "HTTP/1.0 200 OK\r\ncontent-type: audio/mpeg\r\n\r\n"; the empty line
				// marks the end of the headers.
				httpString.append(HTTP_SIG).append(" ").append(HTTP_STATUS_OK).append(" ").append("OK").append("\r\n");
				httpString.append(HEADER_CONTENT_TYPE).append("\r\n\r\n");

				buffer = httpString.toString().getBytes();

				Log.d(LOG_TAG, "writing to client");
				mListener.playerBufferingStarted(mStreamId);
				client.getOutputStream().write(buffer,0,buffer.length);

				Log.d(LOG_TAG, httpString.toString());
				buffer = new byte[1024];

				// the requested file must lie in the recordings folder
				File recording = new File(mContext.getExternalFilesDir(null), this.filename).getCanonicalFile();
				if (!recording.getParentFile().equals(mContext.getExternalFilesDir(null).getCanonicalFile()))
					throw new IOException("Not a recording: " + this.filename);
				fileStream = new FileInputStream(recording);
			} catch (Exception e) {
				stop();
				return;
			}


			// start thread to update metadata
			Thread metaDataThread = new Thread(new Runnable(){
				@Override
				public void run() {
					((RadioService) mContext).updateCompositionInfo(filename);
				}
			},
			"Update Metadata to RadioService Thread");
			// mContext must be a RadioService, because the cast runs inside this thread.
			metaDataThread.start();

			// transfer recorded stream 
			int transSize = 0; 
			
			// Sends only whole 1024-byte blocks, a multiple of the 16-byte AES block that
			// NoPadding needs. Once fewer than 1024 bytes are available, isRunning turns false,
			// which also ends the accept loop.
			while (isRunning == true) {
				if (fileStream.available()>=1024) {
					fileStream.read(buffer,0,1024);
					
					buffer = this.decrypt(buffer);
					
					client.getOutputStream().write(buffer, 0, 1024);
					transSize += 1024;
				} else {
					isRunning = false;
				}
			}
		} catch (Exception e) {
			stop();
		} finally {
			try {
				fileStream.close();
			}catch (Exception e) { }

			stop();
		}
	}
	
	/**
	 * Re-initializes the shared static cipher on every call, so start must already have set cipher
	 * and key.
	 */
	public static byte[] decrypt(byte[] buff) throws Exception{
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(buff);
	}

}
