/*
 * Widget provider for the list-style home-screen widget: on each update it hands the given widget
 * ids to WidgetDataHelper, which starts UpdateWidgetService to build the views.
 */
package org.mitarex.avesha.vcicore.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class ListWidgetProvider extends AppWidgetProvider {
    private static final String TAG = ListWidgetProvider.class.getSimpleName();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // No views are built here; the ids go to UpdateWidgetService tagged with the List type.
        WidgetDataHelper.refreshWidgets(context, WidgetDataHelper.WidgetType.List, appWidgetIds);
    }
}
