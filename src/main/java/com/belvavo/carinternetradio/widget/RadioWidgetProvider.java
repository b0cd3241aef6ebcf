package com.belvavo.carinternetradio.widget;

import android.appwidget.AppWidgetProvider;

/**
 * The home-screen widget's provider; RadioWidgetService builds and pushes its views.
 */
public class RadioWidgetProvider extends AppWidgetProvider {
}
