package com.wellefen.cir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
