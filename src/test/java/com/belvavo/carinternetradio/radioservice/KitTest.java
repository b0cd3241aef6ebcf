package com.belvavo.carinternetradio.radioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.speech.RecognizerIntent;

import com.belvavo.carinternetradio.ScreenTest;
import com.belvavo.carinternetradio.StartScreenActivity;
import com.belvavo.carinternetradio.VersionConfig;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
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
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paired car kit, played by Robolectric's Bluetooth shadows: the test writes the kit's packets
 * into the socket and reads what the real RadioService sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class KitTest extends ScreenTest {
	private PipedOutputStream kit;
	private PipedInputStream fromApp;

	@Before
	public void connectTheKit() throws Exception {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Wellefen CIR");
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		kit = shadowOf(socket).getInputStreamFeeder();
		fromApp = shadowOf(socket).getOutputStreamSink();
		radio.configureBluetooth(device);
		waitFor(socket::isConnected);
	}

	@After
	public void disconnect() throws Exception {
		closeTheKit();
		CIR.getInstance().setConnected(false);
	}

	/** The kit goes away: the service's thread that reads it ends. */
	private void closeTheKit() throws IOException {
		kit.close();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Wellefen Connect Thread")));
	}

	private void send(int command, String payload) throws IOException {
		kit.write(CirPacketFactory.assemblePacket(new PrimaryTag(64, true, command), payload).getBytes("ISO-8859-1"));
		kit.flush();
	}

	/** The next packet of the given command that the app sends the kit. */
	private CirPacket received(int command) throws IOException {
		while (true) {
			waitFor(() -> fromApp.available() > 0);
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
		closeTheKit();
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
		waitFor(() -> radio.getCurrentState() == 5);
		assertEquals("s1002", current.getGuideId());
		while (received(20).getPayload().charAt(0) != 5)
			;
	}

	@Test
	public void voiceCommandFromTheKitStartsTheTunersSpeechRecogniser() throws Exception {
		StartScreenActivity tuner = tuner();
		CIR.getInstance().setConnected(true);
		send(30, "");
		waitFor(() -> shadowOf(tuner).peekNextStartedActivityForResult() != null);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(tuner).getNextStartedActivityForResult().intent.getAction());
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
