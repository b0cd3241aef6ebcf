/*
 * Provides a frequency-bar widget that turns horizontal swipes into station-change callbacks and
 * places a marker along the bar according to its label. Construction inflates the bar layout,
 * finds the marker and attaches a touch handler to the bar. That handler tracks one swipe per
 * press through initialX and isStationChanged. On each layout pass, the first two-digit number in
 * the label is read as a percentage of the control width and the marker is moved there, so
 * changing the label through setTextData also moves the marker.
 */
package com.belvavo.carinternetradio.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvavo.carinternetradio.Res;
import com.belvavo.freecir.R;

public class FrequencyControl extends LinearLayout {
	/**
	 * Receives at most one callback per touch gesture, with the direction constant chosen from the
	 * sign of the horizontal drag.
	 */
	public interface OnStationChangedListener
	{
		static int DIRECTION_LEFT = 1;
		static int DIRECTION_RIGHT = 2;
		
		void StationChanged(int direction);
	}
	
	//Statics
	private final int SWIPE_KOEF = 7; // 7 means that swipe distance should be barWidth/7;

	
	//Members
	OnStationChangedListener mOnStationChangedListener = null;
	/**
	 * X position of the last ACTION_DOWN, the reference point for measuring swipe distance.
	 */
	private float initialX = 0f;
	/**
	 * Set once a swipe has fired the listener; it blocks further callbacks and the click on
	 * release until the next ACTION_DOWN.
	 */
	private boolean isStationChanged = false;
	ImageView station_marker = null;

	public FrequencyControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);		
		
		//dynamically change FM9-99 label or hide it if missing.
		TypedArray a = context.obtainStyledAttributes(attrs, Res.styleable.FrequencyControl);
		String attributeText = a.getString(Res.styleable.FrequencyControl_Text);
		boolean attributeIsVisible = a.getBoolean(Res.styleable.FrequencyControl_ShowText, false);
		TextView tv = (TextView)findViewById(R.id.frequency_text);
		
		// The label is shown when ShowText is true or a Text value exists; otherwise it is set to
		// GONE, so it takes no space in the layout.
		if (attributeIsVisible || attributeText != null) {
			tv.setText(attributeText);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}

		// The TypedArray is recycled once both attributes have been read.
		a.recycle();
	}
	/**
	 * This constructor reads no attributes, so the label keeps whatever text and visibility the
	 * inflated layout gives it.
	 */
	public FrequencyControl(Context context) {
		super(context);
		init(context);
	}
	
	public void setOnStationChangedListener(OnStationChangedListener mOnStationChangedListener)
	{
		this.mOnStationChangedListener = mOnStationChangedListener;
	}
	public void clearOnStationChangedListener()
	{
		this.mOnStationChangedListener = null;
	}
	
	private void init(Context context) {
	      
        LayoutInflater inf = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and then added with fill-width, wrap-height params, so the bar
        // spans the control's width.
        View view = inf.inflate(R.layout.frequency_control, null);
        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                                                      LayoutParams.FILL_PARENT, 
                                                      LayoutParams.WRAP_CONTENT);
        
        this.addView(view, viewLayoutParams);
        
        // Looked up after addView, because findViewById searches only attached children.
        station_marker = (ImageView)findViewById(R.id.station_marker);
        
        View freq_bar_view = findViewById(R.id.freq_bar);
        freq_bar_view.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						isStationChanged = false;
						initialX = event.getX();						
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						if(!isStationChanged)
						{
							// No swipe fired during this press, so the release counts as a click
							// on the whole control; performClick here resolves to
							// FrequencyControl, not to the bar.
							performClick();
						}
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						if(!isStationChanged)
						{
							// The threshold is the bar width divided by SWIPE_KOEF; for a 700 px
							// bar, a drag of 101 px fires and a drag of exactly 100 px does not.
							int xDiff = (int)(event.getX()- initialX);
                                                        if (xDiff > (v.getWidth()/SWIPE_KOEF)) {
								// A rightward drag (positive xDiff) reports DIRECTION_LEFT.
								isStationChanged = true;
								if(mOnStationChangedListener!= null)
									mOnStationChangedListener.StationChanged(OnStationChangedListener.DIRECTION_LEFT);
							}
							else if(xDiff < (v.getWidth()* -1 /SWIPE_KOEF ))
							{
								// Reached for a leftward drag past the same threshold, which
								// reports DIRECTION_RIGHT.
								isStationChanged = true;
								if(mOnStationChangedListener!= null)
									mOnStationChangedListener.StationChanged(OnStationChangedListener.DIRECTION_RIGHT);
							}
						}
						// After every move, the event's action is rewritten to ACTION_CANCEL,
						// whether or not a swipe fired.
						event.setAction(MotionEvent.ACTION_CANCEL);
						break;
					}
					default:
					{
						break;
					}
				}
				// Returning true consumes every event, so the bar keeps receiving the rest of the
				// gesture.
				return true;
			}
        });
    }
    
	public void setTextData(String text_data)
	{
		TextView textView = (TextView)findViewById(R.id.frequency_text);
		textView.setText(text_data);
		// requestLayout makes onLayout run again, which re-reads the label and moves the marker.
		requestLayout();
	}
	
	public String getTextData()
	{
		TextView textView = (TextView)findViewById(R.id.frequency_text);
		return (String)textView.getText();
	}
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    	
    	TextView textView = (TextView)findViewById(R.id.frequency_text);
        CharSequence text_data = textView.getText();
        // Hyphens are dropped first, so the digits around a hyphen join: FM9-99 becomes FM999 and
        // yields 99 as the first digit pair.
        String text = text_data.toString().replaceAll("-", "");
        
        // This default is used when the label has no two adjacent digits.
        int startFrequency = 50; //50%
        for(int i = 0; i < text.length() - 1; i++)
        {
        	char first = text.charAt(i);
        	if(Character.isDigit(first))
        	{
        		if(Character.isDigit(text.charAt(i+1)))
        		{
        			String frequency_str = text.substring(i, i+2);
        			// Only the first run of two digits counts, and only two digits are taken, so
        			// 108 gives 10.
        			startFrequency = Integer.valueOf(frequency_str);
        			break;
        		}
        	}
        }
        
        
        // Example: a width of 400 and a percentage of 99 give 396.
        int station_startX = (int)(getWidth()*((float)startFrequency/100));
        
        // The two checks shift the marker by two marker widths when it comes within that distance
        // of an edge. With width 400 and marker width 20, 396 + 40 exceeds 400, so the marker
        // moves to 356.
        if(station_startX < station_marker.getWidth()*2)
        {
        	station_startX += station_marker.getWidth()*2;
        }
        if((station_startX + station_marker.getWidth()*2) > getWidth())
        {
        	station_startX -= station_marker.getWidth()*2;
        }
        
        // Only the horizontal position changes; top and bottom come from the marker's current
        // layout.
        station_marker.layout(
        		station_startX, 
        		station_marker.getTop(), 
        		station_startX+station_marker.getWidth(), 
        		station_marker.getBottom());
                
    }   
}
