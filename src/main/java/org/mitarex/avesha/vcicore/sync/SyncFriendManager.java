/*
 * Downloads the owner videos of friends found in the address book and saves each as a local video
 * contact, one contact at a time on the calling thread. The static syncFriends entry builds a
 * manager only when online; syncAll walks the contact set, and syncContact waits for connectivity,
 * shows an ongoing progress notification, checks the friend's server record and starts an
 * asynchronous download. The calling thread then blocks on the manager's own monitor until
 * progressChanged or a cancel from the notification clears the waiting flag, so the volatile flags
 * and that monitor are the state shared between threads. A summary notification follows when at
 * least one contact was saved and the run is not silenced.
 */
package org.mitarex.avesha.vcicore.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;

import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.simpledb.AmazonSimpleDB;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;

import org.mitarex.avesha.vcicore.MainActivity;
import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.aws.s3.models.TransferModel;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVContact;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.util.NotificationHelper;
import org.mitarex.avesha.videocallid.R;

import unnamed.VideoThumbnails;
import unnamed.VContactDao;
import unnamed.ContactUtils;
import unnamed.NotificationIds;
import unnamed.FriendSyncAccountListener;
import unnamed.NetworkUtils;
import unnamed.LogUtils;
import unnamed.BroadcastRegistrar;
import unnamed.ReceiverHelper;
import unnamed.DownloadTransfer;
import unnamed.S3Manager;
import unnamed.SdbClientHolder;

public final class SyncFriendManager extends BroadcastReceiver implements ProgressListener {
    private static final String tag = SyncFriendManager.class.getSimpleName();
    private static final int notificationId = NotificationIds.SYNC_FRIENDS;

    /**
     * Static setter that returns the value it stores; once true, syncAll posts no summary
     * notification at the end of the run.
     */
    public static boolean setSilenced(SyncFriendManager manager, boolean value) {
        manager.silenced = value;
        return value;
    }

    /**
     * Static setter that returns the stored value; once true, syncAll stops after the current
     * contact, and syncContact and progressChanged check it as well.
     */
    public static boolean setCancelled(SyncFriendManager manager, boolean value) {
        manager.cancelled = value;
        return value;
    }

    /**
     * Returns the number of contacts saved, or 0 without doing any work when the device is offline
     * at call time.
     */
    public static int syncFriends(Context context, DBOpenHelper dbHelper, HashSet<FoundFriendsActivity.FriendContact> contacts) {
        int i = 0;
        if (NetworkUtils.isOnline(context)) {
            i = new SyncFriendManager(context, dbHelper, contacts).syncAll();
        }
        return i;
    }

    private final Context context;
    private final DBOpenHelper dbHelper;
    private final HashSet<FoundFriendsActivity.FriendContact> contacts;
    private final NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private TransferManager transferManager;
    private AmazonSimpleDB simpleDb;
    private DownloadTransfer transfer;
    private SdbVContact serverContact;
    private FoundFriendsActivity.FriendContact currentContact;
    private VContactDao contactDao;
    private boolean receiverRegistered;
    private File downloadedFile;
    /**
     * True while a download is in flight; it is cleared only under this object's monitor, by
     * signalTransferDone or cancelSync, so the thread blocked in syncContact wakes.
     */
    private volatile boolean waiting;
    private volatile boolean silenced;
    private volatile boolean cancelled;

