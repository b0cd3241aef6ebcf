package com.belvavo.carinternetradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.freecir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

	@Test
	public void listsTagsEmailsSharesRemovesAndClears() throws Exception {
		TagRecordsManager.destroy();
		TagRecordsManager tags = TagRecordsManager.getInstance(RuntimeEnvironment.getApplication());
		tags.add("The Testers", "Long Road", 1);
		tags.add("Blue Notes", "Smooth Tune", 2);
		TagListActivity activity = Robolectric.buildActivity(TagListActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.stations_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("Blue Notes", ((TextView) list.getChildAt(0).findViewById(R.id.artist_text)).getText().toString());

		activity.findViewById(R.id.left_text).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Blue Notes - Smooth Tune"));

		// share one entry: the context menu, then an app of the share dialog
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter());
		list.showContextMenuForChild(list.getChildAt(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		send = shadowOf(activity).getNextStartedActivity();
		assertEquals(mail, send.getComponent());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Long Road"));

		list.showContextMenuForChild(list.getChildAt(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Blue Notes", tags.getAllRecords().get(0).getArtist());

		activity.findViewById(R.id.right_text).performClick();
		assertEquals(0, list.getAdapter().getCount());
		activity.findViewById(R.id.left_text).performClick();
		assertEquals(activity.getString(R.string.tags_no_tags_for_send), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private static IntentFilter filter() throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		return filter;
	}
}
