package org.mitarex.avesha.vcicore.aws.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;

import org.mitarex.avesha.vcicore.base.BaseIntentService;
import org.mitarex.avesha.vcicore.util.NotificationHelper;

import unnamed.S3Manager;

public class MakePrivateS3ObjectService extends BaseIntentService {

    private static final String serviceName = "MakePrivateS3ObjectService";

    public MakePrivateS3ObjectService() {
        super(serviceName);
    }

    /**
     * Sets a one-shot alarm that starts this service ten minutes later with the keys under
     * "object-names". ELAPSED_REALTIME does not wake the device, so the start can wait until the
     * device is awake. The keys are store videos made public for a preview, so they are made
     * private in the vci-video bucket.
     */
    public static void schedule(Context context, final ArrayList<String> fileKeys) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent makePrivateIntent = new Intent(context, MakePrivateS3ObjectService.class);
        makePrivateIntent.putStringArrayListExtra("object-names", fileKeys);
        makePrivateIntent.putExtra("store-video", true);
        int requestCode = fileKeys == null ? 0 : fileKeys.hashCode();
        PendingIntent pi = PendingIntent.getService(context, requestCode, makePrivateIntent, PendingIntent.FLAG_IMMUTABLE);

        // run makePrivateS3ObjectService ten minutes from now
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 10 * 60 * 1000, pi);
    }

    /**
     * Starts the service now for keys of the vci-v2-owner-video bucket.
     */
    public static void makePrivate(Context context, ArrayList<String> fileKeys) {
        Intent intent = new Intent(context, MakePrivateS3ObjectService.class);
        intent.putStringArrayListExtra("object-names", fileKeys);
        context.startService(intent);
    }

    private void makePrivate(ArrayList<String> fileKeys, boolean storeVideos) {
        if (storeVideos) {
            S3Manager.getInstance().applyPrivateAcl("vci-video", fileKeys);
        } else {
            S3Manager.getInstance().makeOwnerVideosPrivate(fileKeys);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a started service must promptly call startForeground; id 3259 keeps
            // this apart from the download (3254) and upload (3252) notifications.
            startForeground(3259, NotificationHelper.getOngoingNotification(getApplicationContext()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // false leaves the notification shown after foreground state ends.
            stopForeground(false);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra, a null list or an empty list ends the request without any S3 call.
        if (intent == null || !intent.hasExtra("object-names")) {
            return;
        }

        ArrayList<String> fileKeys = intent.getStringArrayListExtra("object-names");
        if (fileKeys != null && fileKeys.size() > 0) {
            makePrivate(fileKeys, intent.getBooleanExtra("store-video", false));
        }
    }
}
