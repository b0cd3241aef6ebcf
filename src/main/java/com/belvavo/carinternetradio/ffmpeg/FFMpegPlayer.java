/*
 * Plays one radio URL on a worker thread. run() loops through opening the stream with FFMpegLib,
 * buffering, and writing decoded 16-bit PCM blocks to an AudioTrack at real-time pace, then
 * reconnects when a session ends unless stopped. Listener events are posted through a Handler
 * bound to the constructing thread's Looper, so they run on that thread and not on the worker.
 * mStop and mNetworkChanged are set from other threads and polled by the loops. Network changes
 * and repeated underruns end playback by broadcasting RESTART_STATION_INTENT.
 */
package com.belvavo.carinternetradio.ffmpeg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belvavo.carinternetradio.timeshift.PlaybackProxy;
import com.belvavo.freecir.R;

public class FFMpegPlayer implements Runnable {
	private final static String TAG = "FFMpegPlayer";

	public final static String RESTART_STATION_INTENT = "com.belvavo.carinternetradio.ffmpegplayer.RESTART";

	/**
	 * start() sets it to the low 16 bits of the clock; openStream then sets it to -1 and finally
	 * to the native open's return value.
	 */
	private int mStreamId = -1;
	/**
	 * Read from preferences in the constructor and raised by 6 for each counted underrun;
	 * buffering() waits until this many seconds are buffered.
	 */
	private long mBufferingTime = 10;// Size of buffer in seconds. The buffering
										// startes
										// before playing, and when playing
										// freezes for some internet problems.
	private final String mRadioUrl;

	private boolean mStop = false;
	private PlayerListener mListener = null;

	private final Handler mHandler = new Handler();

	private Thread mThread = null;
	private Thread mStopThread = null;

	private Context mContext = null;

	/**
	 * Only ever incremented, so the count carries across reconnects of this object.
	 */
	private int bufferUnderruns = 0;

	private AudioTrack audioTrack;
	private StreamProxy proxy;
	/**
	 * Loopback proxies are created lazily by openStream and reused until run() or the stop thread
	 * stops them.
	 */
	private PlaybackProxy proxPlayer;
	private boolean mNetworkChanged;

