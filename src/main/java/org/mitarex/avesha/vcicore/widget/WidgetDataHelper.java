/*
 * Shared helpers for the widget code. It loads the video feed that the stack and list factories
 * show, and binds one video to a row's RemoteViews. It also starts UpdateWidgetService for a
 * widget type, either for given ids or for every installed widget of that type. updateAllWidgets
 * chains the private refreshWidgets for each type, which looks up installed ids and then calls the
 * package-level refreshWidgets.
 */
package org.mitarex.avesha.vcicore.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.videocallid.R;

import unnamed.DateUtils;
import unnamed.LogUtils;
import unnamed.VideoFeedLoader;

public final class WidgetDataHelper {
    private static final String TAG = WidgetDataHelper.class.getSimpleName();

    static final String WIDGET_TYPE_EXTRA = "widgetType";
    /**
     * Row cap passed to loadVideos by both view factories.
     */
    public static final int MAX_ITEMS_TO_SHOW = 10;

    private WidgetDataHelper() {
    }

    /**
     * Its ordinal is sent as the WIDGET_TYPE_EXTRA value, so the order of the constants matters.
     */
    public enum WidgetType {
        Stack,
        List
    }

    static void updateAllWidgets(Context context) {
        refreshWidgets(context, WidgetType.Stack);
        refreshWidgets(context, WidgetType.List);
    }

    /**
     * If loading is interrupted, it logs and returns an empty list, so the factory's getCount is 0
     * and the widget's empty view shows.
     */
    public static ArrayList<ItemVideo> loadVideos(Context context, int itemsCount) {
        VideoFeedLoader loader = new VideoFeedLoader(context);

        try {
            return loader.loadPostedVideos(itemsCount);
        } catch (InterruptedException e) {
            LogUtils.logError(e);
            return new ArrayList<>(0);
        }
    }

    public static void bindVideoToView(Context context, ItemVideo video, RemoteViews row, WidgetType type) {
        row.setTextViewText(android.R.id.text1, video.formatCaption());
        row.setTextViewText(android.R.id.text2, video.formatFileSize(context));

        // Only list rows get a timestamp, formatted from the posted time as day and short month.
        if (type == WidgetType.List) {
            row.setTextViewText(R.id.widget_timestamp,
                    DateUtils.formatDate(new Date(video.getPostedData()), "dd MMM"));
        }

        boolean userOwnImage = false;

        // The local thumbnail is used only when both flags are set and the file decodes. A missing
        // or unreadable file gives a null bitmap, which falls back to the bundled placeholder.
        if (video.isExistsThumb() && video.isLoadThumb()) {
            final Bitmap myBitmap = BitmapFactory.decodeFile(new File(video.getLocalPathToThumb()).getAbsolutePath(),
                    new BitmapFactory.Options());
            if (myBitmap != null) {
                row.setImageViewBitmap(R.id.image, myBitmap);
                userOwnImage = true;
            }
        }
        if (!userOwnImage) {
            row.setImageViewResource(R.id.image, R.mipmap.video_thumb);
        }
    }

    private static void refreshWidgets(Context context, WidgetType type) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Class providerClass;
        switch (type) {
            case Stack:
                providerClass = StackWidgetProvider.class;
                break;
            case List:
                providerClass = ListWidgetProvider.class;
                break;
            default:
                throw new IllegalArgumentException("Unsupported type");
        }

        // Ids of every widget of this provider currently placed, which may be an empty array.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, providerClass));

        refreshWidgets(context, type, appWidgetIds);
    }

    static void refreshWidgets(Context context, WidgetType type, int[] appWidgetIds) {
        Intent updateWidgetIntent = UpdateWidgetService.createUpdateIntent(context, type, appWidgetIds);
        // Android O and later restrict background service starts, so the foreground variant is
        // used there; UpdateWidgetService.onCreate then calls startForeground to meet its
        // contract.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(updateWidgetIntent);
        } else {
            context.startService(updateWidgetIntent);
        }
    }

    static RemoteViews createRemoteViews(Context context, int layoutId) {
        return new RemoteViews(context.getPackageName(), layoutId);
    }
}
