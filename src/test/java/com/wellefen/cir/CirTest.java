package com.wellefen.cir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CirTest {

	private static CirCommand find(PrimaryTag received) {
		for (CirCommand command : CIR.getInstance().getCommands())
			if (command.compareTo(received) == 0)
				return command;
		return null;
	}

	@Test
	public void commandTableFindsTheCommandThatATagNames() {
		assertEquals(30, CIR.getInstance().getCommands().size());
		assertEquals("PRESET_TUNE", find(new PrimaryTag(64, true, 2)).getName());
		assertEquals("UPDATE_METADATA", find(new PrimaryTag(192, true, 21)).getName());
		assertEquals(null, find(new PrimaryTag(64, true, 9)));
		CirCommand connect = find(new PrimaryTag(64, true, 1));
		assertTrue(connect.requiresAck());
		assertEquals(1, connect.compareTo(new PrimaryTag(64, true, 5)));
		assertEquals(-1, connect.compareTo(new PrimaryTag(64, true, 0)));
	}

	@Test
	public void newMessageNumberSkipsTheLastReceivedAndOutOfRangeResets() {
		CIR cir = CIR.getInstance();
		cir.setMessageNumber(600);
		assertTrue(cir.registerMessageNumber(601));
		assertEquals(602, cir.getNewMessageNumber());
		assertFalse(cir.registerMessageNumber(602));
		cir.setMessageNumber(70000);
		assertEquals(1, cir.getNewMessageNumber());
	}

	@Test
	public void metadataRoundTripsIncludingALongField() {
		StringBuilder song = new StringBuilder();
		while (song.length() < 300)
			song.append("Artist - Song ");
		CirMetadata sent = new CirMetadata("Test FM", song.toString(), "128", "MP3", 'J');
		CirMetadata read = new CirMetadata(sent.assembleMetadata());
		assertEquals("Test FM", read.getStationName());
		assertEquals(song.toString(), read.getSongTitle());
		assertEquals("128", read.getBitrate());
		assertEquals("MP3", read.getStreamType());
		assertTrue(read.isUpdateArt());
		assertEquals('J', read.getArtType());
	}

	@Test
	public void cutOffPayloadStopsTheParse() {
		String payload = new CirMetadata("Test FM", "A song title", null, null).assembleMetadata();
		CirMetadata read = new CirMetadata(payload.substring(0, payload.length() - 3));
		assertEquals("Test FM", read.getStationName());
		assertEquals("", read.getSongTitle());
		String longField = new CirMetadata("x".repeat(200), null, null, null).assembleMetadata();
		assertEquals("", new CirMetadata(longField.substring(0, 2)).getStationName());
	}

	@Test
	public void packetsRoundTripThroughAStream() throws Exception {
		PrimaryTag metadata = new PrimaryTag(192, true, 21);
		assertEquals(0xF5, metadata.toChar());
		String payload = "x".repeat(300);
		String sent = CirPacketFactory.assemblePacket(new PrimaryTag(64, true, 2), "\u0003")
				+ CirPacketFactory.assemblePacket(metadata, payload);
		ByteArrayInputStream in = new ByteArrayInputStream(sent.getBytes("ISO-8859-1"));
		CirPacket preset = CirPacket.read(in);
		assertEquals(2, preset.getTag().getCommand());
		assertEquals("\u0003", preset.getPayload());
		CirPacket read = CirPacket.read(in);
		assertEquals(metadata.toChar(), read.getTag().toChar());
		assertEquals(payload, read.getPayload());
		assertEquals(null, CirPacket.read(in));
	}

	@Test
	public void aPacketReachesItsCommandAndIsAckedOnlyWhileConnected() {
		CIR cir = CIR.getInstance();
		List<String> sent = new ArrayList<String>();
		List<String> heard = new ArrayList<String>();
		cir.setSendInterface(data -> sent.add(new String(data)));
		PrimaryTag tune = new PrimaryTag(64, true, 2);
		find(tune).setPacketListener(new PacketListener() {
			public void setParent(CirCommand parent) {
			}

			public String packetReceived(CirPacket packet) {
				heard.add(packet.getPayload());
				return packet.getPayload().equals("\u0001") ? "" : null;
			}
		});
		cir.receive(new CirPacket(tune, "\u0001"));
		assertEquals(List.of(), sent);
		cir.setConnected(true);
		cir.receive(new CirPacket(tune, "\u0001"));
		cir.receive(new CirPacket(tune, "\u0002"));
		cir.receive(new CirPacket(new PrimaryTag(192, true, 20), "\u0005"));
		cir.setConnected(false);
		assertEquals(List.of("\u0001", "\u0001", "\u0002"), heard);
		assertEquals(List.of(CirPacketFactory.assemblePacket(tune, "")), sent);
	}
}
