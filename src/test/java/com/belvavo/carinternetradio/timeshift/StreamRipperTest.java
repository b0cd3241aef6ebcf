/*
 * Starts a StreamRipper on the gone.wav path of a local DirectoryServer and checks that the first
 * broadcast the application sends is RECORDING_STOPPED_INTENT.
 */
package com.belvavo.carinternetradio.timeshift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.belvavo.stubs.directory.DirectoryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamRipperTest {

	@Test
	public void aStreamThatCannotBeOpenedEndsTheRecording() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new StreamRipper(app).start("http://127.0.0.1:" + DirectoryServer.start(0) + "/stream/gone.wav");
		// Polls up to 100 times, 50 ms apart (about five seconds), and stops early once any
		// broadcast appears.
		for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(StreamRipper.RECORDING_STOPPED_INTENT, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
