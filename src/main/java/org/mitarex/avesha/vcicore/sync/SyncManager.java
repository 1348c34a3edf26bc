/*
 * Runs one two-way sync pass for an account owner and records the outcome in the framework's
 * SyncResult. syncAccount checks connectivity and a cached app block, builds a manager, loads the
 * stored-bytes figure and the owner's server record, and sets the status; loadDaos,
 * uploadModifiedContacts and downloadNewContacts each do nothing unless the status is still
 * InProgress, and any of them can switch it to Failed so the later steps are skipped. Uploads push
 * locally modified contacts with their videos and options; downloads page through the owner's
 * server contacts and fetch videos missing on the device. finishSync announces completion only for
 * a run that stayed InProgress.
 */
package org.mitarex.avesha.vcicore.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.simpledb.AmazonSimpleDB;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.aws.BaseAwsException;
import org.mitarex.avesha.vcicore.aws.s3.models.TransferModel;
import org.mitarex.avesha.vcicore.aws.sdb.SdbUser;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVContact;
import org.mitarex.avesha.vcicore.aws.sdb.SdbVOptions;
import org.mitarex.avesha.vcicore.callhandler.PhoneStateService;
import org.mitarex.avesha.vcicore.crypto.BaseCryptoException;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.util.NotificationHelper;

import unnamed.VideoThumbnails;
import unnamed.CryptoManager;
import unnamed.VContactDao;
import unnamed.VOptionsDao;
import unnamed.ContactUtils;
import unnamed.SyncAccountListener;
import unnamed.NetworkUtils;
import unnamed.LogUtils;
import unnamed.OwnerVideoFetcher;
import unnamed.BroadcastRegistrar;
import unnamed.ReceiverHelper;
import unnamed.DownloadTransfer;
import unnamed.UploadTransfer;
import unnamed.S3Manager;
import unnamed.SdbClientHolder;
import unnamed.SubscriptionCache;

public final class SyncManager {
    private static final String tag = SyncManager.class.getSimpleName();

    public enum Status {
        Idle,
        InProgress,
        Completed,
        Failed
    }

    /**
     * Static setter that returns the status it stores.
     */
    public static Status setStatus(SyncManager manager, Status status) {
        manager.status = status;
        return status;
    }

    public static void syncAccount(String ownerId, DBOpenHelper dbHelper, SyncResult syncResult) {
        // Offline counts as one IO exception and no manager is created.
        if (NetworkUtils.isOnline(dbHelper.getContext())) {
            try {
                SubscriptionCache logout = SubscriptionCache.getInstance();
                // The block state is created once and kept in the cache, so later calls reuse its
                // blocked value.
                if (logout.appBlock == null) {
                    AmazonSimpleDB simpleDb = SdbClientHolder.getInstance().getClient();
                    logout.appBlock = new SubscriptionCache.AppBlock(simpleDb, null);
                }
                boolean cannotSync = logout.appBlock.blocked;
                if (!cannotSync) {
                    SyncManager syncManager = new SyncManager(ownerId, dbHelper, syncResult);
                    SdbUser ownerUser;
                    // On a client or read failure finishSync still unregisters the receiver before
                    // the exception is rethrown; a BaseAwsException then reaches the outer catch,
                    // while an AmazonClientException leaves this method.
                    try {
                        syncManager.transferManager = new TransferManager(S3Manager.getInstance().getClient());
                        syncManager.simpleDb = SdbClientHolder.getInstance().getClient();
                        syncManager.usage = OwnerVideoFetcher.fetch(S3Manager.getInstance().getClient(), "vci-v2-owner-video", ownerId);
                        ownerUser = SdbUser.readFromServer(syncManager.simpleDb, syncManager.ownerId);
                    } catch (BaseAwsException | AmazonClientException exc) {
                        syncManager.finishSync();
                        throw exc;
                    }
                    // Only an existing, unlocked, unexpired owner whose stored total is within the
                    // limit starts InProgress; hasQuota(0) tests just the stored total, because 0
                    // always passes the per-file bound.
                    if (ownerUser.isExists() && !ownerUser.isLock() && !ownerUser.isSubExpired()) {
                        if (syncManager.hasQuota(0)) {
                            syncManager.status = Status.InProgress;
                        } else {
                            syncManager.status = Status.Failed;
                        }
                    } else {
                        syncManager.status = Status.Failed;
                        // Only an owner account problem counts as an auth exception; a quota
                        // failure does not.
                        syncManager.syncResult.stats.numAuthExceptions++;
                    }
                    // These calls still run when the status is Failed, but each returns at once,
                    // so the id set is then empty.
                    syncManager.loadDaos();
                    // The returned ids are the modified contacts this pass tried to upload. The
                    // download pass skips them so that they are not fetched straight back.
                    Set<String> downloadedIds = syncManager.uploadModifiedContacts();
                    syncManager.downloadNewContacts(downloadedIds);
                    syncManager.finishSync();
                } else {
                    syncResult.stats.numAuthExceptions++;
                }
            } catch (BaseAwsException exc) {
                LogUtils.logError(exc);
                syncResult.stats.numIoExceptions++;
            }
        } else {
            syncResult.stats.numIoExceptions++;
        }
    }

