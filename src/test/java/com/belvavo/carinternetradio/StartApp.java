package com.belvavo.carinternetradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belvavo.carinternetradio.radioservice.RadioService;
import com.belvavo.freecir.R;
import com.belvavo.stubs.directory.DirectoryServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way its host does (README, "Start the app"); not part of the test run:
 * the directory stand-in, then the launcher activity under Robolectric with the real
 * RadioService bound. It accepts the licence, passes the logo and the driving warning, and
 * writes the tuner screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.setProperty("carinternetradio.http.redirect", "http://127.0.0.1:" + DirectoryServer.start(0));
		Application app = RuntimeEnvironment.getApplication();
		RadioService service = Robolectric.buildService(RadioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));

		StartScreenActivity activity = Robolectric.buildActivity(StartScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// the licence comes first; it is accepted as a user accepts it
		((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.findViewById(R.id.okBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
