package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvavo.freecir.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The browse screen as the tuner's menu opens it (request 1001). */
@RunWith(RobolectricTestRunner.class)
public class BrowseStationsActivityTest extends ScreenTest {

	/**
	 * Clicking the menu's browse button makes the tuner start the screen for a result; opened
	 * checks the started class and builds the screen from that intent.
	 */
	private static BrowseStationsActivity open(StartScreenActivity tuner) {
		tuner.findViewById(R.id.menuBtnBrowseStations).performClick();
		return opened(tuner, BrowseStationsActivity.class);
	}

	/**
	 * Reads the adapter's items rather than the drawn child views, so every row counts, laid out
	 * or not; each item is cast to String.
	 */
	private static List<String> rows(Activity browse) {
		ListAdapter adapter = ((ListView) browse.findViewById(R.id.stations_list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add((String) adapter.getItem(i));
		return rows;
	}

	/** Taps the row and waits for the screen's answer. */
	private static void tap(Activity browse, String row, String expected) {
		// Captured before the tap so that answer can tell a newly shown dialog from one that was
		// already there.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) browse.findViewById(R.id.stations_list)).performItemClick(null, rows(browse).indexOf(row), 0);
		// With a null expected row, contains never matches, so only a new dialog or the screen
		// finishing ends the wait.
		answer(browse, before, expected);
	}

	/** Waits for the screen's answer: a list holding the expected row, a message, or the end. */
	private static void answer(Activity browse, AlertDialog before, String expected) {
		// Because && binds tighter than ||, the dialog case needs the latest dialog to be both new
		// and not a ProgressDialog, so a loading spinner alone never ends the wait.
		waitFor(() -> browse.isFinishing() || rows(browse).contains(expected) || ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	@Test
	public void rootListsTheDirectoriesAndEachListsItsStations() {
		BrowseStationsActivity browse = open(tuner());
		assertEquals(List.of("Addicted To Radio", "AccuRadio", "Citadel", "Free Stations", "Open Audio Stream", "RadioTime Directory"), rows(browse));
		// Each tap names a row that only the next level holds, e.g. "Music" appears once the
		// RadioTime Directory level has loaded.
		tap(browse, "RadioTime Directory", "Music");
		tap(browse, "Music", "Lake FM");
		// The level starts with a "Stations" row ahead of its three stations.
		assertEquals(List.of("Stations", "Lake FM", "Test Jazz", "Classic Hall"), rows(browse));
		// the directory's stations are paid items in this free build
		tap(browse, "Lake FM", null);
		assertEquals(app.getString(R.string.message_free_version_limitation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The first BACK returns to the level that lists "Talk", and the second to the root, where
		// "Citadel" shows; each wait lets the parent list reload.
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> rows(browse).contains("Talk"));
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> rows(browse).contains("Citadel"));
		tap(browse, "Addicted To Radio", "Rock");
		assertEquals(List.of("Alternative", "Country", "Rock"), rows(browse));
		tap(browse, "Rock", "Addicted Rock");
		assertEquals(List.of("Addicted Rock"), rows(browse));
		// Both BACK presses go out before any wait, so only the final root list is checked.
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> rows(browse).contains("Citadel"));
		tap(browse, "AccuRadio", "AccuJazz");
		// AccuRadio's level mixes genre rows ("Jazz", "Country") with the stations under each.
		assertEquals(List.of("Jazz", "AccuJazz", "AccuSwing", "Country", "AccuCountry"), rows(browse));
	}

	@Test
	public void pickingAFreeStationReturnsToTheTunerAndPlaysIt() throws Exception {
		StartScreenActivity tuner = tuner();
		BrowseStationsActivity browse = open(tuner);
		tap(browse, "Free Stations", "Lake FM");
		// Picking the station finishes the browse screen; returned passes its result to the tuner,
		// which must then play guide id s1001.
		tap(browse, "Lake FM", null);
		returned(tuner, browse);
		waitForPlaying("s1001");
	}

	@Test
	public void openAudioStreamTakesAUrlFromTheBoxAndPlaysIt() {
		StartScreenActivity tuner = tuner();
		BrowseStationsActivity browse = open(tuner);
		// it only moves the focus to the search box
		tap(browse, "Open Audio Stream", "Open Audio Stream");
		assertTrue(browse.findViewById(R.id.search_text).hasFocus());
		// a query in capitals keeps them
		search(browse, host + "/stream/s1002.pls?Listener=CarKit", true, null);
		returned(tuner, browse);
		// The station is matched by its URL exactly as typed.
		waitForPlaying(host + "/stream/s1002.pls?Listener=CarKit");
	}

	/** Types into the search box and sends the keyboard's search action or taps the button. */
	private static void search(Activity browse, String text, boolean button, String expected) {
		EditText box = browse.findViewById(R.id.search_text);
		box.setText(text);
		// Captured before submitting, for the same new-dialog check as in tap.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		if (button)
			browse.findViewById(R.id.search_btn).performClick();
		else
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		answer(browse, before, expected);
	}

	@Test
	public void searchListsResultsOrSaysNoneAndABlankBoxDoesNothing() {
		BrowseStationsActivity browse = open(tuner());
		// The keyboard path; "Test Jazz" showing ends the wait.
		search(browse, "jazz", false, "Test Jazz");
		assertEquals(List.of("Test Jazz"), rows(browse));
		search(browse, "classical music", true, "Classic Hall");
		assertEquals(List.of("Classic Hall"), rows(browse));
		// No results: the wait ends on the message dialog, whose text is then checked.
		search(browse, "polka", false, null);
		assertEquals(app.getString(R.string.dlg_search_no_res_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// A blank box must do nothing. There is no answer to wait for, so one idle of the looper
		// stands in, and the list, the latest dialog and the screen's state are each compared with
		// before.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		List<String> shown = rows(browse);
		((EditText) browse.findViewById(R.id.search_text)).setText("  ");
		browse.findViewById(R.id.search_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, rows(browse));
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(browse.isFinishing());
	}
}
