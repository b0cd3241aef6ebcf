/*
 * Shows a chooser dialog listing every activity that accepts a plain-text ACTION_SEND, then shares
 * either a station or a tagged song through the one picked. Each static show overload builds one
 * instance that serves as both the dialog's list adapter and its click listener. The list is
 * queried and sorted by label once, in the constructor, so a row position means the same entry in
 * getView, getItem and onClick. The tagShare flag decides whether mRadioInfo or mTagRecord
 * supplies the text; the other field is null. A click on the Facebook share activity posts through
 * the SDK feed dialog, while the Twitter post activity and every other choice receive an explicit
 * ACTION_SEND intent, each with its own string template.
 */
package com.belvavo.carinternetradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.storage.TagRecord;
import com.belvavo.freecir.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class ShareDialog implements ListAdapter, DialogInterface.OnClickListener {

	/**
	 * True only when the dialog is built from a TagRecord; onClick then reads mTagRecord and
	 * otherwise mRadioInfo, whichever of the two was left null.
	 */
	private 		boolean 		tagShare=false;

	private final 	Context 		mContext;
	/**
	 * Sorted once and never changed afterwards, so the position passed to getView and the which
	 * index passed to onClick point to the same activity.
	 */
	private final 	List<ResolveInfo> mResolveInfo;
	private final 	PackageManager 	mPackageManager;
	private final 	RadioInfo 		mRadioInfo;
	private final 	TagRecord		mTagRecord;
	private final 	Facebook 		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Created on the thread that builds the dialog; the error callbacks post their alerts through
	 * it so the alerts are shown on that thread.
	 */
	private final 	Handler 		mHandler = new Handler();
	/**
	 * Holds the observers that the dialog's list registers; because mResolveInfo is fixed after
	 * construction, there is no data change to report to them.
	 */
	private final 	Vector<DataSetObserver>    mObservers = new Vector<DataSetObserver>();

	private ShareDialog(Context context, RadioInfo info) {
		tagShare = false;
		mTagRecord = null;
		mContext = context;
		mRadioInfo = info;
		mPackageManager = context.getPackageManager();
		// The query intent carries the same type and category as the intents sent later, and
		// MATCH_DEFAULT_ONLY keeps only the activities that accept CATEGORY_DEFAULT.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		mResolveInfo = mPackageManager.queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY);
		// String.compareTo is case-sensitive, so the labels "Mail" and "gmail" sort as "Mail"
		// first, because 'M' (77) is less than 'g' (103).
		Collections.sort(mResolveInfo, new Comparator<ResolveInfo>() {

			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				String lhsStr = lhs.loadLabel(mPackageManager).toString();
				String rhsStr = rhs.loadLabel(mPackageManager).toString();
				return lhsStr.compareTo(rhsStr);
			}
			
		});
	}

	/**
	 * Same query and sort as the RadioInfo constructor, but it sets tagShare and keeps the
	 * TagRecord instead.
	 */
	private ShareDialog(Context context, TagRecord info) {
		tagShare = true;
		mRadioInfo = null;
		mContext = context;
		mTagRecord = info;
		mPackageManager = context.getPackageManager();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		mResolveInfo = mPackageManager.queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY);
		Collections.sort(mResolveInfo, new Comparator<ResolveInfo>() {

			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				String lhsStr = lhs.loadLabel(mPackageManager).toString();
				String rhsStr = rhs.loadLabel(mPackageManager).toString();
				return lhsStr.compareTo(rhsStr);
			}
			
		});
	}

	public static void show(Context context, RadioInfo info) {
		ShareDialog adapter = new ShareDialog(context, info);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The same object is passed as adapter and as listener, so onClick's which is an index
		// into this instance's mResolveInfo.
		builder.setAdapter(adapter, adapter);
		builder.setCancelable(true);
		builder.setTitle(R.string.share_chooser_title);
		builder.show();
	}

	public static void show(Context context, TagRecord info) {
		ShareDialog adapter = new ShareDialog(context, info);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setAdapter(adapter, adapter);
		builder.setCancelable(true);
		builder.setTitle(R.string.share_chooser_title);
		builder.show();
	}

	@Override
	public boolean hasStableIds() {
		return true;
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
		return mResolveInfo.size();
	}
	
	@Override
	public boolean isEmpty() {
		return (mResolveInfo.size() == 0);
	}

	@Override
	public Object getItem(int position) {
		return mResolveInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; this is stable here because the list never changes while
		// the dialog is open.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound; only a new row is inflated, with no parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.share_item, null);
		}
		ResolveInfo info = mResolveInfo.get(position);
		ImageView image = (ImageView)convertView.findViewById(R.id.ShareItemIcon);
		image.setImageDrawable(info.loadIcon(mPackageManager));
		TextView text = (TextView)convertView.findViewById(R.id.ShareItemName);
		text.setText(info.loadLabel(mPackageManager));
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row's position in the sorted list.
		final ResolveInfo info = mResolveInfo.get(which);
		// The Facebook activity is matched case-insensitively by class name and is not launched;
		// the text goes into the "message" parameter of the SDK's feed dialog.
		if (info.activityInfo.name.equalsIgnoreCase("com.facebook.katana.ShareLinkActivity")) {
			final Bundle params = new Bundle();
			String facebook_share_text = "";
			if (!tagShare) {
				// Station shares fill this template with the station name and a direct-tune id
				// derived from the guide id; tag shares pass song first, then artist.
				facebook_share_text = String.format(mContext.getString(R.string.template_for_sharing_fb), mRadioInfo.getAudioStream().getStationName(), DirectStationInputActivity.directTuneIDfromGuideIDNoDashes(mContext, mRadioInfo.getGuideId()));
			} else if (tagShare) {
				facebook_share_text = String.format(mContext.getString(R.string.template_for_sharing_fb_tag), mTagRecord.getSong(), mTagRecord.getArtist());
			}
			params.putString("message", facebook_share_text);
			mFacebook.dialog(mContext, "feed", params, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {}

				@Override
				public void onFacebookError(final FacebookError e) {
					// The alert is built in the callback but shown via mHandler.post, on the
					// handler's thread.
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(true);
					builder.setMessage(e.getMessage());
					builder.setNeutralButton(android.R.string.ok, null);
					mHandler.post(new Runnable() {
						public void run() {
							builder.show();
						}
					});

					}
					
				

				@Override
				public void onError(DialogError e) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(true);
					builder.setMessage(e.getMessage());
					builder.setNeutralButton(android.R.string.ok, null);
					mHandler.post(new Runnable() {
						public void run() {
							builder.show();
						}
					});
				}

				@Override
				public void onCancel() {}
			});
		} else if (info.activityInfo.name.equals("com.twitter.android.PostActivity")) {
			final Intent send = new Intent(Intent.ACTION_SEND);
			// Setting the explicit component delivers the intent only to the activity tapped, with
			// no second chooser.
			send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			send.setType("text/plain");
			String twitter_share_text = "";
			if (!tagShare) {
				twitter_share_text = String.format(mContext.getString(R.string.template_for_sharing_twitter), mRadioInfo.getAudioStream().getStationName(), DirectStationInputActivity.directTuneIDfromGuideIDNoDashes(mContext, mRadioInfo.getGuideId()));
			} else if (tagShare) {
				twitter_share_text = String.format(mContext.getString(R.string.template_for_sharing_twitter_tag), mTagRecord.getSong(), mTagRecord.getArtist());
			}
			send.putExtra(Intent.EXTRA_TEXT, twitter_share_text);
			send.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_subj));
			mContext.startActivity(send);
		}
		else {
			final Intent send = new Intent(Intent.ACTION_SEND);
			send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
			send.setType("text/plain");
			String general_share_text = "";
			if (!tagShare) {
				// For station shares, the general template receives only the station name, without
				// the direct-tune id used by the two branches above.
				general_share_text = String.format(mContext.getString(R.string.template_for_sharing), mRadioInfo.getAudioStream().getStationName());
			} else if (tagShare) {
				general_share_text = String.format(mContext.getString(R.string.template_for_sharing_tag), mTagRecord.getSong(), mTagRecord.getArtist());
			}
			send.putExtra(Intent.EXTRA_TEXT, general_share_text);
			send.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_subj));
			mContext.startActivity(send);
		}
		return;
	}

}