    private SyncFriendManager(Context context, DBOpenHelper dbHelper, HashSet<FoundFriendsActivity.FriendContact> contacts) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.contacts = contacts;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers a receiver for the delete-account action, handled by the listener field; it
        // stays registered until the end of syncAll.
        ReceiverHelper.Builder builder = new ReceiverHelper.Builder(this.context);
        builder.filter.addAction("org.mitarex.avesha.vcicore.ACTION_DELETE_ACCOUNT");
        // Field initializers run before the constructor body, so listener is already set here even
        // though it is declared further down.
        builder.listener = listener;
        cancelReceiver = new ReceiverHelper(builder.context, builder.filter, builder.listener);
        BroadcastRegistrar.registerNotExported(cancelReceiver.context, cancelReceiver.receiver, cancelReceiver.filter);
        cancelReceiver.registered = true;
    }

    private ReceiverHelper cancelReceiver;
    private ReceiverHelper.Listener listener = new FriendSyncAccountListener(this);

    private int syncAll() {
        int updateCount = 0;
        try {
            // Clients and the DAO are created per run; an AWS, database, IO or crypto error from
            // any contact ends the whole loop in one of the catch blocks below.
            transferManager = new TransferManager(S3Manager.getInstance().getClient());
            simpleDb = SdbClientHolder.getInstance().getClient();
            contactDao = dbHelper.getDao(VContact.class);
            for (FoundFriendsActivity.FriendContact contact : contacts) {
                if (syncContact(contact)) {
                    updateCount++;
                }
                // Checked after each contact, so a cancel during a download still lets syncContact
                // return before the loop stops.
                if (cancelled) {
                    break;
                }
            }
            // Also after a cancel: a contact set up while the cancel came in may have posted it again.
            removeProgress();
            // The progress builder is replaced by a fresh low-priority, auto-cancelling summary
            // under the same notification id; for example three saved contacts give the
            // sync_count_updated text filled with 3.
            if (updateCount > 0 && !silenced) {
                notificationBuilder = new NotificationCompat.Builder(context, "VCI_MAIN");
                notificationBuilder.setPriority(Notification.PRIORITY_LOW);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                notificationBuilder.setContentTitle(context.getString(R.string.sync_completed));
                notificationBuilder.setContentText(context.getString(R.string.sync_count_updated, updateCount));
                Intent intent = new Intent(context, MainActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        } catch (BaseAwsException exc) {
            LogUtils.logError(exc);
            removeProgress();
        } catch (SQLException exc) {
            LogUtils.logError(exc);
            removeProgress();
        } catch (IOException exc) {
            LogUtils.logError(exc);
            removeProgress();
        } catch (BaseCryptoException exc) {
            LogUtils.logError(exc);
            removeProgress();
            NotificationHelper.showCryptoError(context);
        }
        // Runs after success and after each caught exception; the registered flag keeps the
        // delete-account receiver from being unregistered twice.
        if (cancelReceiver != null && cancelReceiver.registered) {
            cancelReceiver.context.unregisterReceiver(cancelReceiver.receiver);
            cancelReceiver.registered = false;
        }
        return updateCount;
    }

    private boolean syncContact(FoundFriendsActivity.FriendContact contact)
            throws IOException, SQLException, BaseAwsException, BaseCryptoException {
        // Read by the notification updates below; each call overwrites it.
        currentContact = contact;
        boolean result = false;
        // If connectivity does not return within the retries, the contact is skipped and counts as
        // not updated.
        if (waitUntilReady() && !cancelled) {
            Bitmap photo = ContactUtils.loadContactPhoto(context, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, currentContact.id), false);
            if (photo != null) {
                currentContact.photo = new BitmapDrawable(context.getResources(), photo);
            }
            // The first contact builds the ongoing notification with its cancel action and
            // registers this object as the cancel receiver; later contacts only swap the text and
            // large icon on the same builder.
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(context, "VCI_MAIN");
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
                if (currentContact.photo != null) {
                    notificationBuilder.setLargeIcon(currentContact.photo.getBitmap());
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                }
                notificationBuilder.setContentTitle(context.getString(R.string.joined_set_as_video_contact));
                notificationBuilder.setContentText(currentContact.displayName);
                notificationBuilder.setProgress(0, 0, true);
                Intent cancelIntent = new Intent("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_CANCEL");
                cancelIntent.putExtra("notification-id", notificationId);
                PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(android.R.string.cancel), cancelPendingIntent);
                Notification notification = notificationBuilder.build();
                // Set after build so the progress notification cannot be swiped away; the cancel
                // action and removeProgress are what clear it.
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(notificationId, notification);
                BroadcastRegistrar.registerNotExported(context, this, new IntentFilter("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_CANCEL"));
                receiverRegistered = true;
            } else {
                notificationBuilder.setContentText(currentContact.displayName);
                if (currentContact.photo != null) {
                    notificationBuilder.setLargeIcon(currentContact.photo.getBitmap());
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                }
                Notification notification = notificationBuilder.build();
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(notificationId, notification);
            }
            // The friend is downloaded only when the server's own record for that user still
            // carries the same video URL as the found contact.
            serverContact = SdbVContact.getSelfContact(simpleDb, currentContact.userId);
            if (!cancelled && serverContact != null
                    && contact.serverUrl.equals(serverContact.getServerlUrl())) {
                // Reset before the transfer starts so a file from an earlier contact cannot be
                // saved for this one.
                waiting = true;
                downloadedFile = null;
                transfer = new DownloadTransfer(context, transferManager, "vci-v2-owner-video",
                        currentContact.serverUrl, false, this, null);
                transfer.targetDir = VideoThumbnails.getVideoDir();
                transfer.start(false);
                // Block until the download reports completion, failure or cancellation.
                synchronized (this) {
                    // The loop covers wakeups that come before waiting is cleared; an interrupt is
                    // logged and the wait resumes.
                    while (waiting) {
                        try {
                            this.wait();
                        } catch (InterruptedException exc) {
                            LogUtils.logError(exc);
                        }
                    }
                }
                // A cancel or a failed transfer leaves cancelled true or downloadedFile null, so
                // nothing is saved and the result stays false.
                if (!cancelled && downloadedFile != null) {
                    contactDao.saveFriend(context, serverContact, currentContact.displayName,
                            currentContact.lookupKey, downloadedFile);
                    result = true;
                }
            }
        }
        return result;
    }

    // Checks connectivity up to 30 times, two seconds apart.
    private boolean waitUntilReady() {
        boolean success = false;
        int retry = 0;
        // Pre-increment gives attempts 1 to 30, and each failed check sleeps before the next, so a
        // device that stays offline blocks about 60 seconds before false is returned.
        while (++retry <= 30) {
            success = NetworkUtils.isOnline(context);
            if (!success) {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException exc) {
                    LogUtils.logError(exc);
                }
            }
            if (success) {
                break;
            }
        }
        return success;
    }

    @Override
    public final void progressChanged(ProgressEvent event) {
        // Once cancelled, each further progress event tries to abort the running download and
        // marks it canceled; no signal is sent here because cancelSync already cleared waiting.
        if (cancelled) {
            if (transfer.download != null) {
                transfer.status = TransferModel.Status.CANCELED;
                try {
                    transfer.download.abort();
                } catch (IOException exc) {
                    LogUtils.logError(exc);
                }
            }
        } else {
            int eventCode = event.getEventCode();
            // Only completion records the file.
            if (eventCode == ProgressEvent.COMPLETED_EVENT_CODE) {
                downloadedFile = transfer.file;
                signalTransferDone();
            } else if (eventCode == ProgressEvent.CANCELED_EVENT_CODE || eventCode == ProgressEvent.FAILED_EVENT_CODE) {
                signalTransferDone();
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both the action and the notification id extra must match; a missing extra reads as -1
        // and is ignored.
        if ("org.mitarex.avesha.vcicore.ACTION_NOTIFICATION_CANCEL".equals(intent.getAction())
                && notificationId == intent.getIntExtra("notification-id", -1)) {
            cancelSync();
        }
    }

    /**
     * Synchronized because notify requires holding this object's monitor, the same one syncContact
     * waits on; the progress notification is removed before the flags change.
     */
    private synchronized void cancelSync() {
        removeProgress();
        cancelled = true;
        waiting = false;
        notify();
    }

    /**
     * Removes the progress notification and this cancel receiver. Synchronized, so a run's end and
     * a cancel do not both unregister.
     */
    private synchronized void removeProgress() {
        notificationManager.cancel(notificationId);
        if (receiverRegistered) {
            context.unregisterReceiver(this);
            receiverRegistered = false;
        }
    }

    /**
     * Synchronized for the same monitor reason as cancelSync; only the waiting flag changes, so
     * syncContact then decides by downloadedFile.
     */
    private synchronized void signalTransferDone() {
        waiting = false;
        notify();
    }
}