	public FFMpegPlayer(Context context, String radio_url) {
		mRadioUrl = radio_url;
		mContext = context;
		if (mContext != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The preference is stored as a string, so a non-numeric value makes Integer.parseInt
			// throw NumberFormatException here.
			mBufferingTime = Integer.parseInt(prefs.getString(mContext.getString(R.string.pref_buffer_time_key),
					mContext.getString(R.string.pref_buffer_time_default)));
		}
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public int getId() {
		return mStreamId;
	}

	public void start() {
		// Tears down this player's previous stream, and waits until its thread and the stop
		// threads have ended, before starting a new one. A first start has none.
		if (mThread != null) {
			stop();
			Thread stopping = mStopThread;
			try {
				mThread.join();
				stopping.join();
				mStopThread.join();
			} catch (InterruptedException e) {
			}
		}
		// Placeholder id in the range 0..65535, reported to the listener before any stream is
		// opened.
		mStreamId = (int) System.currentTimeMillis() & 0xFFFF;
		if (mListener != null)
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.playerConnected(mStreamId);
				}
			});

		// Cleared because stop() above left it true.
		mStop = false;
		mThread = new Thread(this, "FFMPEG Thread");
		mThread.start();
	}

	public void stop() {
		// The worker loops return at their next check; the blocking teardown below runs off the
		// caller's thread.
		mStop = true;

		mStopThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (audioTrack != null)
						audioTrack.stop();
				} catch (Exception e) {
				}

				try {

					FFMpegLib.closeAll();
				} catch (Exception e) {
					Log.i(TAG, e.getMessage());
				} finally {
					Log.i(TAG, "FFMPEG Closed Attempted");
				}

				try {
					if (proxy != null) {
						proxy.stop();
						proxy = null;
					}

					if (proxPlayer != null) {
						proxPlayer.stop();
						proxPlayer = null;
					}
				} catch (Exception ex) {
					Log.i(TAG, ex.getMessage());
				} finally {
					Log.i(TAG, "Proxy Closed Attempted");
				}
			}
		}, "Stop FFMPEG thread");
		mStopThread.start();
	}

	public void networkChanged() {
		Log.d(TAG, "networkChanged");

		// Only sets a flag. The playback loop acts on it after its next sample block, and
		// openStream clears it after a successful open.
		mNetworkChanged = true;

	}

	public void setPlayerListener(PlayerListener listener) {
		mListener = listener;
	}

	public void removePlayerListener(PlayerListener listener) {
		if (mListener == listener) {
			mListener = null;
		}
	}

	/**
	 * Buffers the opened stream for defined ammount of seconds
	 * measured by the current position in stream.
	 * 
	 * @return True: if buffering is completed succesfully.
	 *         False: if buffering froze for too long.
	 * @throws Exception
	 */
	private boolean buffering() throws Exception {

		if (mListener != null)
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "playerBufferingStarted");
					mListener.playerBufferingStarted(mStreamId);
				}
			});
		long buffed_time = FFMpegLib.getBufferedTime(mStreamId);
		long last_buffed_time = -1;
		long buffing_freeze_time = 0;
		// getBufferedTime is in microseconds, so 10 s gives 10,000,000.
		final long buffing_time = mBufferingTime * 1000000L;
		while ((buffed_time < buffing_time) && (!mStop)) {
			buffed_time = FFMpegLib.getBufferedTime(mStreamId);
			final int sec = (int) (buffed_time / 1000000);
			if (mListener != null) {
				Log.d(TAG, "playerBufferingProgress (" + sec + "s)");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.playerBufferingProgress(mStreamId, sec);
					}
				});
			}
			// Each unchanged poll adds 250 ms. After 33 polls in a row with no progress (8,250 ms
			// > 8,000), buffering gives up and returns false.
			if (buffed_time == last_buffed_time) {
				buffing_freeze_time += 250;
				if (buffing_freeze_time > 8000) {
					return false;
				}
			} else {
				last_buffed_time = buffed_time;
				buffing_freeze_time = 0;
			}
			try {
				Thread.sleep(250);
			} catch (Exception ex) {
			}
		}

		// After a stop no completion is posted, but the method still returns true.
		if (!mStop && mListener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "playerBufferingCompleted");
					mListener.playerBufferingCompleted(mStreamId);
				}
			});
		}

		return true;

	}

	private boolean openStream() {
		Log.d(TAG, "openStream; URL=" + mRadioUrl);
		// Until the native open returns, error callbacks carry -1.
		mStreamId = -1;
		try {
			if (mStop) {
				return false;
			}

			String url = null;
			if (mRadioUrl.indexOf("recordings") > 0) {
				if (proxPlayer == null) {
					proxPlayer = new PlaybackProxy(mContext, mListener, mStreamId);
					proxPlayer.init();
					proxPlayer.start();
				}

				url = String.format("http://127.0.0.1:%d/%s", proxPlayer.getPort(),
						mRadioUrl.replace("http://recordings/", ""));
			} else if (mRadioUrl.substring(0, 7).equalsIgnoreCase("http://")) {
				if (proxy == null) {
					proxy = new StreamProxy(mContext, mListener, mStreamId);
					proxy.init();
					proxy.start();
				}

				url = String.format("http://127.0.0.1:%d/%s", proxy.getPort(), mRadioUrl);
			} else {
				url = mRadioUrl;
			}

			mStreamId = FFMpegLib.open(url);
			if (mStop) {
				return false;
			}

			// A change reported while connecting is cleared, so the loop does not restart the new
			// connection at once.
			mNetworkChanged = false;
		} catch (final Exception ex) {
			ex.printStackTrace();
			if (mListener != null) {
				Log.d(TAG, "playerConnectingError(\"" + ex.getMessage() + "\")");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mStop)
							mListener.playerConnectingError(mStreamId, ex.getMessage());
					}
				});
			}
			return false;
		}
		Log.d(TAG, "openStream success");
		if (!mStop) {
			return true;
		}
		return false;
	}

	private void runStreamId(final int streamId) throws IllegalStateException, Exception {
		final int channelCount = FFMpegLib.getChannelCount(mStreamId);
		// Only mono or stereo streams are played; any other count reports a generic connecting
		// error.
		if ((channelCount == 1) || (channelCount == 2)) {
			if (mListener != null) {
				Log.d(TAG, "playerConnected");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null)
							mListener.playerConnected(mStreamId);
					}
				});
			}
			if (!buffering()) {
				if (mListener != null) {
					Log.d(TAG, "playerBufferingError");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
			if (mListener != null)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.playerBufferingCompleted(mStreamId);
					}
				});

			if (!mStop) {
				final int sampleRateInHz = FFMpegLib.getSampleRate(mStreamId);
				final int channelConfig;
				if (channelCount == 2) {
					channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
				} else {
					channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				}
				final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				// Four times the minimum size. With a minimum of 8,192 bytes, the track holds
				// 32,768 bytes; the first array below fills it (16,384 shorts) and later arrays
				// hold half of it (8,192 shorts).
				final int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat) * 4;
				try {
					audioTrack = new AudioTrack(//
							AudioManager.STREAM_MUSIC,//
							sampleRateInHz,//
							channelConfig,//
							audioFormat,//
							bufferSizeInBytes, //
							AudioTrack.MODE_STREAM);
				} catch (final Exception ex) {
					ex.printStackTrace();
					if (mListener != null) {
						Log.d(TAG, "playerConnectingError(\"" + ex.getMessage() + "\")");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "playerConnectingError");
								if (!mStop)
									mListener.playerConnectingError(mStreamId, ex.getMessage());
							}
						});
					}
					return;
				}

				audioTrack.play();

				short[] data = new short[bufferSizeInBytes / 2];
				int block_size = FFMpegLib.getNextSampleBlock(mStreamId, data);
				if (block_size > 0) {
					audioTrack.write(data, 0, block_size);
				}
				data = new short[bufferSizeInBytes / 4];
				long samplesLength = 0;
				// Counts interleaved shorts, so 44,100 Hz stereo gives 88,200 per second.
				final long samplesPerSecond = sampleRateInHz * channelCount;
				// The priming write above is not counted, so the track stays ahead of the clock by
				// that block.
				final long startTime = System.currentTimeMillis();
				while (!mStop) {
					// Read before fetching a block; one second or less is treated as empty below.
					final int sec = (int) (FFMpegLib.getBufferedTime(mStreamId) / 1000000);
					block_size = FFMpegLib.getNextSampleBlock(mStreamId, data);

					if (mStop) {
						return;
					}

					// Stops this player, waits 3 s, then polls once a second until a connection is
					// active, and leaves the reconnect to the receiver of the broadcast.
					if (mNetworkChanged) {
						audioTrack.stop();
						mStop = true;
						if (mListener != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Log.d(TAG, "playerBufferingStarted");
									mListener.playerBufferingStarted(mStreamId);
								}
							});

						try {
							Thread.sleep(3000);
						} catch (Exception ex) {
						}
						while (!isOnline())
							try {
								Thread.sleep(1000);
							} catch (Exception ex) {
							}

						Intent i = new Intent();
						i.setAction(RESTART_STATION_INTENT);
						mContext.sendBroadcast(i);

						return;
					}

					if (sec <= 1) {
						Log.d(TAG, "playerBufferIsEmpty");

						// A drained recording has reached its end. run() then stops because
						// proxPlayer is set.
						if (proxPlayer != null) {
							audioTrack.stop();
							return;
						}

						audioTrack.pause();
						ConnectivityManager cm = (ConnectivityManager) mContext
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo wifi = cm
								.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

						// Only underruns while Wi-Fi is down or absent are counted; the fourth sends
						// a restart broadcast, and each earlier one grows the buffer by 6 s (10, 16,
						// 22).
						if (wifi == null || !wifi.isConnected()) {
							bufferUnderruns++;
							if (bufferUnderruns >= 4) {
								Intent i = new Intent();
								i.setAction(RESTART_STATION_INTENT);
								mContext.sendBroadcast(i);
								return;
							} else {
								mBufferingTime += 6;
							}
						}
						if (!buffering()) {
							audioTrack.stop();
							return;
						} else {
							audioTrack.play();
						}

					}
					if (block_size > 0) {
						samplesLength += block_size;
						// Target wall time for the samples written so far. After 88,200 shorts of
						// 44.1 kHz stereo it is start + 1,000 ms, and the thread sleeps until then
						// before writing.
						long time = startTime + 1000 * samplesLength / samplesPerSecond;
						long currentTime = System.currentTimeMillis();
						if (currentTime < time) {
							try {
								Thread.sleep(time - currentTime);

								// no repeat needed.
								if (mStop) {
									return;
								}
							} catch (final Exception ex) {
								ex.printStackTrace();
							}
						}

						if (!mStop) {
							audioTrack.write(data, 0, block_size);
						} else {
							return;
						}
					}
				}
			}

		} else {
			if (mListener != null) {
				Log.d(TAG, "playerConnectingError(\"Error\")");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mStop)
							mListener.playerConnectingError(mStreamId, "Error");
					}
				});
			}
		}

	}

	@Override
	public void run() {
		try {
			// Each pass is one connection. Live streams reconnect after a session ends, while
			// recordings stop after one pass.
			while (!mStop) {
				if (mListener != null) {
					Log.d(TAG, "playerThreadStarted; link = " + mRadioUrl);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListener.playerConnectingStarted(mStreamId);
						}
					});
				}

				// Leaves through finally, which releases the track, calls stop() and reports
				// playerClosed.
				if (!openStream()) {
					return;
				}

				runStreamId(mStreamId);

				// Teardown on every pass, so the next openStream starts with fresh native state
				// and proxies.
				try {
					if (audioTrack != null) {
						audioTrack.stop();
						audioTrack.release();
					}
				} catch (Exception e) {
				}

				try {

					FFMpegLib.closeAll();
				} catch (Exception e) {
				}

				if (proxPlayer != null)
					mStop = true;

				try {
					if (proxy != null) {
						proxy.stop();
						proxy = null;
					}

					if (proxPlayer != null) {
						proxPlayer.stop();
						proxPlayer = null;
					}
				} catch (Exception ex) {
				}
			}

		} catch (final Exception ex) {
			// Native errors end the loop. The error callback is skipped if a stop was already
			// requested.
			if (mListener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mStop)
							mListener.playerPlayingError(mStreamId, ex.toString());
						stop();
					}
				});
			}
		} finally {
			// Runs on every exit path, whether the thread stopped normally or threw.
			if (audioTrack != null)
				audioTrack.release();
			stop();
			if (mListener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "playerClosed");
						try {
							mListener.playerClosed(mStreamId);
						} catch (Exception ex) {

						}
					}
				});
			}
		}
	}

}
