/*
 * Base for an S3 transfer tied to the signed-in account, holding a TransferManager, a progress
 * listener and the local video directory. Construction fails without an account id, and each
 * instance takes the next id from a static counter. Helpers map S3 names back to local files and
 * map keys to temporary cache files.
 */
package org.mitarex.avesha.vcicore.aws.s3.models;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.transfer.TransferManager;

import java.io.File;

import unnamed.AccountHelper;
import unnamed.AppConfig;
import unnamed.CacheDirs;

/**
 * Each instance gets a sequential id.
 */
public abstract class TransferModel {
  private static final String TAG = TransferModel.class.getSimpleName();

  private static int nextId = 1;
  public final int id;

  public final String userId;
  public final ProgressListener transferListener;

  private final Context context;
  public final TransferManager transferManager;

  public File baseDir;
  /**
   * The first %s is a directory part and the second is the local name after "vr-name_", which
   * getLocalFile strips back out.
   */
  public static final String FILE_NAME_FORMAT = "%s" + File.separatorChar + "vr-name_%s";

  /**
   * Throws IllegalStateException when the account has no id.
   */
  public TransferModel(Context context, TransferManager transferManager, ProgressListener transferListener) {
    this.context = context;
    this.transferManager = transferManager;
    this.baseDir = new File(AppConfig.videoCallDir);
    AccountHelper accountHelper = AccountHelper.getInstance(context);
    Account account = accountHelper.getAccount();
    this.userId = account != null ? accountHelper.accountManager.getUserData(account, "account-id") : null;
    if (TextUtils.isEmpty(userId)) {
      throw new IllegalStateException("Anonymous user, you cannot upload files");
    }
    this.transferListener = transferListener;

    // Assigned after the account check, so a failed construction uses up no id.
    id = nextId++;
  }

  /**
   * Example: "u1/vr-name_clip.mp4" → baseDir/clip.mp4. Only the first "vr-name_" counts, and names
   * without it give null.
   */
  public final File getLocalFile(String s3Name) {
    File localFile = null;
    int firstPos = s3Name.indexOf("vr-name_");
    if (firstPos != -1) {
      String fileName = s3Name.substring(firstPos + "vr-name_".length());
      localFile = new File(this.baseDir, fileName);
    }
    return localFile;
  }

  public final File getTempFile(String key) {
    // Placed in the internal cache dir as key + ".tmp"; separators in the key become
    // subdirectories.
    return new File(CacheDirs.getInternalCacheDir(context), key + ".tmp");
  }

  public static enum Status {
    IN_PROGRESS, PAUSED, CANCELED, COMPLETED, FAILED
  }
}
