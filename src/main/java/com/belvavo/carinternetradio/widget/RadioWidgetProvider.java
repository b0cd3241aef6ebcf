package com.belvavo.carinternetradio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget's provider; RadioWidgetService builds and pushes its views. A placed
 * widget starts that service (which pushes the views as it starts) or, once it runs, asks it to
 * refresh them.
 */
public class RadioWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, RadioWidgetService.class));
		context.sendBroadcast(new Intent(RadioWidgetService.WIDGET_ACTIONS).putExtra(RadioWidgetService.ACTION_KEY, "ACTION_REFRESH"));
	}
}
