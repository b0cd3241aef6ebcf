package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.freecir.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The browse screen as the tuner's menu opens it (request 1001). */
@RunWith(RobolectricTestRunner.class)
public class BrowseStationsActivityTest extends ScreenTest {

	private BrowseStationsActivity open() {
		Intent intent = new Intent(app, BrowseStationsActivity.class).putExtra("DEVICE_ID", "u1").putExtra("MODE", 1)
				.putExtra("TITLE", app.getString(R.string.browse_stations));
		return Robolectric.buildActivity(BrowseStationsActivity.class, intent).setup().get();
	}

	private static List<String> rows(Activity browse) {
		ListAdapter adapter = ((ListView) browse.findViewById(R.id.stations_list)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add((String) adapter.getItem(i));
		return rows;
	}

	/** Taps the row and waits for the screen's answer: another list, a dialog or the end. */
	private static void tap(Activity browse, String row, String expected) {
		ListView list = browse.findViewById(R.id.stations_list);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		list.performItemClick(null, rows(browse).indexOf(row), 0);
		waitFor(() -> browse.isFinishing() || rows(browse).contains(expected) || ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	@Test
	public void rootListsTheDirectoriesAndEachListsItsStations() {
		BrowseStationsActivity browse = open();
		assertEquals(List.of("Addicted To Radio", "AccuRadio", "Citadel", "Free Stations", "Open Audio Stream", "RadioTime Directory"), rows(browse));
		tap(browse, "RadioTime Directory", "Music");
		tap(browse, "Music", "Lake FM");
		assertEquals(List.of("Stations", "Lake FM", "Test Jazz", "Classic Hall"), rows(browse));
		// the directory's stations are paid items in this free build
		tap(browse, "Lake FM", null);
		assertEquals(app.getString(R.string.message_free_version_limitation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> rows(browse).contains("Talk"));
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> rows(browse).contains("Citadel"));
		tap(browse, "Addicted To Radio", "Rock");
		System.out.println("GENRES " + rows(browse) + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tap(browse, "Rock", "Addicted Rock");
		System.out.println("ROCK " + rows(browse));
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> rows(browse).contains("Citadel"));
		tap(browse, "AccuRadio", "AccuJazz");
		System.out.println("ACCU " + rows(browse));
	}

	@Test
	public void pickingAFreeStationReturnsIt() {
		BrowseStationsActivity browse = open();
		tap(browse, "Free Stations", "Lake FM");
		System.out.println("FREE " + rows(browse));
		tap(browse, "Lake FM", null);
		assertTrue(browse.isFinishing());
		assertEquals("s1001", ((RadioInfo) shadowOf(browse).getResultIntent().getSerializableExtra("SELECTED_STATION_INFO")).getGuideId());
	}

	/** Types into the search box and sends the keyboard's search action or taps the button. */
	private static void search(Activity browse, String text, boolean button, String expected) {
		EditText box = browse.findViewById(R.id.search_text);
		box.setText(text);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		if (button)
			browse.findViewById(R.id.search_btn).performClick();
		else
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> browse.isFinishing() || rows(browse).contains(expected) || ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	@Test
	public void searchListsResultsOrSaysNoneAndABlankBoxDoesNothing() {
		BrowseStationsActivity browse = open();
		search(browse, "jazz", false, "Test Jazz");
		System.out.println("JAZZ " + rows(browse));
		search(browse, "classical music", true, "Classic Hall");
		System.out.println("CLASS " + rows(browse));
		search(browse, "polka", false, null);
		System.out.println("POLKA " + rows(browse));
		assertEquals(app.getString(R.string.dlg_search_no_res_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		List<String> shown = rows(browse);
		((EditText) browse.findViewById(R.id.search_text)).setText("  ");
		browse.findViewById(R.id.search_btn).performClick();
		waitFor(() -> true);
		assertEquals(shown, rows(browse));
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(browse.isFinishing());
	}
}
