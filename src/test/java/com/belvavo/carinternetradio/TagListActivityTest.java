/*
 * Seeds two tags, opens the tag list from the tuner's menu, and then works its email, share,
 * remove and clear actions in turn, each step starting from the state the one before left.
 * Removals are checked in both the list adapter and TagRecordsManager, so that view and store stay
 * in step.
 */
package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.freecir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tag list as the tuner's menu opens it (request 1007). */
@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest extends ScreenTest {

	@Test
	public void listsTagsEmailsSharesRemovesAndClears() throws Exception {
		TagRecordsManager tags = TagRecordsManager.getInstance(app);
		tags.add("The Testers", "Long Road", 1);
		tags.add("Blue Notes", "Smooth Tune", 2);
		StartScreenActivity tuner = tuner();
		tuner.findViewById(R.id.menuBtnTag).performClick();
		// The menu's tag button starts the list screen, and opened returns it running.
		TagListActivity screen = opened(tuner, TagListActivity.class);
		ListView list = screen.findViewById(R.id.stations_list);
		assertEquals(2, list.getChildCount());
		// Blue Notes, added second, is the first row.
		assertEquals("Blue Notes", ((TextView) list.getChildAt(0).findViewById(R.id.artist_text)).getText().toString());

		// email all: the title's left button
		screen.findViewById(R.id.left_text).performClick();
		// The started intent is a chooser, and the real send intent sits in its EXTRA_INTENT, with
		// each tag written as "artist - song".
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Blue Notes - Smooth Tune"));

		// share one entry: its context menu, then an app of the share dialog
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
		list.showContextMenuForChild(list.getChildAt(1));
		// The first click picks the context menu's share entry, the second picks the only
		// registered app in the share dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		send = shadowOf(screen).getNextStartedActivity();
		assertEquals(mail, send.getComponent());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Long Road"));

		list.showContextMenuForChild(list.getChildAt(1));
		// Item 1 of the context menu removes the row at child 1, Long Road, leaving one entry in
		// both the list and the store.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Blue Notes", tags.getAllRecords().get(0).getArtist());

		// clear: the title's right button; then email has nothing to send
		screen.findViewById(R.id.right_text).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// Clears the queue, so the null check below can only fail because of the email tap itself.
		shadowOf(app).clearNextStartedActivities();
		screen.findViewById(R.id.left_text).performClick();
		// With no tags left, the email button shows an alert instead of starting an activity.
		assertEquals(app.getString(R.string.tags_no_tags_for_send), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
