/*
 * Drives StartScreenActivity under Robolectric from launch to the tuner screen, then checks each
 * tuner job against the bound RadioService and the activities the screen starts. The helpers share
 * the controller and activity fields, which launch(Intent) overwrites, so every test calls
 * startToTuner or launch before it touches any view. Waiting is done by polling: waitRunning moves
 * the clock on while it polls, so tuner tasks posted with a delay still run, and playing() reads
 * the station line only while the service reports state 5. Robolectric does not run the activities
 * the screen starts, so tests take their intents from the shadow and then launch them or feed
 * their results back by hand.
 */
package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.belvavo.carinternetradio.controls.FrequencyControl;
import com.belvavo.carinternetradio.controls.InfinityLineControl;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.freecir.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tuner screen's jobs as a user drives them, from the launcher on, with the real RadioService
 * bound and playing from the directory stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest extends ScreenTest {

	/**
	 * Set by launch(Intent); later tests use it to deliver a new intent to the same tuner
	 * instance, or to pause and resume it.
	 */
	private ActivityController<StartScreenActivity> controller;
	private StartScreenActivity activity;

	/** Waits with the main thread's clock running, so that the tuner's delayed tasks run too. */
	private static void waitRunning(Callable<Boolean> condition) {
		waitFor(() -> {
			// Each poll sleeps 20 ms on SystemClock before it checks the condition, so the clock
			// moves on between checks.
			SystemClock.sleep(20);
			return condition.call();
		});
	}

	/**
	 * Runs the full create, start and resume sequence for any activity; the keypad screen that the
	 * tuner asks for is started this way.
	 */
	private <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private StartScreenActivity launch(Intent intent) {
		// setClass keeps the caller's action, data and extras but points the intent at the tuner,
		// so ACTION_MAIN, ACTION_VIEW and ACTION_SEARCH starts all reach the same screen.
		controller = Robolectric.buildActivity(StartScreenActivity.class, intent.setClass(app, StartScreenActivity.class)).setup();
		return activity = controller.get();
	}

	/** The showing alert other than the hidden loading dialog, or null. */
	private AlertDialog alert() {
		AlertDialog shown = null;
		// Keeps the last showing dialog, so if several are open the one shown most recently wins;
		// ProgressDialog is excluded by name because it is itself an AlertDialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				shown = (AlertDialog) dialog;
		return shown;
	}

	private String alertMessage() {
		// Expects an alert to be showing, since alert() returns null when none is.
		return shadowOf(alert()).getMessage().toString();
	}

	/** A tap on a view, and what it posts to the main thread. */
	private void tap(View view) {
		view.performClick();
		// Idling the main looper runs what the click posted, so an assertion made right after a
		// tap sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		tap(activity.findViewById(id));
	}

	private boolean shown(int screen) {
		// Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
		return activity.findViewById(screen).getVisibility() == View.VISIBLE;
	}

	/** Launches as the launcher does, accepts the licence, waits out the logo, OKs the warning. */
	private void startToTuner(Intent intent) {
		launch(intent);
		// On a fresh start the licence is the first alert, and its positive button accepts it.
		tap(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		// Three seconds of clock let the logo screen give way to the driving warning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		tap(R.id.okBtn);
		// The service binds asynchronously, so no call to state() or play() is made before the
		// interface exists.
		waitRunning(() -> activity.mServiceInterface != null);
	}

	private void startToTuner() {
		startToTuner(new Intent(Intent.ACTION_MAIN));
	}

	private int state() throws Exception {
		return activity.mServiceInterface.getCurrentState();
	}

	/** The station line while playing: "name - 128kbs - MP3". */
	private String playing() throws Exception {
		// Any state other than 5 gives "", so a startsWith check with a non-empty name passes only
		// in state 5 with that station named.
		return state() != 5 ? "" : ((InfinityLineControl) activity.findViewById(R.id.artist_name)).getStationName();
	}

	/** Sets a station playing the way the service's other callers do (not a job of this screen). */
	private void play(String guideId, String name) throws Exception {
		// Calls the service directly; the wait ends only once the station line begins with the
		// given name.
		activity.mServiceInterface.startRadioPlayback(guideId, null, true);
		waitRunning(() -> playing().startsWith(name));
	}

	/** A finger down on the tuner, moved by dx, and up: a tap when dx is 0, else a swipe. */
	private void touchTuner(float dx) {
		View bar = activity.findViewById(R.id.freq_bar);
		// Every event is at y 10 and starts at x 10, so touchTuner(1000) ends at x 1010, while
		// touchTuner(0) sends only a down and an up at the same point.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		if (dx != 0)
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
	}

	private Intent nextStarted() {
		// Pops the next started intent off the shadow's queue, so each call sees a different
		// start, and an empty queue gives null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsLicenceLogoWarningThenTuner() {
		launch(new Intent(Intent.ACTION_MAIN));
		// Declining the licence must finish the activity at once.
		tap(alert().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(activity.isFinishing());

		launch(new Intent(Intent.ACTION_MAIN));
		tap(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(shown(R.id.start_screen));
		// Before the clock moves on, the logo screen shows; three seconds later the warning has
		// replaced it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shown(R.id.warning_screen));
		tap(R.id.okBtn);
		assertTrue(shown(R.id.tune_screen));
		assertFalse(shown(R.id.warning_screen));

		// A third launch after acceptance shows no licence, so the acceptance outlives the
		// activity instance.
		launch(new Intent(Intent.ACTION_MAIN));
		assertNull(alert());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tapOnTheSongLinePlaysAndStops() throws Exception {
		startToTuner();
		play("s1001", "Lake FM");
		// The first tap moves the service from state 5 to state 6, and the second tap returns it
		// to state 5 with Lake FM named again.
		tap(R.id.artist_name);
		assertEquals(6, state());
		tap(R.id.artist_name);
		waitRunning(() -> playing().startsWith("Lake FM"));
	}

	@Test
	public void presetsStoreOnLongPressAndPlayOnTap() throws Exception {
		startToTuner();
		play("s1001", "Lake FM");
		// A long press stores the playing station, s1001, in slot 4; playing s1002 next proves
		// that the later tap really switches back.
		activity.findViewById(R.id.favorite_station_4).performLongClick();
		assertEquals("s1001", StationRecordsManager.getInstance().getFavoriteRecord(4).getRadiotimeGuidId());
		play("s1002", "Test Jazz");
		tap(R.id.favorite_station_4);
		waitRunning(() -> playing().startsWith("Lake FM"));
	}

	@Test
	public void directTuneByKeypad() throws Exception {
		startToTuner();
		// A tap with no move asks for the keypad for a result, and the test launches it from the
		// recorded intent.
		touchTuner(0);
		Intent keypad = shadowOf(activity).getNextStartedActivityForResult().intent;
		DirectStationInputActivity input = launch(DirectStationInputActivity.class, keypad);
		// Keys 9, 9 and OK enter an id that the keypad rejects with a toast while it stays open.
		for (int key : new int[] { R.id.di_button_9, R.id.di_button_9, R.id.di_button_ok })
			tap(input.findViewById(key));
		waitRunning(() -> app.getString(R.string.invalid_direct_tune_id).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(input.isFinishing());

		// Clear empties the entry, then 1, 0, 0, 1 and OK are accepted and the keypad finishes.
		for (int key : new int[] { R.id.di_button_clear, R.id.di_button_1, R.id.di_button_0, R.id.di_button_0, R.id.di_button_1, R.id.di_button_ok })
			tap(input.findViewById(key));
		waitRunning(input::isFinishing);
		// The keypad's result is passed back by hand; the tuner then plays s1001 and shows the
		// digits 1001 as "10-01".
		shadowOf(activity).receiveResult(keypad, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		waitRunning(() -> playing().startsWith("Lake FM"));
		assertEquals("10-01", ((FrequencyControl) activity.findViewById(R.id.tune_area)).getTextData());
	}

	@Test
	public void tagButtonTagsThePlayingSong() throws Exception {
		startToTuner();
		play("s1001", "Lake FM");
		tap(R.id.tag_btn);
		assertEquals(app.getString(R.string.added_to_tag_list), ShadowToast.getTextOfLatestToast());
		assertEquals("Long Road", TagRecordsManager.getInstance(app).getAllRecords().get(0).getSong());
	}

	@Test
	public void infoButtonOpensTheStationInfo() throws Exception {
		startToTuner();
		play("s1001", "Lake FM");
		tap(R.id.info_btn);
		Intent info = nextStarted();
		assertEquals(BrowseStationsActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(2, info.getIntExtra("MODE", 0));
		assertEquals("s1001", info.getStringExtra("ID"));
	}

	@Test
	public void menuKeyOpensTheMenuAndEachButtonItsScreen() throws Exception {
		startToTuner();
		// Drains anything started during startup, so the checks below see only what their own taps
		// start.
		nextStarted();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(shown(R.id.menu_buttons_area));
		Object[][] buttons = { { R.id.menuBtnBrowseStations, BrowseStationsActivity.class }, { R.id.menuBtnFavorites, FavoritesActivity.class },
				{ R.id.menuBtnSettings, PreferencesActivity.class }, { R.id.menuBtnTag, TagListActivity.class } };
		// Each pair holds a button id and the activity class its tap must start; the phone button
		// is checked apart because it starts by action, not by class.
		for (Object[] button : buttons) {
			tap((Integer) button[0]);
			assertEquals(((Class<?>) button[1]).getName(), nextStarted().getComponent().getClassName());
		}
		tap(R.id.menuBtnPhone);
		assertEquals(Intent.ACTION_CALL_BUTTON, nextStarted().getAction());
	}

	@Test
	public void shareListsTheTargetsAndFacebookRunsThroughItsStandIn() throws Exception {
		ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// Registering both apps for ACTION_SEND of text/plain gives the share dialog exactly two
		// targets.
		for (ComponentName target : new ComponentName[] { facebook, mail }) {
			IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
			send.addCategory(Intent.CATEGORY_DEFAULT);
			send.addDataType("text/plain");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, send);
		}
		startToTuner();
		play("s1001", "Lake FM");
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		tap(R.id.menuBtnShare);
		ListAdapter targets = alert().getListView().getAdapter();
		assertEquals(2, targets.getCount());
		// The test does not fix the adapter's order, so the Facebook row is found by class name: 0
		// if the first row is Facebook, else 1.
		int fb = ((ResolveInfo) targets.getItem(0)).activityInfo.name.equals(facebook.getClassName()) ? 0 : 1;
		shadowOf(alert()).clickOnItem(fb);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing Facebook leads to a further alert whose message names the station and contains
		// its id digits.
		assertTrue(alertMessage().contains("Lake FM") && alertMessage().contains("1001"));
	}

	@Test
	public void playlistOpenedFromOutsidePlays() throws Exception {
		startToTuner();
		// newIntent hands the playlist to the running tuner, after which the station line ends
		// with the playlist's path.
		controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(host + "/stream/s1003-192.m3u"), "audio/x-mpegurl"));
		waitRunning(() -> playing().endsWith("/stream/s1003-192.m3u"));
	}

	@Test
	public void playlistOpenedFromOutsidePlaysOnAFreshInstall() throws Exception {
		// Here the playlist is the launch intent itself, and it must last through the licence,
		// logo and warning before it plays.
		startToTuner(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(host + "/stream/s1003-192.m3u"), "audio/x-mpegurl"));
		waitRunning(() -> playing().endsWith("/stream/s1003-192.m3u"));
	}

	@Test
	public void voicePlaysWhatItNamesAndTags() throws Exception {
		ComponentName recogniser = new ComponentName("org.example.voice", "org.example.voice.Recognise");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(recogniser);
		// A recogniser registered for ACTION_RECOGNIZE_SPEECH lets the voice request resolve.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(recogniser, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
		startToTuner(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Lake FM"));
		waitRunning(() -> playing().startsWith("Lake FM"));

		// the last names the station already playing
		for (String said : new String[] { "play test jazz", "tag this song", "play test jazz" }) {
			// A long press asks for speech input for a result, and each phrase comes back as the
			// only recognition result.
			activity.findViewById(R.id.goto_favorite_station).performLongClick();
			Intent voice = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
			shadowOf(activity).receiveResult(voice, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(List.of(said))));
			// Only the phrases that start with "play" change the station; "tag this song" tags
			// what Test Jazz is playing, which shows up as Smooth Tune.
			if (said.startsWith("play"))
				waitRunning(() -> playing().startsWith("Test Jazz"));
		}
		assertEquals("Smooth Tune", TagRecordsManager.getInstance(app).getAllRecords().get(0).getSong());
		// every search has ended and hidden its loading dialog; a return to the tuner searches
		// nothing again
		controller.pause().resume();
		// Searches run on threads whose names start with "Search Command"; the wait lasts until
		// none is alive, and idling then lets their dialog hides run.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Search Command")));
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		// Had the launch query run again on resume, Lake FM would be playing now.
		assertTrue(playing().startsWith("Test Jazz"));
	}

	@Test
	public void swipeOnTheTunerIsAProFeature() {
		startToTuner();
		// A 1000-pixel drag counts as a swipe, which this build refuses with an alert.
		touchTuner(1000);
		assertEquals(app.getString(R.string.message_free_version_limitation), alertMessage());
	}
}
