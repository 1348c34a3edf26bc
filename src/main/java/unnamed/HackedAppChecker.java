/*
 * Checks whether the installed package is signed with an expected certificate and, if not, reports
 * the event and uploads the package file once per content hash. The constructor assembles the
 * expected MD5 values from two base strings by replacing segments with string resources. start
 * runs createCheckTask on the io scheduler when a network is available. The task acts only when
 * remote config enables it and the signature check fails, then hashes the APK at its source path
 * and uploads it through StorageUploader unless that hash is already recorded in private
 * preferences. A successful upload records the hash, so later runs on the same file complete
 * without uploading.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.mitarex.avesha.vcicore.VCIException;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.videocallid.R;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class HackedAppChecker {
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    final List<String> expectedHashes;
    private static final String TAG = "cmr";
    /**
     * Base values, each holding a segment that the constructor replaces with a resource string.
     */
    private static final List<String> signatureHashes = new ArrayList<>(2) ;
    static  {
        signatureHashes.add("8FC01402759F8A084500F1F2");
        signatureHashes.add("5C0608A0FDFE28363700A1C2");
    }
    private final Context context;
    private final RemoteConfig settings;
    private final AnalyticsLogger analytics;
    private Disposable disposable;

     HackedAppChecker(Context context, RemoteConfig settings, AnalyticsLogger analytics) {
        this.context = context;
        this.settings = settings;
        this.analytics = analytics;
        expectedHashes = new ArrayList<>(signatureHashes.size());
        // The placeholder suffixes are completed with values from string resources
        for (String base : signatureHashes) {
            String hash = base;
            // Both replacements are tried on every base, so each segment is swapped wherever it
            // appears; a base lacking a segment keeps that part unchanged.
            hash = hash.replace("00F1F2", context.getString(R.string.EXTRA_PROP_KEY_1));
            hash = hash.replace("00A1C2", context.getString(R.string.EXTRA_PROP_KEY_2));
            expectedHashes.add(hash);
        }
    }


    private boolean isMd5Checked(String md5) {
        return getCheckedHashes().contains(md5);
    }


    private void markChecked(String md5) {
        // Adds the hash to the stored set and writes the set back with apply, which commits
        // asynchronously.
        Set<String> checked = getCheckedHashes();
        checked.add(md5);
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("checked_md5", checked);
        editor.apply();
    }

    private static Throwable createError(String msg) {
        return new VCIException(msg);
    }


    /**
     * Cancels any earlier check, so start does not leave two subscriptions from this instance
     * running at once.
     */
    private void disposeRequest() {
        if (null != disposable) {
            disposable.dispose();
            disposable = null;
        }
    }


    @SuppressLint("PackageManagerGetSignatures")
    private  boolean isSignatureValid() {
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            // Only a package with exactly one signer can pass: the MD5 of that certificate's bytes
            // is hex-encoded, upper-cased with the default locale and looked up in expectedHashes.
            // Any exception, such as a failed package lookup or digest, counts as invalid.
            if (signatures.length == 1) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(signatures[0].toByteArray());
                String currentHash = FileUtils.toHex(md.digest()).toUpperCase(Locale.getDefault());

                if (expectedHashes.contains(currentHash)) {
                    return  true;
                }
            }

        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return  false;
    }

    private String getSourcePath() {
        try {
            // Returns the APK path from applicationInfo.sourceDir, or null if the package lookup
            // fails.
            String mainApkFilePath = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).applicationInfo.sourceDir;

            return mainApkFilePath;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(e);
        }
        return null;
    }


    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("extra_chared_props", Context.MODE_PRIVATE);
    }

    public void start() {
        disposeRequest();
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // Without a network the check is skipped entirely; errors from the task are only
            // logged.
            disposable = createCheckTask().subscribeOn(Schedulers.io()).subscribe(() -> {}, LogUtils::logError);
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    Completable createCheckTask() {

        return Completable.create(emitter -> {

            // If the subscriber has already disposed, the emitter signals nothing.
            if (!emitter.isDisposed()) {
                // A disabled setting or a valid signature ends in onComplete without hashing or
                // uploading.
                if (settings.isExtPropsEnabled() && !isSignatureValid()) {
                    analytics.logEvent(AnalyticEvent.HackedApp);
                    String srcFile = getSourcePath();
                    if (TextUtils.isEmpty(srcFile)) {
                        emitter.onError(createError("Error retrieve path to self"));
                        return;
                    }

                    String md5 = FileUtils.computeFileMd5(srcFile);
                    if (TextUtils.isEmpty(md5)) {
                        emitter.onError(createError("Error calc md5 of file:" + srcFile));
                        return;
                    }
                    if (!isMd5Checked(md5)) {
                        // The upload result arrives in a callback, so the task returns here and
                        // completes or fails from that callback; the hash is stored only on
                        // success, so a failed upload is tried again on the next start.
                        StorageUploader.upload(context, "crack-app", md5, srcFile, isSuccessful -> {

                                    if (isSuccessful) {
                                        markChecked(md5);
                                        emitter.onComplete();
                                    }else{
                                        emitter.onError(createError("Error send file to remote storage"));
                                    }


                                }
                        );
                        return;

                    }
                }
                emitter.onComplete();
            }
        });
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    Set<String> getCheckedHashes() {
        SharedPreferences prefs = getPrefs();
        // Returns an empty set when nothing has been stored yet.
        return prefs.getStringSet("checked_md5", new HashSet<>());
    }
}
