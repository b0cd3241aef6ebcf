package com.belvavo.carinternetradio.radioservice;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.WellefenConnectConfig;
import com.belvavo.carinternetradio.browse.bean.info.AudioStream;
import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.StationInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.ffmpeg.FFMpegPlayer;
import com.belvavo.carinternetradio.ffmpeg.PlayerListener;
import com.belvavo.carinternetradio.storage.StationRecord;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.freecir.R;
import com.wellefen.cir.Authenticator;
import com.wellefen.cir.CIR;
import com.wellefen.cir.CirCommand;
import com.wellefen.cir.CirMetadata;
import com.wellefen.cir.CirPacket;
import com.wellefen.cir.ISendInterface;
import com.wellefen.cir.PacketListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.UUID;
import java.util.Vector;

/**
 * Plays the chosen station through FFMpegPlayer and tells the screens and the widget about it by
 * broadcasts (action BROADCAST, extras "key"="radio", "message" and "additional_info").
 * States: -1 nothing played yet, 2 connecting, 4 buffering, 5 playing, 6 stopped, 7 error.
 * A car kit (configureBluetooth) talks to it through com.wellefen.cir.
 */
public class RadioService extends Service {
	private static final String TAG = "RadioService";
	public static final String BROADCAST = "com.belvavo.carinternetradio.radioservice.BROADCAST";
	/** The kit's RFCOMM service: the serial port profile. */
	private static final UUID KIT_SERVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	interface INotificationManage {
		void updateMetadata(String metaArtist, String metaSong);

		void ongoingNotify(int currentPlayerState);

		void cancelNotify();
	}

