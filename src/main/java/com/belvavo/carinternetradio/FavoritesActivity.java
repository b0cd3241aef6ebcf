/*
 * Shows the saved favorite stations, lets the user tune one, add the currently playing station,
 * delete favorites and reorder them by dragging. A chosen station is returned with setResult on
 * the launch intent and, when the activity was started with a WIDGET_KEY extra, is also broadcast
 * to the widget action. A drag begins when a touch goes down on an item's number button, which
 * sets mDragItem and starts the drag layer. From then on dispatchTouchEvent keeps every event away
 * from the views and swaps records in StationRecordsManager as the finger crosses row boundaries.
 * ScrollAndDrag repeats swaps every 500 ms while the finger stays above or below the list. The
 * adapter reads StationRecordsManager's favorite list on every call, so the list is refreshed by
 * invalidateViews.
 */
package com.belvavo.carinternetradio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvavo.carinternetradio.browse.bean.info.PartnerRadioInfo;
import com.belvavo.carinternetradio.browse.bean.info.RadioInfo;
import com.belvavo.carinternetradio.browse.partner.PartnerStationRecord;
import com.belvavo.carinternetradio.constant.Commands;
import com.belvavo.carinternetradio.constant.ObjectType;
import com.belvavo.carinternetradio.controls.CustomTitle;
import com.belvavo.carinternetradio.controls.FavoritesDragLayer;
import com.belvavo.carinternetradio.storage.StationRecord;
import com.belvavo.carinternetradio.storage.StationRecordsManager;
import com.belvavo.carinternetradio.storage.StationRecordsManager.OnListChangedListener;
import com.belvavo.carinternetradio.util.Vibrator;
import com.belvavo.freecir.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

public class FavoritesActivity extends BaseActivity {

	private FavoritesDragLayer mDragLayer;
	private ListView mFavoritesList;
	private View mListContainer;
	
	private  final int MENU_ITEM_PLAY = 1;
	private final int MENU_ITEM_DELETE = 2;
	
	/**
	 * Index of the favorite being dragged, or -1 when no drag is active; any value of 0 or more
	 * switches dispatchTouchEvent into drag mode and hides that row in getView.
	 */
	private int mDragItem = -1;
	/**
	 * Last touch coordinates, stored by dispatchTouchEvent before the event reaches any view, so
	 * the button's touch listener reads the current event's position.
	 */
	private int mMotionX;
	private int mMotionY;
	/**
	 * Y position of the dragged row's current slot; each swap moves it by one row plus divider, so
	 * the next swap threshold is measured from the new slot.
	 */
	private int mDragStart;
	/**
	 * Half the drag layer's child height, so the floating label is centred on the finger.
	 */
	private int mDragOffset;
	/**
	 * Number of rows that fit in the list container, recomputed on each drag move; ScrollAndDrag
	 * uses it to keep the dragged row at the bottom when scrolling down.
	 */
	private int mVisibleCount;
	
	FavoritesAdapter mFavoritesAdapter = null;
	Handler mHandler = new Handler();
	
	private RadioInfo mCurrentRadioInfo = null;
	private CustomTitle mTitle = null;
	
	/**
	 * The active auto-scroll runnable. Replacing it or setting it to null stops a pending one,
	 * because run only acts while it is still the current instance.
	 */
	private ScrollAndDrag mScrollAndDrag = null;
	
	/**
	 * Record last tapped or long-pressed; the context menu callbacks act on it.
	 */
	private StationRecord mCurrentSelectedRecord = null;
	
