/*
 * Shows a station name and a composition name in two rows, plus a centered pause image. A row
 * scrolls as an endless ticker when its text is too wide for the screen. Each row follows the same
 * cycle: a setter measures the text, and if its width plus a 46 px margin exceeds the display
 * width, the setter doubles the row's layout width, shows a second copy of the text and sets the
 * animation duration from the width. The matching start method then runs the animation once per
 * setter call. The measured bounds and started flags are shared between each setter and its start
 * and stop methods, so a start method has no effect until a setter has measured overflowing text.
 */
package com.belvavo.carinternetradio.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvavo.freecir.R;

public class InfinityLineControl extends FrameLayout {
	
	/**
	 * Milliseconds of animation per pixel of measured text width.
	 */
	private static final int ANIMATION_DURATION_KOEF = 20;
	
	private TextView mainStationTextView;
	private TextView secondaryStationTextView;
	private RelativeLayout stationLayout;
	private Animation stationAnimation;
	/**
	 * Last measured bounds of the station text, kept so startStationAnimation can repeat the
	 * overflow check.
	 */
	private Rect stationBounds = new Rect();
	/**
	 * True while the station animation runs; setStationName and stopStationAnimation reset it so
	 * the next startStationAnimation can begin the animation again.
	 */
	private boolean isStationAnimationStarted = false;
	
	private TextView mainCompositionTextView;
	private TextView secondaryCompositionTextView;
	private RelativeLayout compositionLayout;
	private Animation compositionAnimation;
	/**
	 * Composition counterpart of stationBounds, written by setCompositionName and read by
	 * startCompositionAnimation.
	 */
	private Rect compositionBounds = new Rect();
	private boolean isCompositionAnimationStarted = false;
	
	private ImageView pauseIndicator;
	
	private String stationName;
	private String compositionName;
	
	public InfinityLineControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public InfinityLineControl(Context context) {
		super(context);
		init();
	}
	
