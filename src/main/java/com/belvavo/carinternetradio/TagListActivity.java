/*
 * Shows the saved tagged songs held by the TagRecordsManager singleton and offers actions on them.
 * Long-pressing a row opens a context menu to share or remove it, and the title buttons email the
 * whole list as HTML or clear it. TagsAdapter caches nothing and asks the manager for its records
 * on every call, while the manager's list-change listener redraws the rows. onResume creates the
 * adapter once and attaches it. onConfigurationChanged re-inflates the layout, reruns initControls
 * and restores the scroll state. The manager singleton is torn down only when the activity is
 * finishing.
 */
package com.belvavo.carinternetradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavo.carinternetradio.controls.CustomTitle;
import com.belvavo.carinternetradio.storage.TagRecord;
import com.belvavo.carinternetradio.storage.TagRecordsManager;
import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.freecir.R;

import java.util.Vector;

public class TagListActivity extends BaseActivity {
	/**
	 * Used to post the list focus request so it runs after onResume returns.
	 */
	Handler		 mHandler = new Handler();
	
	ListView	mTagList = null;
	TagsAdapter	mTagsAdapter = null;
	
	/**
	 * Keeps the last dialog opened by ShowWarningDialog.
	 */
	AlertDialog warningDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content; otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tag_screen);
		initControls();
		// The result is set up front, so the caller gets RESULT_OK however the screen is closed.
		setResult(Activity.RESULT_OK);
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View v,			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Select Action");
		// Both items share the view's id and are told apart by their own listeners; orders 1 and 2
		// put Share above Remove.
		MenuItem it = menu.add(0,v.getId(),1, "Share Tagged Song");
		it.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				// info.id comes from TagsAdapter.getItemId, which is the position, so a long press
				// on the third row gives id 2 and fetches record 2.
				TagRecord record = (TagRecord)mTagList.getAdapter().getItem((int)info.id);
				shareTag(record);
				return true;
			}
		});
		it = menu.add(0,v.getId(),2, "Remove Entry");
		it.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				TagRecord record = (TagRecord)mTagList.getAdapter().getItem((int)info.id);
				TagRecordsManager.getInstance(TagListActivity.this).remove(record);
				return true;
			}
		});
	}
	private void initControls() {
		mTagList = (ListView)findViewById(R.id.stations_list);
		mTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// A plain tap only vibrates; the share and remove actions come from the long-press
				// context menu.
				Vibrator.Vibrate(TagListActivity.this);
				
			}
		});
		registerForContextMenu(mTagList);
		// The anonymous listener reads the field mTagList when it fires, so after
		// onConfigurationChanged reruns this method, it redraws the newly inflated list.
		TagRecordsManager.getInstance(this).setOnListChangedListener(new TagRecordsManager.OnListChangedListener() {
			
			@Override
			public void ListChanged() {
				// invalidateViews makes every visible row call getView again, which re-reads the
				// manager's current records.
				mTagList.invalidateViews();
			}
		});
		View tuneScreenBtn = findViewById(R.id.tune_screen_btn);
		tuneScreenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Vibrator.Vibrate(TagListActivity.this);
				TagListActivity.this.finish();				
			}
		});
		
		CustomTitle title = (CustomTitle)findViewById(R.id.title);
		// The email and clear-all buttons are wired only when the layout contains the CustomTitle
		// view.
		if(title != null) {
			title.setOnLeftImageClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Vibrator.Vibrate(TagListActivity.this);
					Vector<TagRecord> tagsList = TagRecordsManager.getInstance(TagListActivity.this).getAllRecords();
					// With no tags, a warning is shown and no intent is built.
					if (tagsList.size() < 1) { ShowWarningDialog(getString(R.string.tags_no_tags_for_send)); return; }
					StringBuilder mailBody = new StringBuilder("<html><body>");
					for (TagRecord tagRecord : tagsList) {
						// Writes "artist - song" when both are non-empty, otherwise whichever is
						// set. Artist "A&B" with an empty song gives <p>A&amp;B</p>.
						if (tagRecord.getArtist() != null && tagRecord.getArtist().length() > 0 && tagRecord.getSong() != null && tagRecord.getSong().length() > 0)	//	Write artist - song info
							mailBody.append(String.format("<p>%s - %s</p>", TextUtils.htmlEncode(tagRecord.getArtist()), TextUtils.htmlEncode(tagRecord.getSong())));
						else	//	Write only one artist or song string
							mailBody.append(String.format("<p>%s</p>", TextUtils.htmlEncode((tagRecord.getArtist() != null && tagRecord.getArtist().length() > 0) ? tagRecord.getArtist() : tagRecord.getSong())));
					}
					// The footer labels are HTML-encoded like the entries, while the link markup
					// around them is written literally.
					mailBody.append(String.format("<br><p>%s: <a href='http://radioapp.example'>http://radioapp.example</a></p>", TextUtils.htmlEncode(getString(R.string.tags_email_1))));
					mailBody.append(String.format("<p>%s <a href='http://facebook.radioapp.example'>http://facebook.radioapp.example</a></p>", TextUtils.htmlEncode(getString(R.string.tags_email_2))));
					mailBody.append("</body></html>");
					Log.d("Email body:", mailBody.toString());
					Intent send_mail_intent = new Intent(Intent.ACTION_SEND);
					send_mail_intent.setType("text/html");
					// Html.fromHtml turns the markup into styled text, so the receiving app gets
					// formatted text instead of raw tags.
					send_mail_intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailBody.toString()));	//	Build mail text
					send_mail_intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tags_send_email_subj));	//	Build subject text
					// createChooser shows the app picker every time, even if the user has a
					// default mail app.
					startActivity(Intent.createChooser(send_mail_intent, getString(R.string.tags_email_chooser_title)));
				}
			});
			title.setOnRightImageClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Vibrator.Vibrate(TagListActivity.this);
					// Every record is cleared at once, with no confirmation step.
					TagRecordsManager.getInstance(TagListActivity.this).removeAll();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(new Runnable() {
			public void run() {
				mTagList.requestFocus();
			}
		});
		// One adapter is kept for the activity's lifetime and reused across resumes and
		// configuration changes.
		if(mTagsAdapter == null) {
			mTagsAdapter = new TagsAdapter(this);
		}
		if(mTagList.getAdapter() == null) {
			mTagList.setAdapter(mTagsAdapter);
		}

		mTagList.invalidate();
		// Forces the rows to rebind, picking up records added or removed while the screen was
		// paused.
		mTagList.invalidateViews();
	}

	@Override
	protected void onDestroy() {
		// isFinishing tells a real exit apart from a destroy before recreation, so the singleton
		// survives the latter.
		if(this.isFinishing()) {
			TagRecordsManager.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The scroll state is saved before setContentView replaces the ListView, whose replacement
		// would otherwise start at the top.
		Parcelable listState = mTagList.onSaveInstanceState();
		
		super.onConfigurationChanged(newConfig);
		
		setContentView(R.layout.tag_screen);
		initControls();
		
		// The re-inflated ListView has no adapter, so the existing mTagsAdapter is attached again.
		if(mTagList.getAdapter() == null) {
			mTagList.setAdapter(mTagsAdapter);
		}
		mTagList.onRestoreInstanceState(listState);
		mTagList.invalidate();
		mTagList.invalidateViews();
	}
	
	/**
	 * A live view of the manager's record Vector: count, items and rows are fetched from
	 * getAllRecords on each call, so positions are indexes into that Vector as it is at call time.
	 */
	private class TagsAdapter implements ListAdapter	{
		private Vector<DataSetObserver>    mDataSetObserverList = new Vector<DataSetObserver>();
		Activity	mActivity;
		
		public TagsAdapter(Activity activity) {
			mActivity = activity;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return TagRecordsManager.getInstance(mActivity).getAllRecords().size();
		}

		@Override
		public TagRecord getItem(int position) {
			return TagRecordsManager.getInstance(mActivity).getAllRecords().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions and shift when a record is removed, which is why hasStableIds
			// returns false.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// New rows are inflated with the outer activity's layout inflater and no parent.
				convertView = getLayoutInflater().inflate(R.layout.tag_item_view, null);
			}
			TagRecord record = TagRecordsManager.getInstance(mActivity).getAllRecords().get(position);
			TextView artist = (TextView)convertView.findViewById(R.id.artist_text);
			artist.setText(record.getArtist());
			TextView track_text = (TextView)convertView.findViewById(R.id.track_text);
			track_text.setText(record.getSong());
			
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return (TagRecordsManager.getInstance(mActivity).getAllRecords().size() == 0);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObserverList.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// An observer that was never registered gives -1 and is ignored; otherwise it is
			// removed by its index.
			int idx = mDataSetObserverList.indexOf(observer);
			if(idx < 0 || idx >= mDataSetObserverList.size()) {
				return;
			}
			mDataSetObserverList.remove(idx);
		}
	}
	
	
	//
	//	ShowWarningDialog: shows warning dialog.
	//
	//////////////////////////////////////////////////////////////////////
	private void ShowWarningDialog(String msg)
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle( R.string.app_name );
		dlg.setMessage(msg);
		dlg.setPositiveButton( R.string.ok, null );
		warningDlg = dlg.show();
	}
	
	private void shareTag(TagRecord tagRecord)
	{
		ShareDialog.show(this, tagRecord);
	}

}
