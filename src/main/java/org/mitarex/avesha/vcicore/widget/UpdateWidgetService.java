/*
 * Rebuilds the RemoteViews of stack or list home-screen widgets, driven by intents that
 * WidgetDataHelper.refreshWidgets builds through createUpdateIntent. The intent carries the widget
 * ids and the WidgetType ordinal; handleIntent decodes them and picks updateStackWidgets or
 * updateListWidgets. Each update binds the widget's collection view to StackWidgetService or
 * ListWidgetService and attaches click PendingIntents that broadcast to WidgetActionReceiver. It
 * then pushes the views and asks the collection to reload its rows. On Android O and later the
 * service holds foreground state while it lives, because it is started with
 * startForegroundService.
 */
package org.mitarex.avesha.vcicore.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.base.BaseIntentService;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppPreferences;

public class UpdateWidgetService extends BaseIntentService {
    private static final String TAG = UpdateWidgetService.class.getSimpleName();

    public UpdateWidgetService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must call startForeground shortly
            // after starting or the system stops it, so the ongoing notification is posted as soon
            // as the service is created.
            startForeground(3259,
                    NotificationHelper.getOngoingNotification(getApplicationContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing false leaves foreground state but does not remove the notification that was
            // posted in onCreate.
            stopForeground(false);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // -1 marks a missing type extra, and such intents are ignored.
            int typeIndex = intent.getIntExtra(WidgetDataHelper.WIDGET_TYPE_EXTRA, -1);

            if (appWidgetIds.length > 0 && typeIndex != -1) {
                // Reverses createUpdateIntent's ordinal encoding: index 0 gives Stack, 1 gives
                // List.
                WidgetDataHelper.WidgetType type = WidgetDataHelper.WidgetType.values()[typeIndex];

                switch (type) {
                    case Stack:
                        updateStackWidgets(appWidgetIds);
                        break;
                    case List:
                        updateListWidgets(appWidgetIds);
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported type: " + type);
                }

                // Runs only after a widget update for that type has been dispatched.
                trackFirstUpdate(type);
            }
        }
    }

    /**
     * Logs the AddWidget analytics event once per widget type, guarded by a stored flag. For List
     * the key is "widget-first-update-List" and the parameter is "WIDGET_List"; once the flag is
     * true, later calls do nothing.
     */
    private void trackFirstUpdate(WidgetDataHelper.WidgetType type) {
        final String widgetType = type.name();
        final String settingName = "widget-first-update-" + widgetType;

        if (!AppPreferences.getBoolean(settingName, false)) {
            App.from(getApplicationContext()).getAnalyticsLogger()
                    .logEventWithParam(AnalyticEvent.AddWidget, "WIDGET_" + widgetType);

            AppPreferences.putBoolean(settingName, true);
        }
    }

    private void updateListWidgets(int[] appWidgetIds) {
        Context context = getApplicationContext();

        Intent serviceIntent = new Intent(context, ListWidgetService.class);
        // Sets the intent's own URI form as its data, so intent comparison takes its contents into
        // account and the system does not treat it as the same adapter intent as an otherwise
        // equal one.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = WidgetDataHelper.createRemoteViews(context, R.layout.widget_list);
            views.setRemoteAdapter(appWidgetId, R.id.widget_list, serviceIntent);

            // Refresh and open-app broadcasts share request code 0 but have different actions, so
            // they resolve to separate PendingIntents.
            PendingIntent refreshIntent = createRefreshPendingIntent(context);
            views.setOnClickPendingIntent(R.id.widget_refresh, refreshIntent);

            PendingIntent openAppPendingIntent = createOpenAppPendingIntent(context);
            views.setOnClickPendingIntent(R.id.logo, openAppPendingIntent);
            views.setOnClickPendingIntent(R.id.widget_header, openAppPendingIntent);

            // The empty view shows whenever the adapter reports zero rows, for example before any
            // load or when loading returned nothing.
            views.setEmptyView(R.id.widget_list, R.id.widget_empty);

            Intent itemClickIntent = WidgetActionReceiver.createIntent(context);
            itemClickIntent.setAction(WidgetActionReceiver.ACTION_ITEM_CLICK);
            itemClickIntent.setData(Uri.parse(itemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // The template must be mutable because each row's fill-in intent, carrying its itemId
            // extra, is merged into it at click time.
            PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(context, 0, itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.widget_list, itemClickPendingIntent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Makes the RemoteViewsFactory run onDataSetChanged, which reloads up to
            // MAX_ITEMS_TO_SHOW videos.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);
        }
    }

    private PendingIntent createOpenAppPendingIntent(Context context) {
        Intent openAppIntent = WidgetActionReceiver.createIntent(context);
        openAppIntent.setAction(WidgetActionReceiver.ACTION_OPEN_APP_CLICK);

        // Immutable, since nothing is filled into this intent at click time.
        return PendingIntent.getBroadcast(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createRefreshPendingIntent(Context context) {
        Intent refreshIntent = WidgetActionReceiver.createIntent(context);
        refreshIntent.setAction(WidgetActionReceiver.ACTION_REFRESH_CLICK);

        return PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void updateStackWidgets(int[] appWidgetIds) {
        Context context = getApplicationContext();

        Intent serviceIntent = new Intent(context, StackWidgetService.class);
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = WidgetDataHelper.createRemoteViews(context, R.layout.widget_stack);
            views.setRemoteAdapter(appWidgetId, R.id.stack_view, serviceIntent);
            views.setEmptyView(R.id.stack_view, R.id.widget_empty);

            Intent itemClickIntent = WidgetActionReceiver.createIntent(context);
            itemClickIntent.setAction(WidgetActionReceiver.ACTION_ITEM_CLICK);
            itemClickIntent.setData(Uri.parse(itemClickIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(context, 0, itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setPendingIntentTemplate(R.id.stack_view, itemClickPendingIntent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.stack_view);
        }
    }

    /**
     * Builds the intent that handleIntent reads back. The type travels as its enum ordinal, so
     * both ends depend on WidgetType keeping the same constant order.
     */
    static Intent createUpdateIntent(Context context, WidgetDataHelper.WidgetType type, int[] appWidgetIds) {
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.putExtra(WidgetDataHelper.WIDGET_TYPE_EXTRA, type.ordinal());
        return intent;
    }
}
