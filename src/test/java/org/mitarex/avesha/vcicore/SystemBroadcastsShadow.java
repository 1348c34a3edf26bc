package org.mitarex.avesha.vcicore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Iterator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android 14 lets a receiver without RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED listen to system
 * broadcasts alone (as Picasso's network receiver does); Robolectric's check, which the tests turn
 * on with robolectric.validateReceiverExportFlags, stops every such receiver. Here a filter of
 * "android." actions alone passes, so the check stops only receivers of the app's own broadcasts.
 */
@Implements(className = "android.app.ContextImpl")
public class SystemBroadcastsShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        for (Iterator<String> actions = filter.actionsIterator(); actions.hasNext(); ) {
            if (!actions.next().startsWith("android.")) {
                return super.registerReceiver(receiver, filter);
            }
        }
        return super.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
