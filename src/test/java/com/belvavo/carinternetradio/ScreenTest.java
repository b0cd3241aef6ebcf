package com.belvavo.carinternetradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belvavo.carinternetradio.radioservice.IRadioServiceInterface;
import com.belvavo.carinternetradio.radioservice.RadioService;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.carinternetradio.util.ViewHelper;
import com.belvavo.freecir.R;
import com.belvavo.stubs.directory.DirectoryServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The screens over the real RadioService, which the screens bind (the host's part is to hand
 * bindService its binder), and the directory stand-in.
 */
public abstract class ScreenTest {
	protected Application app;
	protected ServiceController<RadioService> service;
	protected IRadioServiceInterface radio;
	protected StationRecordsManager favorites;

	@Before
	public void startService() throws Exception {
		System.setProperty("carinternetradio.http.redirect", "http://127.0.0.1:" + DirectoryServer.start(0));
		app = RuntimeEnvironment.getApplication();
		// a buffer shorter than the stand-in's three-second stream
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_buffer_time_key), "2").commit();
		service = Robolectric.buildService(RadioService.class).create();
		radio = IRadioServiceInterface.Stub.asInterface(service.get().onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.asBinder());
		favorites = StationRecordsManager.getInstance();
		ViewHelper.clear(BrowseStationsActivity.MODE_BROWSE);
	}

	@After
	public void stopService() {
		service.destroy();
		TagRecordsManager.destroy();
		// a player's thread closes every native stream when it ends
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains("FFMPEG")));
	}

	protected static void waitFor(BooleanSupplier condition) {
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
}