	/**
	 * True when the launch intent carries WIDGET_KEY; selections are then also sent as a widget
	 * broadcast.
	 */
	private boolean sentResultOverBroadcast = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_screen);
        
        // May be null when nothing is playing; the add-to-favorites button is then hidden.
        mCurrentRadioInfo = (RadioInfo)getIntent().getSerializableExtra("CURRENTLY_PLAYING_RADIO");
        
        initControlsAndListeners();
        
        // Registered for the whole activity lifetime and unregistered in onDestroy.
        registerReceiver(mServiceMsgsReceiver, new IntentFilter("com.belvavo.carinternetradio.radioservice.BROADCAST"));  
    	
    	// Default result, so leaving without choosing a station reports RESULT_CANCELED.
    	setResult(RESULT_CANCELED);
    	
    	 sentResultOverBroadcast = (getIntent().getStringExtra("WIDGET_KEY") !=  null );
    	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Saves the scroll position before the layout is inflated again, because the new ListView
		// starts at the top.
		Parcelable savedListState = mFavoritesList.onSaveInstanceState();
		
        super.onConfigurationChanged(newConfig);
        
        // Inflating the layout again creates new views, so listeners, the context menu
        // registration and the adapter must all be attached again.
        setContentView(R.layout.favorites_screen);
               
        initControlsAndListeners();
       
        // Reuses the same adapter object, so the new list shows the same data without creating a
        // new adapter.
        if (mFavoritesList.getAdapter() == null)
        	mFavoritesList.setAdapter(mFavoritesAdapter);
        
        mFavoritesList.onRestoreInstanceState(savedListState);
        mFavoritesList.invalidate();
        
    }
	
	private void initControlsAndListeners()
	{
		mListContainer = findViewById(R.id.favorites_list_container);
		
		mDragLayer = (FavoritesDragLayer)findViewById(R.id.favorites_drag_layer);
		mFavoritesList = (ListView)findViewById(R.id.favorites_list);
		
		// Registration lets the long-click handler open the menu with openContextMenu.
		registerForContextMenu(mFavoritesList);
		
		mFavoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,  int position, long arg3) {
				
				// getItem reads straight from the manager's list, so the record reflects the
				// current order.
				mCurrentSelectedRecord = mFavoritesAdapter.getItem(position); 
    			
				if (mCurrentSelectedRecord != null && !mCurrentSelectedRecord.isEmptySpot())
				{
					Vibrator.Vibrate(FavoritesActivity.this);
					
					// Plain stations return their guide id, partner records return a
					// PartnerRadioInfo, and link-URL records return their URL.
					if(!mCurrentSelectedRecord.isLinkUrl() && !(mCurrentSelectedRecord instanceof PartnerStationRecord))
					{
					// putExtra changes the activity's own launch intent, so the returned result
					// also carries the launch extras.
					setResult(RESULT_OK, getIntent().putExtra("SELECTED_STATION_RADIOTIMEGUID_ID", mCurrentSelectedRecord.getRadiotimeGuidId()));
					}
					else
					if (mCurrentSelectedRecord instanceof PartnerStationRecord)
					{
						 setResult(RESULT_OK, getIntent().putExtra("TUNED_TO_PARTNER",(Serializable)new PartnerRadioInfo("", (PartnerStationRecord)mCurrentSelectedRecord)));
					}
					else
						 setResult(RESULT_OK, getIntent().putExtra("ENTERED_RADIO_URL", mCurrentSelectedRecord.getUrl()));
					
					if (sentResultOverBroadcast)
		        	{
		        		  // The broadcast copies every extra of the launch intent, including the
		        		  // selection just added, plus the ACTION marker.
		        		  Intent result_intent = new Intent("com.belvavo.carinternetradio.widget.actions");
		        		  result_intent.putExtras(getIntent());
		        		  result_intent.putExtra("ACTION", "ACTION_STATION_SELECTED_RESULT");
		        		  sendBroadcast(result_intent);
		        	}
		    				
					FavoritesActivity.this.finish();
				}  
			}
		});
		
		mFavoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				mCurrentSelectedRecord = mFavoritesAdapter.getItem(position); 
    			
				if (mCurrentSelectedRecord != null && !mCurrentSelectedRecord.isEmptySpot())
				{
					Vibrator.Vibrate(FavoritesActivity.this, 100);
    				// openContextMenu calls onCreateContextMenu, which reads the
    				// mCurrentSelectedRecord set just above.
    				openContextMenu(mFavoritesList);
				} 
    			
    			// Returns true even for empty spots, so the long press is consumed.
    			return true;
			}
        });
		
		findViewById(R.id.tune_screen_btn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Vibrator.Vibrate(FavoritesActivity.this);
				
				// RESULT_OK without extras tells the caller to go to the tune screen without a
				// chosen station.
				setResult(RESULT_OK);
				
				finish();
			}
		});
		
		mTitle = (CustomTitle)findViewById(R.id.title);
		mTitle.setOnRightImageClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (mCurrentRadioInfo != null)
				{
					Vibrator.Vibrate(FavoritesActivity.this);
					
					// Stations found in the guide are stored by guide id with name, bitrate and a
					// frequency text; URL streams are stored by URL only.
					if (!mCurrentRadioInfo.isUrl())
					{
						String freq = null;
						
						// The frequency text is the stream name, falling back to its subtext, for
						// a STATION; the topic description for a TOPIC; and null for any other
						// type.
						if (mCurrentRadioInfo.getInfoType() == ObjectType.STATION)
						{
							freq = mCurrentRadioInfo.getAudioStream().getName();
							if (freq == null)
								freq = mCurrentRadioInfo.getAudioStream().getSubText();
						}
						else if (mCurrentRadioInfo.getInfoType() == ObjectType.TOPIC)
							freq = mCurrentRadioInfo.getTopicInfo().getDescription();
							
						String station = mCurrentRadioInfo.getAudioStream().getStationName();
						
						try {
							// Any exception from the manager is shown to the user as a dialog
							// holding its message.
							StationRecordsManager.getInstance().addFavoriteToFreeSlot(mCurrentRadioInfo.getGuideId(), station, mCurrentRadioInfo.getAudioStream().getBitrate(), freq, Calendar.getInstance().getTimeInMillis());
						} catch (Exception e) {
							e.printStackTrace();
							AlertDialog.Builder builder = new AlertDialog.Builder(FavoritesActivity.this);
							builder.setIcon(R.drawable.icon);
							builder.setTitle(R.string.app_name);
							builder.setMessage(e.getMessage());
							builder.setNeutralButton(R.string.ok, null);
							builder.show();
						}
					}
					else
					{
						
						try {
							StationRecordsManager.getInstance().addFavoriteToFreeSlot(mCurrentRadioInfo.getUrl(), Calendar.getInstance().getTimeInMillis());
						} catch (Exception e) {
							e.printStackTrace();
							AlertDialog.Builder builder = new AlertDialog.Builder(FavoritesActivity.this);
							builder.setIcon(R.drawable.icon);
							builder.setTitle(R.string.app_name);
							builder.setMessage(e.getMessage());
							builder.setNeutralButton(R.string.ok, null);
							builder.show();
						}
					}
					// Checks again so the button hides once the playing station has been stored as
					// a favorite.
					refreshAddToFavoriteBtnState();
				}
			}
		});
		
		refreshAddToFavoriteBtnState();
		
		
		 
	       findViewById(R.id.recent_stations_lbl).setOnClickListener(new View.OnClickListener() 
	       {
				@Override
				public void onClick(View v) 
				{
					Vibrator.Vibrate(FavoritesActivity.this);
					
					// The result is handled in onActivityResult.
					startActivityForResult(new Intent(FavoritesActivity.this, RecentStationsActivity.class), Commands.RECENT_STATIONS);
				} 
			});
		
		
		
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	// With no record or an empty spot, only the superclass's items are added.
    	if (mCurrentSelectedRecord != null && !mCurrentSelectedRecord.isEmptySpot())
    	{
    		menu.setHeaderTitle(mCurrentSelectedRecord.getStationName());
    		
		    menu.add(0, MENU_ITEM_PLAY, 0, R.string.play_favorite);
		    menu.add(0, MENU_ITEM_DELETE, 0, R.string.remove_favorite);
    	}
    	else
    		super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) 
	{
    	if (mCurrentSelectedRecord != null && !mCurrentSelectedRecord.isEmptySpot())
    	{
    	      if (item.getItemId() == MENU_ITEM_PLAY)
    	      {
    	    	  
    	    	  // Link URLs are checked first here, then partner records, then plain stations by
    	    	  // guide id.
    	    	  if(mCurrentSelectedRecord.isLinkUrl())
    	    	  {
    	    		setResult(RESULT_OK, getIntent().putExtra("ENTERED_RADIO_URL", mCurrentSelectedRecord.getUrl()));
    	    	  }
    	    	  else if (mCurrentSelectedRecord instanceof PartnerStationRecord)
    	    		setResult(RESULT_OK, getIntent().putExtra("TUNED_TO_PARTNER",(Serializable)new PartnerRadioInfo("", (PartnerStationRecord)mCurrentSelectedRecord)));
    	    	  else
    	    	  {
    	    		setResult(RESULT_OK, getIntent().putExtra("SELECTED_STATION_RADIOTIMEGUID_ID", mCurrentSelectedRecord.getRadiotimeGuidId()));
    	    	  }
    	    		
    	    		if (sentResultOverBroadcast)
   		        	{
    		        		  Intent result_intent = new Intent("com.belvavo.carinternetradio.widget.actions");
    		        		  result_intent.putExtras(getIntent());
    		        		  result_intent.putExtra("ACTION", "ACTION_STATION_SELECTED_RESULT");
    		        		  sendBroadcast(result_intent);
   		        	}
    		    				
    	    		FavoritesActivity.this.finish();
    	      } 
    	    	else if (item.getItemId() == MENU_ITEM_DELETE)
    	    	{
    	    		// The button state is refreshed because the removed record may be the playing
    	    		// station.
    	    		StationRecordsManager.getInstance().remove(mCurrentSelectedRecord);
    	    		
    	    		refreshAddToFavoriteBtnState();
    	    	}
    		
    	}
        // Reports every item as handled, including unknown ids.
        return true;
    }
	
	/**
	 * The title's right image is the add-to-favorites button: shown only when something is playing
	 * and it is not already a non-empty favorite.
	 */
	private void refreshAddToFavoriteBtnState()
	{
		// The button starts visible and is hidden when a non-empty favorite matches the playing
		// station by guide id or by URL.
		mTitle.setImageVisibleState(CustomTitle.ITEM_RIGHT, true);
		
		if (mCurrentRadioInfo != null )
		{
			StationRecord record = null;
			
			if(!mCurrentRadioInfo.isUrl())
			{
				record = StationRecordsManager.getInstance().getFavoriteRecordByRadiotimeGuidId(mCurrentRadioInfo.getGuideId());
				if (record != null && !record.isEmptySpot())
					mTitle.setImageVisibleState(CustomTitle.ITEM_RIGHT, false);	
			}
			else
			{
				record = StationRecordsManager.getInstance().getFavoriteRecordByURL(mCurrentRadioInfo.getUrl());
				if (record != null && !record.isEmptySpot())
					mTitle.setImageVisibleState(CustomTitle.ITEM_RIGHT, false);
			}
		}
		else
		{
			mTitle.setImageVisibleState(CustomTitle.ITEM_RIGHT, false);
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		 // Posting puts the focus request on the message queue, so it runs after onResume has
		 // returned.
		 mHandler.post(new Runnable()
		 {
		             public void run() 
		             {
		            	 mFavoritesList.requestFocus();
		             }
		 });
		 
		 // The adapter is created once and kept across configuration changes.
		 if (mFavoritesAdapter == null)
        	mFavoritesAdapter = new FavoritesAdapter();
        
       if (mFavoritesList.getAdapter() == null)
        	mFavoritesList.setAdapter(mFavoritesAdapter);

		mFavoritesList.invalidate();
		
		
	}

	BroadcastReceiver mServiceMsgsReceiver = new BroadcastReceiver()
    {	
		@Override
		public void onReceive(Context context, Intent intent) 
		{	
			String key = intent.getStringExtra("key");
			String message = intent.getStringExtra("message");
			
			// Only a radio STATIONS_LIST_CHANGED message is handled; all other broadcasts are
			// ignored.
			if ("radio".equalsIgnoreCase(key) && "STATIONS_LIST_CHANGED".equalsIgnoreCase(message))
			{
				// additional_info must hold an integer; parseInt throws on a missing or
				// non-numeric value.
				int listType = Integer.parseInt(intent.getStringExtra("additional_info"));
				
				// Redraws only for changes to all lists or to favorites; invalidateViews makes
				// getView read the manager's list again.
				if (listType == OnListChangedListener.LIST_TYPE_ALL || listType == OnListChangedListener.LIST_TYPE_FAVORITE)
				{
					mFavoritesList.invalidateViews();
				}
				
			}
			
		}
    };
    
    @Override
    protected void onDestroy() 
    {
    	 unregisterReceiver(mServiceMsgsReceiver);
    	 
 		super.onDestroy();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The selection made in RecentStationsActivity is forwarded as this activity's own result.
		if (requestCode == Commands.RECENT_STATIONS && resultCode==RESULT_OK)
		{
			// When the recent stations screen returns no data, RESULT_OK is still sent, but
			// without extras.
			if (data !=null )
			{
				// Merges the recent screen's extras into the launch intent so they come back as
				// this activity's result.
				setResult(RESULT_OK, getIntent().putExtras(data));
				
				if (sentResultOverBroadcast)
	        	{
	        		  Intent result_intent = new Intent("com.belvavo.carinternetradio.widget.actions");
	        		  result_intent.putExtras(getIntent());
	        		  result_intent.putExtra("ACTION", "ACTION_STATION_SELECTED_RESULT");
	        		  sendBroadcast(result_intent);
	        	}
	    		
			}
			else
			{
				setResult(RESULT_OK);
			}
			
			finish();
		}
	}
    
    private class FavoritesAdapter implements ListAdapter
	{
		/**
		 * Observers are kept here; list refreshes in this activity go through invalidateViews.
		 */
		private Vector<DataSetObserver> mDataSetObserverList = new Vector<DataSetObserver>();
		
		@Override
		public boolean areAllItemsEnabled() 
		{
			return true;
		}

		@Override
		public boolean isEnabled(int position) 
		{
			return true;
		}

		@Override
		public int getCount() 
		{
			return StationRecordsManager.getInstance().getFavoriteRecords().size();
		}

		@Override
		public StationRecord getItem(int position) 
		{
			// Position indexes the manager's favorite list directly.
			return StationRecordsManager.getInstance().getFavoriteRecords().get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Ids are positions and change when items are reordered, which matches hasStableIds
			// returning false.
			return position;
		}

		@Override
		public int getItemViewType(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) 
		{
			// Recycles the given view and inflates a new one only when none is supplied.
			if (view == null)
			{
				LayoutInflater li = LayoutInflater.from(FavoritesActivity.this);
				view = li.inflate(R.layout.favorites_item, null);
			}
			
			// The dragged row is left as an invisible gap while the drag layer draws its floating
			// label.
			view.setVisibility(mDragItem == position ? View.INVISIBLE : View.VISIBLE);
			
			final StationRecord station = StationRecordsManager.getInstance().getFavoriteRecords().get(position);
			
			TextView text_view = (TextView)view.findViewById(R.id.favorite_item_text);
			text_view.setText(station.getStationName());
			
			Button button = (Button)view.findViewById(R.id.favorite_item_number);
			
			button.setVisibility(View.VISIBLE);
			
			// Only favorites with an id of at most 5 show their number, for example id 3 shows "3"
			// and id 7 shows an empty button.
			if (station.getFavoritesID() <= 5)
				button.setText(String.valueOf(station.getFavoritesID()));
			else
				button.setText("");
			
			View.OnTouchListener button_touch = new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Rect container_rect = new Rect();
						
						// Subtracts the container's top-left corner from the stored touch point,
						// so pointToPosition receives a point with the container's origin as the
						// list origin.
						mListContainer.getGlobalVisibleRect(container_rect);
						
						int x = mMotionX - container_rect.left;
						int y = mMotionY - container_rect.top;
						
						int pos = mFavoritesList.pointToPosition(x, y);
						// pointToPosition returns a negative value when the point is on no row,
						// and the upper bound guards against a shorter list.
						if (pos >= 0 && pos < StationRecordsManager.getInstance().getFavoriteRecords().size())
						{
							mDragItem = pos;
							mDragStart = mMotionY;
							// With a child height of 80 the offset is 40, so the label is drawn 40
							// px above the finger.
							mDragOffset = mDragLayer.getChildHeight() / 2;
							
							mDragLayer.startDrag(StationRecordsManager.getInstance().getFavoriteRecords().get(pos).getStationName(), y - mDragOffset);
							
							mFavoritesList.invalidateViews();
						}
					}
					
					// Returns false so the button keeps its normal handling; later events take the
					// drag path in dispatchTouchEvent because mDragItem is now set.
					return false;
				}
			};
			
			button.setOnTouchListener(button_touch);
			
			return view;
		}

		@Override
		public int getViewTypeCount() 
		{
			return 1;
		}

		@Override
		public boolean hasStableIds() 
		{
			return false;
		}

		@Override
		public boolean isEmpty() 
		{
			return StationRecordsManager.getInstance().getFavoriteRecords().size() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) 
		{
			mDataSetObserverList.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) 
		{
			// Removes by index, so an observer that is not registered is ignored.
			int index = mDataSetObserverList.indexOf(observer);
			if (index >= 0 && index < mDataSetObserverList.size())
				mDataSetObserverList.remove(index);
		}
		
	}
    
    private class ScrollAndDrag implements Runnable
	{
		/**
		 * Only the sign is used: negative moves the dragged record up, zero or positive moves it
		 * down.
		 */
		private final int mDistance;
		
		ScrollAndDrag(int distance)
		{
			mDistance = distance;
		}
		
		public void run()
		{
			// A runnable that has been replaced or cleared does nothing, so a stale delayed post
			// cannot swap records.
			if (mScrollAndDrag == this)
			{
				if (mDistance < 0)
				{
					
					if (mDragItem > 0) // Drag Up
					{
						  StationRecord dragRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem);
						  StationRecord toReplaceRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem - 1);
						  
						  if (dragRecord != null && toReplaceRecord != null)
						  {
							  mDragItem--;
							  StationRecordsManager.getInstance().reorderFavorites(dragRecord, toReplaceRecord);
						  }
					}
					
					// Reschedules itself while rows remain above; at the top it clears itself to
					// stop.
					if (mDragItem > 0)
						start();
					else
						mScrollAndDrag = null;
					
					// Scrolls so the dragged row is the first visible row.
					mFavoritesList.setSelection(mDragItem);
				}
				else // Drag Down
				{
					if (mDragItem < StationRecordsManager.getInstance().getFavoriteRecords().size()-1)
					{
						  StationRecord dragRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem);
						  StationRecord toReplaceRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem + 1);
						  
						  if (dragRecord != null && toReplaceRecord != null)
						  {
							  mDragItem++;
							  StationRecordsManager.getInstance().reorderFavorites(dragRecord, toReplaceRecord);
						  }
					}
					
					if (mDragItem < StationRecordsManager.getInstance().getFavoriteRecords().size()-1)
						start();
					else
						mScrollAndDrag = null;
					
					// Keeps the dragged row at the bottom of the view, for example mDragItem 12
					// with 5 visible rows selects 8, showing rows 8 to 12.
					mFavoritesList.setSelection(mDragItem - mVisibleCount + 1);
				}
				
				mFavoritesList.requestLayout();
				
				// invalidateViews is posted so it runs after the requested layout pass.
				mHandler.post(new Runnable() 
				{
					public void run() 
					{
						mFavoritesList.invalidateViews();
					}
				});
			}
		}

		void start()
		{
			// One row step every 500 ms while the finger stays outside the list.
			mHandler.postDelayed(this, 500);
		}
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
    	boolean ret_val = true;
    	
    	// Stored for every event, before the drag check, so a drag can start from the coordinates
    	// of this same touch.
    	mMotionX = (int)ev.getX();
		mMotionY = (int)ev.getY();
		
		// While dragging, no event reaches super, so the list neither scrolls nor fires clicks.
		if (mDragItem >= 0)
		{
			switch (ev.getAction()) 
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:	
						// Ending the drag clears the auto-scroll and the index and then redraws,
						// making the hidden row visible again.
						mDragLayer.stopDrag();
						
						mScrollAndDrag = null;
						
						mDragItem = -1;
						
						mFavoritesList.invalidateViews();
						break;

				case MotionEvent.ACTION_MOVE:
					
						Rect container_rect = new Rect();
					
						mListContainer.getGlobalVisibleRect(container_rect);
						
						int height = mDragLayer.getChildHeight();
						int divider_height = mFavoritesList.getDividerHeight();
	
						boolean inv = false;
						
						// Ceiling division of container height by row pitch; with height 400, rows
						// of 80 and a 2 px divider, (400+82-1)/82 gives 5.
						mVisibleCount = (container_rect.height() + height + divider_height - 1) / (height + divider_height);
						
						if (mMotionY < container_rect.top)
						{
							// Auto-scroll up starts only if rows are hidden above and no scroll is
							// already running.
							if (mFavoritesList.getFirstVisiblePosition() > 0 && mScrollAndDrag == null)
							{
								mScrollAndDrag = new ScrollAndDrag(-(height + divider_height) );
								mScrollAndDrag.start();
							}
							
							// Pins the slot position half a row inside the top edge, so swaps
							// resume from there when the finger comes back into the list.
							mDragStart = container_rect.top + height / 2;
						}
						else if (mMotionY > container_rect.bottom)
						{
							// Auto-scroll down starts only if rows are hidden below and no scroll
							// is already running.
							if (mFavoritesList.getLastVisiblePosition() < (StationRecordsManager.getInstance().getFavoriteRecords().size() - 1) && mScrollAndDrag == null)
							{
								mScrollAndDrag = new ScrollAndDrag(height + divider_height);
								mScrollAndDrag.start();
							}
							
							mDragStart = container_rect.bottom - height / 2; 
						}
						else
						{
							int y = mMotionY - container_rect.top;
							
							// Clearing the field stops any pending auto-scroll once the finger is
							// back inside the list.
							mScrollAndDrag = null;
							
							mDragLayer.setDragPos(y - mDragOffset);
							
							if (mDragStart > mMotionY) // This means that movement is up
							{
								// Swaps once for each time the finger passes half a row plus the
								// divider beyond the slot. With rows of 80 and a 2 px divider the
								// threshold is 42, so a finger 100 px above causes one swap and
								// leaves 18 px.
								while (mDragStart - mMotionY > height / 2 + divider_height)
								{
									if (mDragItem > 0)  
									{
										  StationRecord dragRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem);
										  StationRecord toReplaceRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem - 1);
										  
										  if (dragRecord != null && toReplaceRecord != null)
										  {
											  mDragItem--;
											  StationRecordsManager.getInstance().reorderFavorites(dragRecord, toReplaceRecord);
										  }
									}
									else
										break;
									
									// Moving the slot by one row pitch lets a fast move across
									// several rows cause several swaps in one event.
									mDragStart -= (height + divider_height);
									
									inv = true;
								}
							}
							else  // This means that movement is down
							{
								// Same threshold as the upward case; swaps stop at the last
								// favorite.
								while (mMotionY - mDragStart > height / 2 + divider_height)
								{
									if (mDragItem < StationRecordsManager.getInstance().getFavoriteRecords().size()-1)  
									{
										  StationRecord dragRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem);
										  StationRecord toReplaceRecord = StationRecordsManager.getInstance().getFavoriteRecords().get(mDragItem + 1);
										  
										  if (dragRecord != null && toReplaceRecord != null)
										  {
											  mDragItem++;
											  StationRecordsManager.getInstance().reorderFavorites(dragRecord, toReplaceRecord);
										  }
									}
									else
										break;
									
									mDragStart += (height + divider_height);
									
									inv = true;
								}
							}
						}
	
						// Redraws only when at least one swap happened during this move.
						if (inv)
							mFavoritesList.invalidateViews();
						
					break;
			}
		}
		else
			ret_val = super.dispatchTouchEvent(ev);
    	
    	
        return ret_val;
    }
    
    
}