	private final Handler mHandler = new Handler();
	private INotificationManage mNotification;
	private int mState = -1;
	/** The station last tuned, resolved; null until one is. */
	private RadioInfo mCurrentInfo = null;
	/** Counts the tunes; the resolution of an older one is dropped. */
	private int mTune = 0;
	private FFMpegPlayer mPlayer = null;
	/** Players started whose thread has not ended yet; a new one starts when none is left. */
	private int mOpenPlayers = 0;
	private String mPendingUrl = null;
	private boolean mMediaButtonBroadcast = false;
	private int mKeyDown = KeyEvent.KEYCODE_UNKNOWN;
	private BluetoothSocket mKitSocket = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? new NotificationManage(this) : new NotificationManageOld(this);
		StationRecordsManager.createInstance(this, new StationRecordsManager.OnListChangedListener() {
			@Override
			public void ListChanged(int changedType) {
				broadcast("STATIONS_LIST_CHANGED", String.valueOf(changedType));
			}
		});
		MediaButtonReceiver.mRadioService = this;
		updateMediaButtonBroadcastRegister();
	}

	@Override
	public void onDestroy() {
		stopPlayer();
		closeKit();
		mNotification.cancelNotify();
		MediaButtonReceiver.mRadioService = null;
		if (mMediaButtonBroadcast)
			((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(new ComponentName(this, MediaButtonReceiver.class));
		StationRecordsManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IRadioServiceInterface.Stub mBinder = new IRadioServiceInterface.Stub() {
		public int getCurrentState() {
			return mState;
		}

		public void requestStationInfo() {
			if (mCurrentInfo != null) {
				broadcast("STATION_INFO", mCurrentInfo);
			} else {
				// Before any tune: the last station, so that a screen can offer to replay it.
				Vector<StationRecord> recents = StationRecordsManager.getInstance().getRecentStationsRecords();
				if (!isActive() && recents.size() > 0)
					tune(infoOf(recents.get(0)), false);
			}
		}

		public void notifyStatus() {
			String message = mState == 2 ? "connecting" : mState == 4 ? "buffering" : mState == 5 ? "playing"
					: mState == 6 ? "stopped" : mState == 7 ? "error" : null;
			if (message != null)
				broadcast(message, "notify_status");
		}

		/**
		 * A guide id comes first (the url is then only its last stream); without one the url is a
		 * stream or a playlist.
		 */
		public void startRadioPlayback(String guideId, String url, boolean startPlayback) {
			if (guideId != null)
				tune(new RadioInfo(RequestHelper.getUid_defualt(), guideId), startPlayback);
			else if (url != null)
				tune(new RadioInfo(url), startPlayback);
		}

		public void startRadioPlaybackWithInfo(RadioInfo info, boolean startPlayback) {
			tune(info, startPlayback);
		}

		public void startCurrentRadioPlayback() {
			startCurrent();
		}

		public void stopRadioPlayback(boolean flag) {
			stop();
		}

		public void configureBluetooth(BluetoothDevice device) {
			closeKit();
			connectKit(device);
		}

		public boolean bluetoothA2dpON() {
			return ((AudioManager) getSystemService(AUDIO_SERVICE)).isBluetoothA2dpOn();
		}

		public Location getCurrentLocation() {
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
			return best;
		}

		public boolean isMediaButtonBroadcast() {
			return mMediaButtonBroadcast;
		}

		public void mediaButtonDown(int keyCode) {
			mediaButtonDownEvent(keyCode);
		}

		public void mediaButtonUp(int keyCode) {
			mediaButtonUpEvent(keyCode);
		}

		public void updateMediaButtonBroadcastRegister() {
			RadioService.this.updateMediaButtonBroadcastRegister();
		}

		public void tagCurrentInfo() {
			tag();
		}

		public void playNextSimilar() {
			final RadioInfo info = mCurrentInfo;
			if (info == null)
				return;
			// next() may ask the directory for recommendations
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String guideId = info.next();
						if (guideId != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									startRadioPlayback(guideId, null, true);
								}
							});
					} catch (Exception e) {
						Log.e(TAG, "No similar station", e);
					}
				}
			}, "Similar Station Thread").start();
		}
	};

	private void updateMediaButtonBroadcastRegister() {
		try {
			((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonReceiver.class));
			mMediaButtonBroadcast = true;
		} catch (Exception e) {
			Log.e(TAG, "Media buttons are not broadcast", e);
			mMediaButtonBroadcast = false;
		}
	}

	void mediaButtonDownEvent(int keyCode) {
		mKeyDown = keyCode;
	}

	/**
	 * A press acts when its key goes up: play/pause toggles, stop stops, next and previous (and
	 * fast forward and rewind) play the next or previous preset.
	 */
	void mediaButtonUpEvent(int keyCode) {
		if (keyCode != mKeyDown)
			return;
		mKeyDown = KeyEvent.KEYCODE_UNKNOWN;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			togglePlayback();
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			stop();
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			boolean isLink = mCurrentInfo != null && mCurrentInfo.isUrl();
			String current = mCurrentInfo == null ? null : isLink ? mCurrentInfo.getUrl() : mCurrentInfo.getGuideId();
			StationRecord preset = keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
					? StationRecordsManager.getInstance().getNextFavorite(current, isLink)
					: StationRecordsManager.getInstance().getPrevFavorite(current, isLink);
			if (preset != null)
				tune(infoOf(preset), true);
			break;
		}
	}

	/**
	 * Called with the name of the recording that PlaybackProxy plays, from its thread.
	 */
	public void updateCompositionInfo(final String composition) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCurrentInfo != null && mCurrentInfo.setCompositionInfo(composition)) {
					broadcast("STATION_INFO_CHANGED", mCurrentInfo);
					updateKitMetadata();
					if (mState == 5) {
						mNotification.updateMetadata(stationName(), mCurrentInfo.getCompositionInfo());
						mNotification.ongoingNotify(5);
					}
				}
			}
		});
	}

	private RadioInfo infoOf(StationRecord record) {
		if (record instanceof PartnerStationRecord)
			return new PartnerRadioInfo(RequestHelper.getUid_defualt(), (PartnerStationRecord) record);
		if (record.isLinkUrl())
			return new RadioInfo(record.getUrl());
		return new RadioInfo(RequestHelper.getUid_defualt(), record.getRadiotimeGuidId());
	}

	private String stationName() {
		return mCurrentInfo.getAudioStream() != null ? mCurrentInfo.getAudioStream().getStationName() : null;
	}

	private void startCurrent() {
		if (mCurrentInfo != null) {
			tune(mCurrentInfo, true);
		} else {
			Vector<StationRecord> recents = StationRecordsManager.getInstance().getRecentStationsRecords();
			if (recents.size() > 0)
				tune(infoOf(recents.get(0)), true);
		}
	}

	/**
	 * Resolves a directory station (RadioInfo.update) on a thread, announces it, then reads its
	 * link and plays the first stream. Links and partner stations come resolved.
	 */
	private void tune(final RadioInfo info, final boolean startPlayback) {
		if (startPlayback) {
			stopPlayer();
			setState(2, "connecting", null);
		} else if (isActive()) {
			stop();
		}
		final int tune = ++mTune;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean resolved = true;
				try {
					if (!info.isUrl())
						info.update(RadioService.this);
				} catch (Exception e) {
					Log.e(TAG, "Cannot resolve station", e);
					resolved = false;
				}
				final boolean ok = resolved;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (tune != mTune)
							return;
						if (!ok) {
							if (startPlayback)
								fail(getString(R.string.dlg_connection_error_message));
							return;
						}
						mCurrentInfo = info;
						broadcast("CURRENT_STATION_CHANGED", info);
						updateKitMetadata();
						if (startPlayback)
							parse(info.getUrl(), tune);
					}
				});
			}
		}, "Tune Thread").start();
	}

	private void parse(String url, final int tune) {
		LinkParser parser = new LinkParser();
		parser.SetOnEndParseLinkListener(new LinkParser.OnEndParseLinkListener() {
			@Override
			public void parseCompleted(final Vector<String> links) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (tune != mTune)
							return;
						if (links.isEmpty()) {
							fail(getString(R.string.dlg_connection_error_message));
						} else {
							mPendingUrl = links.get(0);
							startPending();
						}
					}
				});
			}
		});
		parser.startParse(url);
	}

	/**
	 * Starts the waiting stream once every earlier player has ended, as each one closes all
	 * native streams when it ends.
	 */
	private void startPending() {
		if (mPendingUrl == null || mOpenPlayers > 0)
			return;
		final FFMpegPlayer player = new FFMpegPlayer(this, mPendingUrl);
		mPendingUrl = null;
		player.setPlayerListener(new PlayerListener() {
			public void playerConnectingStarted(int streamId) {
				if (player == mPlayer)
					setState(2, "connecting", null);
			}

			public void playerConnected(int streamId) {
			}

			/** Also called by StreamProxy on its own thread. */
			public void playerBufferingStarted(int streamId) {
				Runnable buffering = new Runnable() {
					@Override
					public void run() {
						if (player == mPlayer)
							setState(4, "buffering", null);
					}
				};
				if (Looper.myLooper() == mHandler.getLooper())
					buffering.run();
				else
					mHandler.post(buffering);
			}

			public void playerBufferingProgress(int streamId, int second) {
			}

			public void playerBufferIsEmpty(int streamId) {
			}

			public void playerBufferingCompleted(int streamId) {
				if (player == mPlayer)
					setState(5, "playing", null);
			}

			public void playerConnectingError(int streamId, String message) {
				if (player == mPlayer)
					fail(getString(R.string.dlg_connection_error_message));
			}

			public void playerPlayingError(int streamId, String message) {
				if (player == mPlayer)
					fail(message);
			}

			/** A player that ends without being stopped could not open or lost its stream. */
			public void playerClosed(int streamId) {
				mOpenPlayers--;
				if (player == mPlayer) {
					mPlayer = null;
					fail(getString(mState == 2 ? R.string.dlg_connection_error_message : R.string.dlg_streaming_error_message));
				}
				startPending();
			}
		});
		mPlayer = player;
		mOpenPlayers++;
		player.start();
	}

	private void togglePlayback() {
		if (isActive())
			stop();
		else
			startCurrent();
	}

	private boolean isActive() {
		return mState == 2 || mState == 4 || mState == 5;
	}

	private void stopPlayer() {
		mPendingUrl = null;
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer = null;
		}
	}

	private void stop() {
		mTune++;
		stopPlayer();
		setState(6, "stopped", null);
	}

	private void fail(String message) {
		stopPlayer();
		setState(7, "error", message);
	}

	/**
	 * The state is set before its broadcast goes out, and a state is broadcast only when it
	 * changes (the player reports playing twice).
	 */
	private void setState(int state, String message, String info) {
		if (state == mState)
			return;
		mState = state;
		updateKit("UPDATE_PLAY_STATUS", String.valueOf((char) state));
		if (state == 5)
			mNotification.updateMetadata(stationName(), mCurrentInfo.getCompositionInfo());
		if (state == 6)
			mNotification.cancelNotify();
		else
			mNotification.ongoingNotify(state);
		broadcast(message, info);
	}

	private void broadcast(String message, Serializable info) {
		Intent intent = new Intent(BROADCAST);
		intent.putExtra("key", "radio");
		intent.putExtra("message", message);
		intent.putExtra("additional_info", info);
		sendBroadcast(intent);
	}

	/**
	 * Puts the playing song into the tag list: the station's artist and song, or the composition
	 * split at its first " - ".
	 */
	private void tag() {
		if (mCurrentInfo == null)
			return;
		String artist = null, song = null;
		StationInfo station = mCurrentInfo.getStationInfo();
		try {
			artist = station.getCurrentArtist();
			song = station.getCurrentSong();
		} catch (Exception e) {
			// no station details, as for links
		}
		String composition = mCurrentInfo.getCompositionInfo();
		if (artist == null && song == null && composition != null) {
			int split = composition.indexOf(" - ");
			artist = split > 0 ? composition.substring(0, split).trim() : stationName();
			song = split > 0 ? composition.substring(split + 3).trim() : composition;
		}
		try {
			TagRecordsManager.getInstance(this).add(artist != null ? artist : "", song != null ? song : "", Calendar.getInstance().getTimeInMillis());
		} catch (Exception e) {
			Log.e(TAG, "Cannot tag", e);
		}
	}

	/**
	 * Connects to the kit and hands its packets to CIR on a thread until the link ends; CIR sends
	 * through the same socket, one byte a char.
	 */
	private void connectKit(final BluetoothDevice device) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CIR cir = CIR.getInstance();
				try {
					BluetoothSocket socket = device.createRfcommSocketToServiceRecord(KIT_SERVICE);
					socket.connect();
					mKitSocket = socket;
					final OutputStream out = socket.getOutputStream();
					cir.setSendInterface(new ISendInterface() {
						public boolean send(char[] data) {
							try {
								synchronized (out) {
									out.write(new String(data).getBytes("ISO-8859-1"));
									out.flush();
								}
								return true;
							} catch (IOException e) {
								return false;
							}
						}
					});
					for (CirCommand command : cir.getCommands())
						command.setPacketListener(new KitListener(device));
					InputStream in = socket.getInputStream();
					CirPacket packet;
					while ((packet = CirPacket.read(in)) != null)
						cir.receive(packet);
				} catch (IOException e) {
					Log.e(TAG, "Kit link ended", e);
				}
				cir.setConnected(false);
				VersionConfig.IS_CONNECTED_TO_KIT = false;
			}
		}, "Wellefen Connect Thread").start();
	}

	private void closeKit() {
		try {
			if (mKitSocket != null)
				mKitSocket.close();
		} catch (IOException e) {
		}
		mKitSocket = null;
	}

	/**
	 * Acts on one of the kit's commands. The kit's CONNECT is answered with the key that the key
	 * server grants for it, and only that key connects; until then the other commands are not heard.
	 */
	private class KitListener implements PacketListener {
		private final BluetoothDevice mDevice;
		private CirCommand mCommand;

		KitListener(BluetoothDevice device) {
			mDevice = device;
		}

		public void setParent(CirCommand parent) {
			mCommand = parent;
		}

		public String packetReceived(final CirPacket packet) {
			final String name = mCommand.getName();
			if (name.equals("CONNECT"))
				return requestKey(mDevice, packet.getPayload());
			if (!CIR.getInstance().isConnected())
				return null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					kitCommand(name, packet.getPayload());
				}
			});
			return "";
		}
	}

	private String requestKey(BluetoothDevice device, String payload) {
		int version = 0;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		String key = Authenticator.requestKey(payload.toCharArray(), RequestHelper.getUid_defualt(), device.getName(),
				WellefenConnectConfig.APP_KEY, version, Build.VERSION.SDK_INT);
		if (key != null) {
			CIR.getInstance().setConnected(true);
			VersionConfig.IS_CONNECTED_TO_KIT = true;
		}
		return key;
	}

	/** A preset is named by the char of its number; play/stop toggles like the media button. */
	private void kitCommand(String name, String payload) {
		if (name.equals("PRESET_TUNE")) {
			StationRecord preset = StationRecordsManager.getInstance().getFavoriteRecord(payload.isEmpty() ? 0 : payload.charAt(0));
			if (preset != null && !preset.isEmptySpot())
				tune(infoOf(preset), true);
		} else if (name.equals("TRANSPORT_CONTROL")) {
			togglePlayback();
		} else if (name.equals("TAG_CURRENT")) {
			tag();
		} else if (name.equals("FIND_SIMALAR")) {
			try {
				mBinder.playNextSimilar();
			} catch (RemoteException e) {
			}
		} else if (name.equals("INITIATE_VOICE_COMMAND") || name.equals("GOODBYE")) {
			Intent intent = new Intent(BROADCAST).putExtra("key", "wellefen_connect");
			sendBroadcast(intent.putExtra("message", name.equals("GOODBYE") ? "close" : "voice_command"));
		}
	}

	/** The station, its song and bitrate, for a connected kit. */
	private void updateKitMetadata() {
		AudioStream stream = mCurrentInfo.getAudioStream();
		String bitrate = stream != null && stream.getBitrate() > 0 ? String.valueOf(stream.getBitrate()) : null;
		updateKit("UPDATE_METADATA", new CirMetadata(stream != null ? stream.getStationName() : mCurrentInfo.getUrl(),
				mCurrentInfo.getCompositionInfo(), bitrate, null).assembleMetadata());
	}

	/** CIR sends nothing while no kit is connected. */
	private void updateKit(String name, String payload) {
		for (CirCommand command : CIR.getInstance().getCommands())
			if (command.getName().equals(name))
				command.send(payload);
	}
}