    private final String ownerId;
    private final DBOpenHelper dbHelper;
    private final Context context;
    private final SyncResult syncResult;
    private Status status;
    private CryptoManager provider;
    private TransferManager transferManager;
    private AmazonSimpleDB simpleDb;
    private VContactDao contactDao;
    private VOptionsDao optionsDao;
    private Pair<Integer, Long> usage;

    private SyncManager(String ownerId, DBOpenHelper dbHelper, SyncResult syncResult) {
        this.ownerId = ownerId;
        this.dbHelper = dbHelper;
        this.context = dbHelper.getContext();
        this.provider = App.getCrypto();
        this.syncResult = syncResult;
        this.status = Status.Idle;
        // The delete-account receiver registered here stays registered until finishSync
        // unregisters it.
        ReceiverHelper.Builder builder = new ReceiverHelper.Builder(context);
        builder.filter.addAction("org.mitarex.avesha.vcicore.ACTION_DELETE_ACCOUNT");
        builder.listener = listener;
        cancelReceiver = new ReceiverHelper(builder.context, builder.filter, builder.listener);
        BroadcastRegistrar.registerNotExported(cancelReceiver.context, cancelReceiver.receiver, cancelReceiver.filter);
        cancelReceiver.registered = true;
    }

    @Override
    protected final void finalize() throws Throwable {
        // A second finishSync on collection is harmless after a normal run: the status is no
        // longer InProgress and the registered flag is already false.
        try {
            finishSync();
        } finally {
            super.finalize();
        }
    }

    private ReceiverHelper cancelReceiver;
    private ReceiverHelper.Listener listener = new SyncAccountListener(this);

    private void finishSync() {
        // Only a run still InProgress becomes Completed, sends the completion broadcast and
        // refreshes contacts; a Failed run only unregisters.
        if (status == SyncManager.Status.InProgress) {
            status = SyncManager.Status.Completed;
            context.sendBroadcast(new Intent("org.mitarex.avesha.vcicore.ACTION_SYNC_COMPLETE"));
            PhoneStateService.updateContacts(context);
        }
        if (cancelReceiver != null && cancelReceiver.registered) {
            cancelReceiver.context.unregisterReceiver(cancelReceiver.receiver);
            cancelReceiver.registered = false;
        }
    }

    private void loadDaos() {
        if (status != SyncManager.Status.InProgress) {
            return;
        }
        try {
            contactDao = dbHelper.getDao(VContact.class);
            optionsDao = dbHelper.getDao(VOptions.class);
        } catch (SQLException exc) {
            LogUtils.logError(exc);
            // A DAO failure marks the run failed, which makes both transfer passes return at once.
            syncResult.databaseError = true;
            status = Status.Failed;
        }
    }

