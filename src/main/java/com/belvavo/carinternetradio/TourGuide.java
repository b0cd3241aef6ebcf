/*
 * Shows an introductory dialog once, the first time launchCheck runs, and tracks this with the
 * boolean "runOnce" in the private preferences file "TourGuide". The constructor reads that flag
 * into a field a single time. launchCheck builds and shows the dialog when the flag is unset, then
 * calls runComplete to store true. The flag is therefore saved as soon as the dialog appears, not
 * when it is dismissed. The cached field itself is left unchanged.
 */
package com.belvavo.carinternetradio;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvavo.freecir.R;

public class TourGuide {
	private static final String PREF_NAME = "TourGuide"; 

	private boolean runOnce;
	private Context thisContext;
	
	Dialog dialog;
	
	
	
	
	public TourGuide(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		// Defaults to false, so a fresh install, with no preference stored, shows the tour.
		runOnce = settings.getBoolean("runOnce", false);
		thisContext = context;
	}
	
	
	public void runComplete()
	{
		SharedPreferences settings = thisContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("runOnce", true);
		editor.commit();
	}
	
	
	public void launchCheck() {
		   if (!runOnce) {
				dialog = new Dialog(thisContext);
				dialog.setContentView(R.layout.tourguide);
				dialog.setTitle(thisContext.getString(R.string.tour_guide_title));
				dialog.setCancelable(true);
				
				// Widens the dialog to the full screen width; the cast back is valid because the
				// window's attributes are WindowManager.LayoutParams.
				ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
				params.width = ViewGroup.LayoutParams.FILL_PARENT;
				dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
				
				TextView text = (TextView) dialog.findViewById(R.id.tour_text1);
				text.setText(thisContext.getString(R.string.tour_guide_heading));
				TextView text2 = (TextView) dialog.findViewById(R.id.tour_text2);
				text2.setText(thisContext.getString(R.string.tour_guide_body));
				dialog.show();	
				
				TextView mytext = (TextView) dialog.findViewById(R.id.tour_text2);
				// Tapping the body text closes the dialog, as does the back key, since the dialog
				// is cancelable.
				mytext.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) { 			
										dialog.cancel();
						  }
				});
				
				// Stored right after showing, so the tour stays hidden on later launches even if
				// the app stops before the dialog is closed.
				runComplete();
			   
		   }	
		}
}
