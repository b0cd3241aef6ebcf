package com.belvavo.carinternetradio.radioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.freecir.R;
import com.belvavo.stubs.directory.DirectoryServer;
import com.wellefen.cir.CIR;
import com.wellefen.cir.CirMetadata;
import com.wellefen.cir.CirPacket;
import com.wellefen.cir.CirPacketFactory;
import com.wellefen.cir.PrimaryTag;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A paired car kit, played by Robolectric's Bluetooth shadows: the test writes the kit's packets
 * into the socket and reads what the real RadioService sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class KitTest {
	private Application app;
	private ServiceController<RadioService> controller;
	private IRadioServiceInterface radio;
	private PipedOutputStream kit;
	private PipedInputStream fromApp;
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void connectTheKit() throws Exception {
		System.setProperty("carinternetradio.http.redirect", "http://127.0.0.1:" + DirectoryServer.start(0));
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_buffer_time_key), "2").commit();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter(RadioService.BROADCAST));
		controller = Robolectric.buildService(RadioService.class).create();
		radio = IRadioServiceInterface.Stub.asInterface(controller.get().onBind(new Intent(app, RadioService.class)));

		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Wellefen CIR");
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		kit = shadowOf(socket).getInputStreamFeeder();
		fromApp = shadowOf(socket).getOutputStreamSink();
		radio.configureBluetooth(device);
		waitFor(() -> socket.isConnected());
	}

	@After
	public void disconnect() throws Exception {
		CIR.getInstance().setConnected(false);
		kit.close();
		controller.destroy();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().contains("FFMPEG") || t.getName().equals("Wellefen Connect Thread")));
	}

	private void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	private void send(int command, String payload) throws IOException {
		kit.write(CirPacketFactory.assemblePacket(new PrimaryTag(64, true, command), payload).getBytes("ISO-8859-1"));
		kit.flush();
	}

	/** The next packet of the given command that the app sends the kit. */
	private CirPacket received(int command) throws IOException {
		while (true) {
			waitFor(() -> {
				try {
					return fromApp.available() > 0;
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			});
			CirPacket packet = CirPacket.read(fromApp);
			if (packet.getTag().getCommand() == command)
				return packet;
		}
	}

	@Test
	public void withoutAKeyTheKitStaysUnconnected() throws Exception {
		// a key server on this machine that refuses
		ServerSocket keyServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("carinternetradio.http.redirect", "http://127.0.0.1:" + keyServer.getLocalPort());
		StationRecordsManager.getInstance().addFavorite("s1001", "Lake FM", 128, "", 0, 1);
		send(1, "\u00ab\u0001");
		try (Socket request = keyServer.accept()) {
			InputStream in = request.getInputStream();
			String text = "";
			while (!text.contains("osVersion"))
				text += (char) in.read();
			assertTrue(text.startsWith("POST /keyrequest/ "));
			assertTrue(text.contains("deviceName=Wellefen+CIR") && text.contains("deviceUID=ab01"));
			request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nDEVICE_NOT_FOUND".getBytes());
		}
		keyServer.close();
		send(2, "\u0001");
		kit.close();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Wellefen Connect Thread")));
		assertEquals(0, fromApp.available());
		assertFalse(CIR.getInstance().isConnected());
		assertFalse(VersionConfig.IS_CONNECTED_TO_KIT);
		assertEquals(-1, radio.getCurrentState());
	}

	@Test
	public void presetTuneFromTheKitPlaysThatPreset() throws Exception {
		CIR.getInstance().setConnected(true);
		StationRecordsManager.getInstance().addFavorite("s1002", "Test Jazz", 64, "", 0, 3);
		send(2, "\u0003");
		assertEquals("", received(2).getPayload());
		waitFor(() -> {
			try {
				return radio.getCurrentState() == 5;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		RadioInfo playing = null;
		for (Intent intent : broadcasts)
			if ("CURRENT_STATION_CHANGED".equals(intent.getStringExtra("message")))
				playing = (RadioInfo) intent.getSerializableExtra("additional_info");
		assertEquals("s1002", playing.getGuideId());
		while (received(20).getPayload().charAt(0) != 5)
			;
	}

	@Test
	public void voiceCommandFromTheKitIsBroadcast() throws Exception {
		CIR.getInstance().setConnected(true);
		send(30, "");
		waitFor(() -> broadcasts.size() > 0);
		assertEquals("wellefen_connect", broadcasts.get(0).getStringExtra("key"));
		assertEquals("voice_command", broadcasts.get(0).getStringExtra("message"));
	}

	@Test
	public void aStationChangeSendsItsMetadata() throws Exception {
		CIR.getInstance().setConnected(true);
		radio.startRadioPlayback("s1001", null, false);
		CirMetadata metadata = new CirMetadata(received(21).getPayload());
		assertEquals("Lake FM", metadata.getStationName());
		assertEquals("128", metadata.getBitrate());
	}
}