    private HashSet<String> uploadModifiedContacts() {
        // Holds the id of each modified contact handled, whether or not its upload succeeded.
        HashSet<String> downloadedIds = new HashSet<String>();
        if (status != SyncManager.Status.InProgress) {
            return downloadedIds;
        }
        boolean dbError = false;
        int uploadCount = 0;
        int abortCount = 0;
        try {
            QueryBuilder<VContact, String> vcontactQb = contactDao.queryBuilder();
            vcontactQb.where().eq("modified", true);
            PreparedQuery<VContact> vcontactQuery = vcontactQb.prepare();
            List<VContact> contacts = contactDao.query(vcontactQuery);
            for (VContact contact : contacts) {
                boolean isSuccess = false;
                // Only Self contacts are uploaded unencrypted; every other type passes encrypt as
                // true.
                boolean isRemote = contact.getContactType() != ContactType.Self;
                boolean localAvailable = !contact.isDeleted() && !TextUtils.isEmpty(contact.getLocalUrl());
                // A contact with a local file gets its video uploaded first and its record only
                // when that yields a server URL; a deleted or file-less contact has its server URL
                // cleared and just its record uploaded.
                if (localAvailable) {
                    String serverUrl = uploadFile(contact.getLocalUrl(), isRemote);
                    if (!TextUtils.isEmpty(serverUrl)) {
                        contact.setServerlUrl(serverUrl);
                        if (contact.getContactType() == ContactType.Self) {
                            // Only Self contacts upload a thumbnail; if that upload fails, the
                            // record still goes up with the thumbnail value it already had.
                            String serverThumb = uploadFile(contact.getLocalThumb(), isRemote);
                            if (!TextUtils.isEmpty(serverThumb)) {
                                contact.setServerThumb(serverThumb);
                            }
                        }
                        isSuccess = uploadContact(contact);
                    }
                } else {
                    contact.setServerlUrl("");
                    isSuccess = uploadContact(contact);
                }
                // A failure leaves modified set, so the contact is tried again on the next pass;
                // it is counted as skipped.
                if (isSuccess) {
                    markSynced(contact);
                    uploadCount++;
                } else {
                    abortCount++;
                }
                downloadedIds.add(contact.getId());
            }
        } catch (SQLException exc) {
            LogUtils.logError(exc);
            dbError = true;
        } catch (BaseAwsException exc) {
            LogUtils.logError(exc);
            dbError = true;
        } catch (BaseCryptoException exc) {
            LogUtils.logError(exc);
            dbError = true;
            NotificationHelper.showCryptoError(context);
        }
        // An exception stops the loop; contacts already marked synced stay so, but the counts are
        // not written and the run is marked failed.
        if (dbError) {
            syncResult.databaseError = true;
            status = Status.Failed;
        } else {
            // Plain assignment, since this pass writes the counts first and downloadNewContacts
            // adds to them.
            syncResult.stats.numUpdates = uploadCount;
            syncResult.stats.numSkippedEntries = abortCount;
        }
        return downloadedIds;
    }

    /**
     * Returns null for an empty name, a missing file, a file over quota, or a transfer whose
     * status is not COMPLETED.
     */
    private String uploadFile(String fileName, boolean encrypt) {
        String serverUrl = null;
        if (!TextUtils.isEmpty(fileName)) {
            File localFile = new File(fileName);
            if (localFile.exists() && hasQuota(localFile.length())) {
                UploadTransfer uploadTransfer = new UploadTransfer(context, transferManager,
                        "vci-v2-owner-video", localFile, (encrypt) ? provider : null);
                uploadTransfer.start(true);
                if (uploadTransfer.status == TransferModel.Status.COMPLETED) {
                    serverUrl = uploadTransfer.serverUrl;
                    // The stored total grows by each uploaded file so later hasQuota checks in
                    // this pass see it; for example 100000 stored bytes plus a 5000000-byte file
                    // give 5100000.
                    usage = new Pair<Integer, Long>(usage.first, usage.second + localFile.length());
                }
            }
        }
        return serverUrl;
    }

