/*
 * Activity shown as a confirmation dialog for one video item, whose id comes from the intent.
 * onCreate injects services, registers with the upload quota if it is not ready, and starts a
 * background fetch of the item. It then binds the OK and Cancel buttons. On OK, onConfirm runs the
 * download presenter right away if the item is already loaded and the quota is ready. Otherwise
 * VideoItemTaskLoader shows a progress dialog, waits up to one minute for the quota, fetches the
 * item and hands it to showVideoItem. videoItem is written by the fetch thread and read by
 * onConfirm on the main thread.
 */
package org.mitarex.avesha.vcicore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.mitarex.avesha.ui.widget.UiLifecycle;
import org.mitarex.avesha.util.taskprogress.TaskProgressDialogFragment;
import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppComponentHolder;
import unnamed.LogUtils;
import unnamed.MessageLoader;
import unnamed.ResultListener;
import unnamed.UploadQuota;
import unnamed.VideoMenuFactory;
import unnamed.VideoStore;

/**
 * Asks the user to confirm downloading a video item that is fetched by its id
 * from the AWS backend.
 */

public class DialogActivity extends BaseActivity {

    private static final String TAG = "DialogActivity";
    /**
     * Intent extra keys; the video id key is the one onCreate reads.
     */
    private static final String ARG_VIDEO_ITEM = "video-item-id";
    private static final String ARG_DIALOG = "dialog-id";
    private static final int DIALOG_VIDEO_ITEM = 1;

    private String videoItemId;
    private ItemVideo videoItem;

    public UploadQuota uploadQuota;
    public VideoMenuFactory videoMenuFactory;

    /**
     * Together these flags open the dialog in a task of its own that is not kept in history or
     * recents.
     */
    private static Intent dialogIntent(Context context, int dialog) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(ARG_DIALOG, dialog);
        return intent;
    }

    /**
     * Builds the launch intent; an empty or missing id makes onCreate finish at once.
     */
    public static Intent createIntent(Context context, String videoItemId) {
        Intent intent = dialogIntent(context, DIALOG_VIDEO_ITEM);
        intent.putExtra(ARG_VIDEO_ITEM, videoItemId);
        return intent;
    }

    /**
     * Results are observed on the main thread. When the download is not done, a snackbar shows the
     * result's extra text, and the activity finishes in both cases. An error is only logged and
     * does not finish the activity.
     */
    private void showVideoItem(ItemVideo videoItem) {
        bindLifecycle(UiLifecycle.Activity.OnDestroy,
                videoMenuFactory.createPresenter(VideoItemContextMenu.DownloadVideo, videoItem)
                        .create(this, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if(!result.isDone()) {
                                Snackbar.make(getRootView(), result.getExtra(), Snackbar.LENGTH_LONG).show();
                            }
                            finish();
                }, LogUtils::logError));
    }
    /**
     * The fetch runs on a new thread to keep the network call off the main thread. If the user
     * confirms before it completes, onConfirm sees null and uses the loader path.
     */
    private void loadVideoItem() {
        new Thread(() -> {
            videoItem = fetchVideoItem(videoItemId);
            if (videoItem == null) {
                showMessage(R.string.msg_err_server);
                finish();
            }
        }).start();
    }
    private void bindButtons() {
        findViewById(R.id.btnCancel).setOnClickListener(v -> finish());
        findViewById(R.id.btnOk).setOnClickListener(v -> onConfirm());
    }
    /**
     * Returns null when VideoStore throws AmazonServiceException, which is logged; other
     * exceptions propagate.
     */
    private static ItemVideo fetchVideoItem(final String videoItemId) {
        ItemVideo video = null;
        try {
            video = VideoStore.getVideoByName(videoItemId);
        } catch (AmazonServiceException e) {
            LogUtils.logError(e);
        }
        return video;
    }

    protected void onConfirm() {
        // Both conditions must hold for the direct path; otherwise the loader fetches the item
        // again after waiting for the quota.
        if(videoItem != null && uploadQuota.isReady()) {
            showVideoItem(videoItem);
        } else {
            VideoItemTaskLoader.start(this, videoItemId, new ResultListener() {

                @Override
                public void onComplete() {
                    finish();
                }

                @Override
                public void onResult(Object result) {
                    // Any result that is not an ItemVideo, including null, shows the server error
                    // and finishes.
                    if (result instanceof ItemVideo) {
                        showVideoItem((ItemVideo) result);
                    } else {
                        showMessage(R.string.msg_err_server);
                        finish();
                    }
                }
            }, uploadQuota);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        videoItemId = intent.getStringExtra(ARG_VIDEO_ITEM);
        // Finishing and returning here skips injection, loading and layout when no id was passed.
        if(TextUtils.isEmpty(videoItemId)) {
            finish();
            return;
        }

        AppComponentHolder.get().inject(this);
        if(!uploadQuota.isReady()) {
            uploadQuota.addListener(null);
        }

        // The fetch starts before the layout is set; buttons are bound after setContentView
        // because findViewById needs the layout.
        loadVideoItem();

        setContentView(R.layout.activity_dialog);
        bindButtons();
    }

    /**
     * Loader shown with a progress dialog: waits for the user session to become ready
     * and then fetches the video item from the backend.
     */
    static final class VideoItemTaskLoader extends MessageLoader {

        private final String videoId;
        private final UploadQuota uploadQuota;

        private VideoItemTaskLoader(Context context, String videoId, UploadQuota uploadQuota) {
            super(context);
            this.videoId = videoId;
            this.uploadQuota = uploadQuota;
        }

        /**
         * The loader gets the application context, not the activity, and the progress dialog can
         * be cancelled; listener receives the loader's result.
         */
        public static void start(BaseActivity fragment, String videoItemId, ResultListener listener, UploadQuota uploadQuota) {
            VideoItemTaskLoader loader = new VideoItemTaskLoader(fragment.getApplicationContext(), videoItemId, uploadQuota);
            TaskProgressDialogFragment.Builder builder = new TaskProgressDialogFragment.Builder(fragment, loader, fragment.getString(R.string.msg_wait));
            builder.setCancelable(true)
                    .setTask(listener)
                    .show();
        }

        @Override
        public Bundle buildBundle() {
            // No arguments are needed, because the loader carries videoId and uploadQuota in its
            // fields.
            return null;
        }

        @Override
        public Object loadInBackground() {
            //if the user session is not ready, block this thread until
            //the session reports that it is ready or unavailable
            if(!uploadQuota.isReady()) {
                // A count of one means either callback releases the wait; a second countDown has
                // no further effect.
                final CountDownLatch latch = new CountDownLatch(1);
                uploadQuota.addListener(new UploadQuota.Listener() {
                    @Override
                    public void onReady() {
                        latch.countDown();
                    }
                    @Override
                    public void onUnavailable() {
                        latch.countDown();
                    }
                });
                try {
                    //wait at most one minute, then try to fetch the video anyway
                    latch.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    LogUtils.logError(e);
                    // An interrupted wait returns null without fetching.
                    return null;
                }
            }
            // Reached after the quota is ready, unavailable or the minute has passed, so the fetch
            // is attempted in all three cases.
            return fetchVideoItem(videoId);
        }
    }
}
