package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.radioservice.IRadioServiceInterface;
import com.belvavo.carinternetradio.radioservice.RadioService;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.carinternetradio.util.ViewHelper;
import com.belvavo.freecir.R;
import com.belvavo.stubs.directory.DirectoryServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Tests over the real RadioService, which the screens bind (the host's part is to hand bindService
 * its binder), and the directory stand-in.
 */
public abstract class ScreenTest {
	protected Application app;
	protected ServiceController<RadioService> service;
	protected IRadioServiceInterface radio;
	protected StationRecordsManager favorites;
	protected String host;
	/** The station that the service tuned last. */
	protected RadioInfo current;
	/** The service's broadcasts, in order. */
	protected final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void startService() throws Exception {
		host = "http://127.0.0.1:" + DirectoryServer.start(0);
		System.setProperty("carinternetradio.http.redirect", host);
		app = RuntimeEnvironment.getApplication();
		// a buffer shorter than the stand-in's three-second stream
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_buffer_time_key), "2").commit();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
				if ("CURRENT_STATION_CHANGED".equals(intent.getStringExtra("message")))
					current = (RadioInfo) intent.getSerializableExtra("additional_info");
			}
		}, new IntentFilter(RadioService.BROADCAST));
		restartService();
		ViewHelper.clear(BrowseStationsActivity.MODE_BROWSE);
		TagRecordsManager.destroy();
	}

	/** A new service, which loads the stored stations; the screens bound from now on reach it. */
	protected void restartService() {
		if (service != null)
			service.destroy();
		service = Robolectric.buildService(RadioService.class).create();
		radio = IRadioServiceInterface.Stub.asInterface(service.get().onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.asBinder());
		favorites = StationRecordsManager.getInstance();
	}

	/**
	 * Activities are left undestroyed: Robolectric's stopService keeps answering true, and a
	 * finishing StartScreenActivity stops RadioWidgetService until it answers false.
	 */
	@After
	public void stopService() throws Exception {
		radio.stopRadioPlayback(true);
		// a player's thread closes every native stream when it ends
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains("FFMPEG")));
		// the screens still open need the service until the end
		service.get().onDestroy();
	}

	/** The tuner, once its licence is accepted; its menu shown with the MENU key. */
	protected StartScreenActivity tuner() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		StartScreenActivity tuner = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
		if (ShadowAlertDialog.getLatestAlertDialog() != before)
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tuner.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return tuner;
	}

	/** The screen that the activity started for a result, as the system opens it. */
	protected static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the finished screen's result back to the activity that started it. */
	protected static void returned(Activity from, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Waits until the service plays the station with this guide id or URL. */
	protected void waitForPlaying(String station) {
		waitFor(() -> current != null && (station.equals(current.getGuideId()) || station.equals(current.getUrl())) && radio.getCurrentState() == 5);
	}

	/** Runs the main looper until the condition holds (stations resolve and play on other threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