    private boolean uploadContact(VContact contact) throws BaseAwsException, BaseCryptoException {
        // True only when the contact record is stored on the server and, if it has options, those
        // are stored too; options are encrypted unless the server copy is a Self contact.
        boolean isSuccess = true;
        SdbVContact serverContact = SdbVContact.uploadToServer(simpleDb, contact, ownerId);
        if (serverContact != null) {
            VOptions options = contact.getOptions();
            boolean doEncrypt = serverContact.getContactType() != ContactType.Self;
            if (options != null) {
                SdbVOptions serverOptions = SdbVOptions.uploadToServer(simpleDb, options, ownerId, doEncrypt);
                if (serverOptions == null) {
                    isSuccess = false;
                }
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    private void downloadNewContacts(Set<String> cloudUploadedIds) {
        if (status != SyncManager.Status.InProgress) {
            return;
        }
        String nextToken = null;
        boolean completed = false;
        int downloadCount = 0;
        int abortCount = 0;
        try {
            // Pages through the owner's server contacts, passing back each returned token until an
            // empty one ends the loop.
            do {
                Pair<List<SdbVContact>, String> contactInfo = SdbVContact.select(simpleDb, ownerId, nextToken);
                for (SdbVContact serverContact : contactInfo.first) {
                    // A server contact is taken only if it has a video URL, was not handled by
                    // this pass's upload, and isLocallyValid allows it.
                    if (!TextUtils.isEmpty(serverContact.getServerlUrl()) && !cloudUploadedIds.contains(serverContact.getId())
                            && isLocallyValid(serverContact)) {
                        if (localizeContact(serverContact)) {
                            // The server contact is passed as a VContact here, so the server copy
                            // with its new local paths is what gets stored.
                            markSynced(serverContact);
                            downloadCount++;
                        } else {
                            abortCount++;
                        }
                    }
                }
                nextToken = contactInfo.second;
            } while (!TextUtils.isEmpty(nextToken));
            // Reached only after the last page; any exception leaves completed false and marks the
            // run failed without adding the counts.
            completed = true;
        } catch (BaseAwsException exc) {
            LogUtils.logError(exc);
        } catch (SQLException exc) {
            LogUtils.logError(exc);
        } catch (IOException exc) {
            LogUtils.logError(exc);
        } catch (BaseCryptoException exc) {
            LogUtils.logError(exc);
            NotificationHelper.showCryptoError(context);
        }
        if (!completed) {
            syncResult.databaseError = true;
            status = Status.Failed;
        } else {
            syncResult.stats.numUpdates += downloadCount;
            syncResult.stats.numSkippedEntries += abortCount;
        }
    }

    private boolean localizeContact(SdbVContact serverContact) throws IOException {
        File localFile = null;
        boolean doDecrypt = serverContact.getContactType() != ContactType.Self;
        String localPath = serverContact.getLocalUrl();
        // Returns false when the server contact has no local path, or when the file is missing and
        // its download does not complete; an existing file is reused without downloading.
        if (!TextUtils.isEmpty(localPath)) {
            localFile = new File(localPath);
            if (!localFile.exists()) {
                DownloadTransfer downloadTransfer = new DownloadTransfer(context, transferManager,
                        "vci-v2-owner-video", serverContact.getServerlUrl(), false,
                        (doDecrypt) ? provider : null);
                downloadTransfer.start(true);
                if (downloadTransfer.status == TransferModel.Status.COMPLETED) {
                    localFile = downloadTransfer.file;
                } else {
                    localFile = null;
                }
            }
        }
        if (localFile != null) {
            Uri localUri = VideoThumbnails.toUri(localFile);
            Uri thumbUri = VideoThumbnails.createThumbnailFromUri(context, localUri);
            String localUrl = localUri.toString();
            // A failed thumbnail is stored as null while the video path is still set and true is
            // returned.
            String localThumb = (thumbUri == null) ? null : thumbUri.toString();
            serverContact.setLocalUrl(localUrl);
            serverContact.setLocalThumb(localThumb);
            return true;
        }
        return false;
    }

    private void markSynced(VContact contact) throws SQLException {
        // Options are cleared and saved before the contact; createOrUpdate inserts a row that is
        // not yet stored.
        VOptions options = contact.getOptions();
        if (options != null) {
            options.setModified(false);
            optionsDao.createOrUpdate(options);
        }
        contact.setModified(false);
        contactDao.createOrUpdate(contact);
    }

    private boolean isLocallyValid(SdbVContact serverContact) throws SQLException {
        VContact localContact = contactDao.queryForId(serverContact.getId());
        // Valid when there is no local row, or the row has no video path and is not deleted; a
        // deleted row with no path is not fetched again.
        boolean isValid = localContact == null
                || (TextUtils.isEmpty(localContact.getLocalUrl()) && !localContact.isDeleted());
        // A known contact is fetched again when its local video file has gone missing.
        if (!isValid && localContact != null && !TextUtils.isEmpty(localContact.getLocalUrl())) {
            File localFile = new File(localContact.getLocalUrl());
            isValid = !localFile.exists();
        }
        // Even a valid contact is dropped when its address-book entry or group no longer exists on
        // the device; other contact types skip this check.
        if (isValid && localContact != null) {
            ContentResolver cr = context.getContentResolver();
            ContactType ctype = localContact.getContactType();
            if (ctype == ContactType.Addressbook) {
                String lookupKey = localContact.getContactLookup();
                Uri lookupUri = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                Uri contactUri = ContactsContract.Contacts.lookupContact(cr, lookupUri);
                isValid = (contactUri != null);
            } else if (ctype == ContactType.Group) {
                isValid = ContactUtils.findGroup(cr, localContact.getGroupId()) != null;
            }
        }
        return isValid;
    }

    private boolean hasQuota(long usedBytes) {
        // A file must be under 20971520 bytes and must keep the stored total at most 524288000
        // bytes; for example 524000000 stored plus 300000 gives 524300000, which fails.
        return usedBytes < 20971520L
                && usage.second + usedBytes <= 524288000L;
    }
}
