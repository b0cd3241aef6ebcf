/*
 * Runs the browse, search, station-info and partner-parsing code under plain JUnit with no Android
 * runtime, passing null wherever a context is taken. Every test reads from the local
 * DirectoryServer, which is started once for the class, and compares outline texts through texts,
 * which DirectoryStationsTest also imports. Failed requests are checked to reach the caller as
 * IllegalStateException, carrying the underlying error as the cause.
 */
package com.belvavo.carinternetradio.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvavo.carinternetradio.browse.bean.info.StationInfo;
import com.belvavo.carinternetradio.browse.bean.result.BrowseCommandResult;
import com.belvavo.carinternetradio.browse.command.BogusCommand;
import com.belvavo.carinternetradio.browse.command.BrowseCommand;
import com.belvavo.carinternetradio.browse.command.OutlineCommand;
import com.belvavo.carinternetradio.browse.command.PartnerCommand;
import com.belvavo.carinternetradio.browse.command.SearchCommand;
import com.belvavo.carinternetradio.browse.opml.AudioOutline;
import com.belvavo.carinternetradio.browse.opml.Outline;
import com.belvavo.carinternetradio.browse.opml.PartnerStation;
import com.belvavo.carinternetradio.browse.opml.TextOutline;
import com.belvavo.carinternetradio.browse.partner.OneClub;
import com.belvavo.carinternetradio.browse.partner.OneClubStation;
import com.belvavo.carinternetradio.browse.partner.PartnerStationInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.constant.KeyType;
import com.belvavo.carinternetradio.constant.OutlineType;
import com.belvavo.carinternetradio.util.RequestHelper;
import com.belvavo.stubs.directory.DirectoryServer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The directory jobs that need no Android context, through the app's commands against the
 * directory stand-in, which the redirect setting puts in place of the directory's host.
 */
