package org.mitarex.avesha.vcicore.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.videocallid.R;

/**
 * Supplies the rows for the stack widget's remote adapter, which
 * UpdateWidgetService.updateStackWidgets binds to R.id.stack_view.
 */
public class StackWidgetService extends RemoteViewsService {
    private static final String TAG = StackWidgetService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackViewsFactory(getApplicationContext());
    }

    static class StackViewsFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * Null until the first onDataSetChanged, so every reader treats null as an empty list.
         */
        private ArrayList<ItemVideo> videos;

        public StackViewsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            // In onCreate() you setup any connections / cursors
            // to your data source. Heavy lifting,
            // for example downloading or creating content etc,
            // should be occur in onDataSetChanged() or getViewAt().
            // Taking more than 20 seconds in this call will result in an ANR.
        }

        @Override
        public void onDataSetChanged() {
            // Runs on each notifyAppWidgetViewDataChanged and may block while loading. It keeps at
            // most MAX_ITEMS_TO_SHOW (10) items, and an interrupted load leaves an empty list, so
            // the empty view shows.
            videos = WidgetDataHelper.loadVideos(context, WidgetDataHelper.MAX_ITEMS_TO_SHOW);
        }

        @Override
        public void onDestroy() {
            // In onDestroy() you should tear down anything that was setup for your data source,
            // eg. cursors, connections, etc.
            if (videos != null) {
                videos.clear();
            }
        }

        @Override
        public int getCount() {
            return (videos != null) ? videos.size() : 0;
        }

        @Override
        public RemoteViews getViewAt(int i) {
            // Returns null for any position past the current list, including every position while
            // videos is still null and the count is 0.
            if (i >= getCount()) {
                return null;
            }

            ItemVideo video = videos.get(i);
            RemoteViews row = WidgetDataHelper.createRemoteViews(context, R.layout.widget_stack_item);

            WidgetDataHelper.bindVideoToView(context, video, row, WidgetDataHelper.WidgetType.Stack);

            final Bundle extras = new Bundle();
            // The "itemId" key must match what WidgetActionReceiver reads; this fill-in is merged
            // into the template PendingIntent set on R.id.stack_view.
            extras.putString("itemId", video.getId());
            final Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);

            row.setOnClickFillInIntent(R.id.widget_item, fillInIntent);

            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // Ids are only positions, which is why hasStableIds returns false.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
