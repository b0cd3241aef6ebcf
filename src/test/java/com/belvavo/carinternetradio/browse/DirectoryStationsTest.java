/*
 * Runs under Robolectric because RadioInfo and the partner commands take an application context
 * for preferences and storage. It tunes s1001 to a stream the local server really serves, and
 * checks how the bitrate and reliability preferences choose among that station's streams. It then
 * walks the partner sources from genre list to playable stream.
 */
package com.belvavo.carinternetradio.browse;

import static com.belvavo.carinternetradio.browse.DirectoryCommandsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.belvavo.carinternetradio.browse.bean.info.AudioStream;
import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.bean.result.AudioCommandResult;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.command.GenreQueryCommand;
import com.belvavo.carinternetradio.browse.command.GenreQueryForStationsCommand;
import com.belvavo.carinternetradio.browse.command.OutlineCommand;
import com.belvavo.carinternetradio.browse.command.PartnerCommand;
import com.belvavo.carinternetradio.browse.opml.QueryOutline;
import com.belvavo.carinternetradio.browse.opml.TextOutline;
import com.belvavo.carinternetradio.browse.partner.AccuRadio;
import com.belvavo.carinternetradio.browse.partner.AccuRadioOutline;
import com.belvavo.freecir.R;
import com.belvavo.stubs.directory.DirectoryServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tuning a directory station and the partner lists (kept in SQLite by Storage), through the app's
 * classes against the directory stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryStationsTest {

	/**
	 * Directory stream URLs come back with the platform line separator appended, so the patterns
	 * add NL and the URL is trimmed before it is opened.
	 */
	private static final String NL = System.getProperty("line.separator");

	@BeforeClass
	public static void startDirectory() throws Exception {
		System.setProperty("carinternetradio.http.redirect", "http://127.0.0.1:" + DirectoryServer.start(0));
	}

	@Test
	public void tuneEndsWithAPlayableStreamChosenByThePreferenceFilters() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RadioInfo radio = new RadioInfo("u1", "s1001");
		// update fetches the station and chooses its stream, which with default preferences is the
		// 128 kbit/s one.
		radio.update(context);
		AudioStream stream = radio.getAudioStream();
		assertEquals("Lake FM", stream.getStationName());
		assertEquals("The Testers - Long Road", stream.getName());
		assertEquals(128, stream.getBitrate());
		assertTrue(stream.getUrl().matches("http://127\\.0\\.0\\.1:\\d+/stream/s1001-128\\.wav" + NL));
		// Opening the URL proves the stream is served: the type is audio/wav and the first four
		// bytes are "RIFF", the start of a WAV header.
		URLConnection audio = new URL(stream.getUrl().trim()).openConnection();
		assertEquals("audio/wav", audio.getContentType());
		try (InputStream in = audio.getInputStream()) {
			assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
		}

		// below 128 kbit/s (not 128) and at least 90% reliable (not 96 at 75%): the 64 kbit/s stream
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.pref_max_bitrate_filter_key), "128")
				.putString(context.getString(R.string.pref_reliability_filter_key), "90").commit();
		// Updating the same RadioInfo again shows that the filters are read on each update.
		radio.update(context);
		assertEquals(64, radio.getAudioStream().getBitrate());
		assertTrue(radio.getAudioStream().getUrl().endsWith("/stream/s1001-64.wav" + NL));
	}

	@Test
	public void partnerListsAreStoredAndTheirStationsPlay() {
		Context context = RuntimeEnvironment.getApplication();
		// Partner lists are picked by number: 1 gives Addicted To Radio and 3 gives Citadel.
		BrowseCommandResult addicted = (BrowseCommandResult) new GenreQueryCommand(1, "Addicted To Radio", false).execute(context);
		assertEquals(List.of("Alternative", "Country", "Rock"), texts(addicted.getOutlines()));
		BrowseCommandResult citadel = (BrowseCommandResult) new GenreQueryCommand(3, "Citadel", false).execute(context);
		// The title comes from the fetched list, not from the name passed in.
		assertEquals("Citadel Broadcasting", citadel.getTitle());
		assertEquals(List.of("Oldies", "Pop", "Rock"), texts(citadel.getOutlines()));

		// Following the Oldies query outline lists that genre's stations.
		BrowseCommandResult oldies = (BrowseCommandResult) new GenreQueryForStationsCommand(
				(QueryOutline) citadel.getOutlines().get(0), false).execute(context);
		assertEquals(List.of("Citadel Oldies"), texts(oldies.getOutlines()));
		// An OutlineCommand on a partner station yields PartnerRadioInfo, whose stream URL, unlike
		// a directory one, has no line separator at its end.
		RadioInfo info = ((AudioCommandResult) new OutlineCommand("u1", oldies.getOutlines().get(0), false).execute(context)).getRadioInfo();
		assertTrue(info instanceof PartnerRadioInfo);
		assertEquals(128, info.getAudioStream().getBitrate());
		assertTrue(info.getAudioStream().getUrl().matches("http://127\\.0\\.0\\.1:\\d+/stream/3001-128\\.wav"));

		// AccuRadio is read from an OPML feed grouped by genre, and its station resolves to a .pls
		// playlist.
		BrowseCommandResult accu = (BrowseCommandResult) new PartnerCommand("AccuRadio",
				"http://old.accuradio.com/shoutcast/accuradio.opml", false, AccuRadio.TYPE_CODE).execute(context);
		assertEquals(List.of("Jazz", "Country"), texts(accu.getOutlines()));
		AccuRadioOutline jazz = (AccuRadioOutline) ((TextOutline) accu.getOutlines().get(0)).getOutlines().get(0);
		assertEquals("AccuJazz", jazz.getText());
		info = ((AudioCommandResult) new OutlineCommand("u1", jazz, false).execute(context)).getRadioInfo();
		assertTrue(info.getAudioStream().getUrl().endsWith("/stream/4001.pls"));
	}
}
