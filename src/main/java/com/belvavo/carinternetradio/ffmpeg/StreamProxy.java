/*
 * init binds a server socket to the loopback address on a port the system picks and gives it a
 * 5-second accept timeout; getPort then reports that port. start runs the accept loop on its own
 * thread and throws if init failed. Clients are served one at a time: readRequest takes the URL,
 * processRequest opens the station, and relay copies its bytes until the station ends or stop is
 * called. When no client connects within the timeout, the loop stops the proxy itself.
 */
package com.belvavo.carinternetradio.ffmpeg;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Local HTTP proxy for live streams: the decoder opens http://127.0.0.1:port/station-url and the
 * proxy fetches the station URL and relays its audio as a plain HTTP/1.0 answer.
 */
public class StreamProxy implements Runnable {
	/**
	 * Milliseconds for accept and client reads; the station connection gets three times this,
	 * 15000 ms.
	 */
	private static final int TIMEOUT = 5000;
	private static final String LOG_TAG = StreamProxy.class.getName();
	private static final String HTTP_SIG = "HTTP/1.0";

	private Thread thread;
	private Socket mediaPlayerSocket;
	private HttpURLConnection stationConnection;
	private ServerSocket localServerSocket;
	/**
	 * 0 asks the system for a free port; it stays 0 if init fails.
	 */
	private int port = 0;
	/**
	 * Volatile because stop may run on another thread while run and relay read it.
	 */
	private volatile boolean isRunning = true;
	private PlayerListener mListener = null;
	private int mStreamId = -1;

	public StreamProxy(Context context, PlayerListener listener, int streamID) {
		mListener = listener;
		mStreamId = streamID;
	}

	public int getPort() {
		return port;
	}

	public void init() {
		try {
			InetAddress ia = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
			// On failure localServerSocket stays null, and start then throws
			// IllegalStateException.
			localServerSocket = new ServerSocket(port, 0, ia);
			localServerSocket.setSoTimeout(TIMEOUT);
			port = localServerSocket.getLocalPort();
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error initializing server", e);
		}
	}

	public void start() {
		if (localServerSocket == null)
			throw new IllegalStateException("Cannot start proxy; it has not been initialized.");

		thread = new Thread(this, "Stream Proxy Thread");
		thread.start();
	}

	public void stop() {
		// Cleared first, so the exceptions that closing the sockets raises in run are not logged.
		isRunning = false;
		try {
			if (mediaPlayerSocket != null)
				mediaPlayerSocket.close();
			if (stationConnection != null)
				stationConnection.disconnect();
			if (localServerSocket != null)
				localServerSocket.close();
		} catch (Exception e) {
		}
		// stop is also called from run on an accept timeout; skipping the join there keeps the
		// thread from waiting on itself.
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(5000);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void run() {
		while (isRunning) {
			try {
				// Kept in a field so stop can close it and break off a relay in progress.
				mediaPlayerSocket = localServerSocket.accept();
				mediaPlayerSocket.setSoTimeout(TIMEOUT);
				String streamUrl = readRequest(mediaPlayerSocket);
				if (streamUrl != null)
					processRequest(mediaPlayerSocket, streamUrl);
				mediaPlayerSocket.close();
			} catch (SocketTimeoutException e) {
				Log.i(LOG_TAG, "No client, shutting down");
				stop();
			} catch (IOException e) {
				if (isRunning)
					Log.e(LOG_TAG, "Error relaying stream", e);
			}
		}
	}

	/**
	 * The station URL is the request's path without its leading slash.
	 */
	private String readRequest(Socket client) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
		String line = reader.readLine();
		if (line == null)
			return null;
		StringTokenizer st = new StringTokenizer(line);
		st.nextToken(); // ignore the request method
		return st.nextToken().substring(1);
	}

	private void processRequest(Socket client, String streamUrl) throws IOException {
		OutputStream out = client.getOutputStream();
		// Kept in a field so stop can disconnect it while relay is blocked reading.
		stationConnection = (HttpURLConnection) new URL(streamUrl).openConnection();
		stationConnection.setConnectTimeout(3 * TIMEOUT);
		stationConnection.setReadTimeout(3 * TIMEOUT);
		try {
			relay(out);
		} finally {
			stationConnection.disconnect();
		}
	}

	private void relay(OutputStream out) throws IOException {
		// This call sends the request and waits for the station's status.
		int status = stationConnection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			// Any status other than 200 is passed on with the station's reason phrase and no body.
			out.write((HTTP_SIG + " " + status + " " + stationConnection.getResponseMessage() + "\r\n\r\n").getBytes());
			return;
		}
		String type = stationConnection.getContentType();
		// No Content-Length is sent, so under HTTP/1.0 the body ends when the socket closes.
		out.write((HTTP_SIG + " 200 OK\r\n" + (type != null ? "Content-Type: " + type + "\r\n" : "") + "\r\n").getBytes());
		if (mListener != null)
			mListener.playerBufferingStarted(mStreamId);

		InputStream in = stationConnection.getInputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Stops at end of stream (read returns -1) or, checked once per chunk of up to 4096 bytes,
		// after stop.
		while (isRunning && (count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
	}
}
