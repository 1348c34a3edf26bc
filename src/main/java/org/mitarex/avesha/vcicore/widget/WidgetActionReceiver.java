/*
 * Handles the broadcasts sent by widget clicks, plus a subscription-complete broadcast. Open-app
 * starts the main screen, an item click opens DialogActivity for the clicked item's id, and
 * refresh or subscription-complete starts an update of both widget types.
 */
package org.mitarex.avesha.vcicore.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import org.mitarex.avesha.vcicore.DialogActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.MainActivityNavigator;

public class WidgetActionReceiver extends BroadcastReceiver {
    private static final String TAG = WidgetActionReceiver.class.getSimpleName();
    public static final String ACTION_REFRESH_CLICK = "org.mitarex.avesha.vcicore.widget.ACTION_REFRESH_CLICK";
    public static final String ACTION_ITEM_CLICK = "org.mitarex.avesha.vcicore.widget.ACTION_ITEM_CLICK";
    public static final String ACTION_OPEN_APP_CLICK = "org.mitarex.avesha.vcicore.widget.ACTION_OPEN_APP_CLICK";

    /**
     * Explicit intent aimed at this receiver; callers set the action that onReceive switches on.
     */
    static Intent createIntent(Context context) {
        return new Intent(context, WidgetActionReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action.equals(ACTION_OPEN_APP_CLICK)) {
            Intent startMainIntent = MainActivityNavigator.createMainIntent(context);
            // A receiver context is not an activity, so the activity must start in a new task.
            startMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startMainIntent);
        } else if (action.equals(ACTION_ITEM_CLICK)) {
            String itemId = intent.getStringExtra("itemId");
            // Clicks whose fill-in intent carries no itemId, or an empty one, do nothing.
            if (!TextUtils.isEmpty(itemId)) {
                Intent playItemIntent = DialogActivity.createIntent(context, itemId);
                context.startActivity(playItemIntent);
            }
        } else if (
                action.equals(ACTION_REFRESH_CLICK) ||
                        action.equals("org.mitarex.avesha.vcicore.SUBSCRIBTION_COMPLETE")
        ) {
            // The toast appears only for a user-tapped refresh; the subscription broadcast
            // refreshes silently.
            if (ACTION_REFRESH_CLICK.equals(action)) {
                Toast.makeText(context, R.string.msg_process_started_in_backgroud, Toast.LENGTH_SHORT).show();
            }

            WidgetDataHelper.updateAllWidgets(context);
        }
    }
}