	public InfinityLineControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		//inflate layout
		LayoutInflater inf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.infinity_line, null);
		LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		this.addView(view, viewLayoutParams);
		
		mainStationTextView = (TextView)findViewById(R.id.first_station_name);
		secondaryStationTextView = (TextView)findViewById(R.id.second_station_name);
		stationLayout = (RelativeLayout)findViewById(R.id.station_area);
		
		
		mainCompositionTextView = (TextView)findViewById(R.id.first_composition_name);
		secondaryCompositionTextView = (TextView)findViewById(R.id.second_composition_name);
		compositionLayout = (RelativeLayout)findViewById(R.id.composition_area);
		
		// Both rows load the same animation resource separately, so each row has its own Animation
		// object and its own duration.
		stationAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.composition_animation);
		compositionAnimation =  AnimationUtils.loadAnimation(getContext(), R.anim.composition_animation);
		
		pauseIndicator = (ImageView)findViewById(R.id.pause_image);
	}
	
	private int getDisplaywidth()
	{
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		// Overflow checks compare against the full default display width, not against this view's
		// width.
		return display.getWidth();
	}
	
	public void setStationName(String value)
	{
		stationName = value;
		mainStationTextView.setText(stationName);
		
		int leftmargin = 46;
		
		// Measures the string's pixel bounds with the view's paint; value must not be null,
		// because its length is taken.
		mainStationTextView.getPaint().getTextBounds(stationName, 0, stationName.length(), stationBounds);
		
		// Example: 600 px of text plus the 46 margin gives 646. On a 480 px display, the row
		// becomes 1292 px wide and the animation lasts 646 × 20 = 12920 ms.
		int textWidth = stationBounds.width() + leftmargin; 
		if(textWidth > getDisplaywidth())
		{
			ViewGroup.LayoutParams params = stationLayout.getLayoutParams();
			// At double width, the layout holds the main text and the second copy side by side.
			params.width = textWidth*2;
			
			// Any running scroll stops here, and the started flag is cleared so that
			// startStationAnimation restarts the scroll with the new duration.
			stationLayout.clearAnimation();
			stationAnimation.setDuration(textWidth * ANIMATION_DURATION_KOEF);
			
			secondaryStationTextView.setWidth(textWidth);
			secondaryStationTextView.setVisibility(View.VISIBLE);
			secondaryStationTextView.setText(stationName);
			
			isStationAnimationStarted = false;
		}
		else
		{
			// The text fits, so the second copy is hidden and the row stays still; the layout
			// width set for an earlier long name is left unchanged.
			stationLayout.clearAnimation();
			secondaryStationTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	public String getStationName()
	{
		return mainStationTextView.getText().toString();
	}
	
	public void stopStationAnimation()
	{
		stationLayout.clearAnimation();
		isStationAnimationStarted = false;
	}
	
	public void startStationAnimation()
	{
		int leftmargin = 46;
		// Repeats the overflow check using the bounds from the last setStationName call; before
		// any name is set, the bounds have zero width.
		if(stationBounds.width() + leftmargin > getDisplaywidth())
		{
			// The flag keeps repeated calls from restarting a running scroll from its beginning.
			if(!isStationAnimationStarted)
			{	
				stationLayout.startAnimation(stationAnimation);
				isStationAnimationStarted = true;
			}
		}
	}
	
	/**
	 * Works like setStationName, for the composition row.
	 */
	public void setCompositionName(String value)
	{
		compositionName = value;
		mainCompositionTextView.setText(compositionName);
		
		int leftmargin = 46;
		
		mainCompositionTextView.getPaint().getTextBounds(compositionName, 0, compositionName.length(), compositionBounds);
		
		int textWidth = compositionBounds.width() + leftmargin; 
		if(textWidth > getDisplaywidth())
		{
			ViewGroup.LayoutParams params = compositionLayout.getLayoutParams();
			params.width = textWidth*2;
			
			compositionLayout.clearAnimation();
			compositionAnimation.setDuration(textWidth * ANIMATION_DURATION_KOEF);
			
			secondaryCompositionTextView.setWidth(textWidth);
			secondaryCompositionTextView.setVisibility(View.VISIBLE);
			secondaryCompositionTextView.setText(compositionName);
			
			isCompositionAnimationStarted = false;
		}
		else
		{
			compositionLayout.clearAnimation();
			secondaryCompositionTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	public String getCompositionName()
	{
		return mainCompositionTextView.getText().toString();
	}
	
	public void stopCompositionAnimation()
	{
		compositionLayout.clearAnimation();
		isCompositionAnimationStarted = false;
	}
	
	public void startCompositionAnimation()
	{
		int leftmargin = 46;
		
		if(compositionBounds.width() + leftmargin > getDisplaywidth())
		{
			if(!isCompositionAnimationStarted)
			{
				compositionLayout.startAnimation(compositionAnimation);
				isCompositionAnimationStarted = true;
			}
		}
	}
	
	/**
	 * value must be non-null, because it is unboxed in the comparison.
	 */
	public void setIsStoppedState(Boolean value)
	{
		if(value == true)
		{
			// The left padding centers the image on the display: the content width plus the right
			// padding is subtracted from the display width and the result is halved. Example:
			// display 480 and image width 100 with left padding 20 give (480 - 80) / 2 = 200.
			int sideMargin =(getDisplaywidth() - (pauseIndicator.getWidth() - pauseIndicator.getPaddingLeft()))/2;
			pauseIndicator.setPadding(sideMargin,
				pauseIndicator.getPaddingTop(),
				pauseIndicator.getPaddingRight(),
				pauseIndicator.getPaddingBottom());
			pauseIndicator.setVisibility(VISIBLE);
			
			// Pausing also halts both tickers and clears their started flags.
			stopCompositionAnimation();
			stopStationAnimation();
		} else
		{
			pauseIndicator.setVisibility(INVISIBLE);
		}
		// Padding and visibility have changed, so the image is laid out and redrawn.
		pauseIndicator.requestLayout();
		pauseIndicator.invalidate();
	}
	 
}