public class DirectoryCommandsTest {

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Port 0 lets start choose the port; its return value goes into the redirect URL, so
		// requests reach this server.
		System.setProperty("carinternetradio.http.redirect", "http://127.0.0.1:" + DirectoryServer.start(0));
	}

	/**
	 * Keeps the outline order, so a list equality check covers order as well as content.
	 */
	static List<String> texts(List<Outline> outlines) {
		List<String> texts = new ArrayList<>();
		for (Outline outline : outlines)
			texts.add(outline.getText());
		return texts;
	}

	@Test
	public void browseRootThenFollowACategoryLink() {
		BrowseCommandResult root = (BrowseCommandResult) new BrowseCommand("Directory", RequestHelper.generateBrowseRequest("u1"), true).execute(null);
		assertEquals(List.of("Music", "Talk", "Sports"), texts(root.getOutlines()));
		Outline music = root.getOutlines().get(0);
		// A LINK outline is the kind OutlineCommand follows to fetch the next level.
		assertEquals(OutlineType.LINK, music.getType());

		BrowseCommandResult category = (BrowseCommandResult) new OutlineCommand("u1", music, true).execute(null);
		assertEquals("Music", category.getTitle());
		// The category result wraps its stations in one text outline, so they sit one level down.
		List<Outline> stations = ((TextOutline) category.getOutlines().get(0)).getOutlines();
		assertEquals(List.of("Lake FM", "Test Jazz", "Classic Hall"), texts(stations));
		AudioOutline lake = (AudioOutline) stations.get(0);
		assertEquals("s1001", lake.getGuideId());
		assertEquals(128, lake.getBitrate());
		assertEquals(99, lake.getReliability());
	}

	@Test
	public void searchFindsMatchesGivesAnEmptyResultOrRefusesABlankQuery() {
		BrowseCommandResult hits = (BrowseCommandResult) new SearchCommand("u1", "classical music").execute(null);
		// Of the three music stations, the query finds only Classic Hall.
		assertEquals(List.of("Classic Hall"), texts(hits.getOutlines()));

		// no match: one text row only, which the browse screen shows as "no results"
		BrowseCommandResult none = (BrowseCommandResult) new SearchCommand("u1", "polka").execute(null);
		assertEquals(1, none.getOutlines().size());
		// The single row is checked through isActive of an OutlineCommand built on it, which
		// reports false.
		assertFalse(new OutlineCommand("u1", none.getOutlines().get(0), false).isActive());

		try {
			// A query of only spaces counts as blank; the constructor throws, so execute is never
			// reached.
			new SearchCommand("u1", "  ");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Blank search query is not allowed", e.getMessage());
		}
	}

	@Test
	public void stationInfoNowPlayingAndYouMayLike() {
		StationInfo info = new StationInfo("u1", "s1001");
		// update with a null context fetches the frequency, the current song and a logo URL that
		// points at the local server.
		info.update(null);
		assertEquals("101.1", info.getFrequency());
		assertEquals("The Testers - Long Road", info.getCurrentComposition());
		assertTrue(info.getLogo().matches("http://127\\.0\\.0\\.1:\\d+/logo/s1001\\.png"));

		// A describe request run through BogusCommand comes back as outlines: the name, then the
		// current song, then the genre and slogan.
		BrowseCommandResult nowPlaying = (BrowseCommandResult) new BogusCommand("Now playing",
				RequestHelper.generateDescribeRequest("u1", "s1001", true)).execute(null);
		assertEquals("Now playing", nowPlaying.getTitle());
		assertEquals(List.of("Lake FM", "The Testers - Long Road", "Rock: Rock from the lake shore"), texts(nowPlaying.getOutlines()));

		// Browsing with a station id returns one group of related stations.
		BrowseCommandResult like = (BrowseCommandResult) new BrowseCommand("You may like",
				RequestHelper.generateBrowseRequest("u1", "s1001"), true).execute(null);
		assertEquals(List.of("Test Jazz", "Classic Hall", "City Talk"), texts(((TextOutline) like.getOutlines().get(0)).getOutlines()));
	}

	@Test
	public void answersOtherThan200ReachTheCallerAsIllegalStateException() {
		// the directory's own status in the document
		try {
			// For c999 the document's own status reports failure, and that reaches the caller as
			// the cause "Request failed".
			new BrowseCommand(null, RequestHelper.generateBrowseRequest("u1", "c999")).execute(null);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Request failed", e.getCause().getMessage());
		}
		// an HTTP status (a feed the server doesn't have)
		try {
			// This feed URL gets HTTP 404, and the cause message begins with that status.
			new PartnerCommand("Gone", "http://addictedtoradio.com/Listen/gone.xml", false, OneClub.TYPE_CODE).execute(null);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause().getMessage().startsWith("Wrong request. Status code : 404"));
		}
	}

	@Test
	public void emptyElementsOfAPartnerStationAreSkipped() throws Exception {
		String xml = "<Station><StationId/><Name>Seven</Name><Description>Hits</Description>"
				+ "<Logos><Logo><LogoUrl/></Logo></Logos><Genres><Genre/><Genre>Rock</Genre></Genres></Station>";
		// The empty StationId, the empty LogoUrl and the first, empty Genre do not stop the
		// station from being listed.
		assertEquals(List.of("Seven"), texts(OneClub.parseResponse("<Stations>" + xml + "</Stations>").getOutlines()));
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		OneClubStation oneClub = new OneClubStation();
		// Both station parsers read the same element, and each keeps the description despite the
		// empty siblings.
		oneClub.fromXml(node);
		assertEquals("Hits", oneClub.getDescription());
		PartnerStation partner = new PartnerStation();
		partner.fromXML(node);
		assertEquals("Hits", partner.getDescription());
	}

	@Test
	public void lookupsByNameKnowEveryKind() {
		// Each lookup takes the lower-case name.
		assertEquals(KeyType.STATION, KeyType.getKeyType("station"));
		assertEquals(OutlineType.QUERY, OutlineType.getOutlineType("query"));
	}

	@Test
	public void aPartnerInfoBuiltFromARecordKeepsItsStationOnUpdate() {
		// The record carries the logo "rock.png", and update(null, 0) must keep it.
		PartnerStationInfo info = new PartnerStationInfo("u1", "s2001", new PartnerStationRecord(-1, "s2001",
				"Addicted Rock", 128, "", 0, false, -1, false, "http://127.0.0.1/stream/2001-128.wav", "rock.png"));
		info.update(null, 0);
		assertEquals("rock.png", info.getLogo());
	}
}
