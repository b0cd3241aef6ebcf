package com.belvavo.carinternetradio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The home-screen widget's provider; RadioWidgetService builds and pushes its views. A placed
 * widget starts that service (which pushes the views as it starts) or, once it runs, asks it for
 * the views again.
 */
public class RadioWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent service = new Intent(context, RadioWidgetService.class);
		context.startService(service);
		IBinder binder = peekService(context, service);
		if (binder != null) {
			try {
				IRadioWidgetServiceInterface.Stub.asInterface(binder).requestWidgetUpdate();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
