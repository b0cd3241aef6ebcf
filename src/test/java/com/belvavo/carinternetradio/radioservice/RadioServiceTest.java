/*
 * Drives playback through the inherited radio binder and checks the state the service reaches, the
 * broadcasts it sends, the notification it posts and the samples that reach AudioTrack. Before
 * each test the loudest-sample counter is reset and the buffer-time preference is removed, so the
 * service runs with its default buffer. The messages and last helpers read the inherited
 * broadcasts list, and waitForState polls getCurrentState through waitFor. Media keys go to
 * MediaButtonReceiver as ordered broadcasts, and the main looper is idled after each one so the
 * receiver runs before the test goes on.
 */
package com.belvavo.carinternetradio.radioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.belvavo.carinternetradio.ScreenTest;
import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.TagRecord;
import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.freecir.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The real RadioService, through the binder that the screens bind, playing from the directory
 * stand-in through FFMpegPlayer and the native decoder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest extends ScreenTest {

	/**
	 * Keeps the loudest 16-bit sample written to any AudioTrack. Set for all tests in
	 * robolectric.properties: one configuration keeps the native library in one class loader.
	 */
	@Implements(AudioTrack.class)
	public static class LoudestAudioTrack extends ShadowAudioTrack {
		/**
		 * This is volatile because whichever thread writes audio sets it, while the test thread
		 * reads it inside waitFor.
		 */
		static volatile int loudest;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// Only data[offset] to data[offset + size - 1] are read, and the absolute value lets a
			// negative peak count as much as a positive one.
			for (int i = offset; i < offset + size; i++)
				loudest = Math.max(loudest, Math.abs(data[i]));
			// Returning size reports every sample as written, although none reaches an audio
			// output.
			return size;
		}
	}

	@Before
	public void withTheDefaultBuffer() {
		LoudestAudioTrack.loudest = 0;
		// The key is removed rather than set to a value. commit writes synchronously, so the
		// service reads the change at once.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(app.getString(R.string.pref_buffer_time_key)).commit();
	}

	private void waitForState(int state) {
		waitFor(() -> radio.getCurrentState() == state);
	}

	private List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (Intent intent : broadcasts) {
			// Every broadcast must carry the key "radio". One with another key fails the test here
			// instead of being skipped.
			assertEquals("radio", intent.getStringExtra("key"));
			messages.add(intent.getStringExtra("message"));
		}
		return messages;
	}

	/**
	 * The whole list is scanned, so the latest matching broadcast wins. The result is null when
	 * none matches.
	 */
	private Intent last(String message) {
		Intent found = null;
		for (Intent intent : broadcasts)
			if (message.equals(intent.getStringExtra("message")))
				found = intent;
		return found;
	}

	@Test
	public void playsAStationByGuideIdAndStops() throws Exception {
		radio.startRadioPlayback("s1001", null, true);
		waitForState(5);
		List<String> messages = messages();
		// The sublist starts at the first "connecting", so anything broadcast before it is
		// ignored. After that, exactly these four must follow in this order, with nothing after
		// them.
		assertEquals(List.of("connecting", "CURRENT_STATION_CHANGED", "buffering", "playing"),
				messages.subList(messages.indexOf("connecting"), messages.size()));
		assertEquals("Lake FM", current.getAudioStream().getStationName());
		// A peak above 4000 shows that decoded audio reached AudioTrack, not only that the state
		// changed.
		waitFor(() -> LoudestAudioTrack.loudest > 4000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().get(0).tickerText.toString().contains("Lake FM"));

		radio.stopRadioPlayback(true);
		// This is checked without waiting: the state must already be 6 when stopRadioPlayback
		// returns, while the stopped broadcast is waited for below.
		assertEquals(6, radio.getCurrentState());
		waitFor(() -> last("stopped") != null);
		assertEquals(0, shadowOf(nm).size());
		assertNull(shadowOf(service.get()).getLastForegroundNotification());
	}

	@Test
	public void playsPlsAndM3uPlaylists() throws Exception {
		radio.startRadioPlayback(null, host + "/stream/s1002.pls", true);
		waitForState(5);
		radio.startRadioPlayback(null, host + "/stream/s1003-192.m3u", true);
		// Waiting for the .m3u URL first keeps the next waitForState(5) from passing on the state
		// left over from the .pls station.
		waitFor(() -> current.getUrl().endsWith(".m3u"));
		waitForState(5);
	}

	@Test
	public void playsAPartnerStationFromItsInfo() throws Exception {
		PartnerStationRecord record = new PartnerStationRecord(-1, "2001", "Addicted Rock", 128, "", 0, false, -1, false,
				host + "/stream/2001-128.wav", host + "/logo/2001.png");
		radio.startRadioPlaybackWithInfo(new PartnerRadioInfo("uid", record), true);
		waitForState(5);
		assertEquals("Addicted Rock", current.getAudioStream().getStationName());
	}

	@Test
	public void aStreamThatCannotBeOpenedEndsInError() throws Exception {
		radio.startRadioPlayback(null, host + "/stream/none.wav", true);
		waitForState(7);
		// The error broadcast is awaited separately from state 7, so its additional_info is read
		// only once it has arrived.
		waitFor(() -> last("error") != null);
		assertEquals(app.getString(R.string.dlg_connection_error_message), last("error").getStringExtra("additional_info"));
	}

	@Test
	public void tagsThePlayingSong() throws Exception {
		radio.startRadioPlayback("s1001", null, true);
		waitForState(5);
		radio.tagCurrentInfo();
		// Index 0 is checked, so the tag list must hold no earlier record.
		TagRecord tag = TagRecordsManager.getInstance(app).getAllRecords().get(0);
		assertEquals("The Testers", tag.getArtist());
		assertEquals("Long Road", tag.getSong());
	}

	private void press(int keyCode) {
		// Each key is sent as a down event followed by an up event, as a physical press gives.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonReceiver.class)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)), null);
			// Idling the main looper runs the receiver on it before the next event is sent.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void mediaButtonsToggleAndMoveBetweenPresets() throws Exception {
		StationRecordsManager.getInstance().addFavorite("s1001", "Lake FM", 128, "", 0, 1);
		StationRecordsManager.getInstance().addFavorite("s1002", "Test Jazz", 64, "", 0, 2);
		// With nothing playing, the first NEXT lands on preset 1 (s1001). The second NEXT moves to
		// preset 2 and PREVIOUS returns to preset 1.
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitForState(5);
		assertEquals("s1001", current.getGuideId());
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitFor(() -> "s1002".equals(current.getGuideId()));
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		waitFor(() -> "s1001".equals(current.getGuideId()));
		waitForState(5);

		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		// This is asserted without a wait, so the pause must take effect during the looper idling
		// inside press.
		assertEquals(6, radio.getCurrentState());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		waitForState(5);
	}

	@Test
	public void listChangesReachTheReceivers() throws Exception {
		// The three-argument addFavorite stores a stream URL on preset 6. The resulting
		// STATIONS_LIST_CHANGED carries "2" as additional_info, and the one after addRecent
		// carries "1".
		StationRecordsManager.getInstance().addFavorite(host + "/stream/s1002.pls", 0, 6);
		waitFor(() -> last("STATIONS_LIST_CHANGED") != null);
		assertEquals("2", last("STATIONS_LIST_CHANGED").getStringExtra("additional_info"));
		StationRecordsManager.getInstance().addRecent("s1001", "Lake FM", 128, "", 0);
		// This waits on the value rather than on presence, because the earlier broadcast already
		// satisfies last(...).
		waitFor(() -> "1".equals(last("STATIONS_LIST_CHANGED").getStringExtra("additional_info")));
	}
}
