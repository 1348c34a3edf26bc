/*
 * Rating action. When the settings hold a call id, it shows a rating dialog; on OK it writes the
 * chosen score to the video and its stored comment, then emits a done state or a failure message.
 * Cancel emits a done state with nothing written, and a missing call id emits the failure message
 * without a dialog. The dialog is built on the main thread and its result observed on the io
 * scheduler, so submitRating runs off the main thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.ui.VideoItemContextMenu;
import org.mitarex.avesha.videocallid.R;

final class RateMenuItem extends BaseMenuItem {

    RateMenuItem(@NonNull Context context, @NonNull VideoItemContextMenu menu, @NonNull ItemVideo video, @NonNull UploadQuota settings) {
        super(context, menu, video, settings);
    }

    @SuppressLint("InflateParams")
    private Single<Pair<Boolean, Integer>> showRatingDialog(Activity activity) {
        // Emits (true, rating) from OK and (false, 0) from cancel; the rating bar starts at the
        // user's current score.
        return Single.<Pair<Boolean, Integer>>create(emitter -> {
            if (emitter.isDisposed())
                return;

            ItemVideo video = getVideo();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.aws_title_rateit);
            LayoutInflater inflater = LayoutInflater.from(activity);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.aws_dlg_rate, null);
            final RatingBar rate = (RatingBar) dialogView.findViewById(R.id.rbScore);
            rate.setRating(video.getYourScore());
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                // The float rating is truncated, so 3.5 stars is sent as 3.
                emitter.onSuccess(new Pair<>(true, (int) rate.getRating()));
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                emitter.onSuccess(new Pair<>(false, 0));
            });

            builder.create().show();
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io());
    }

    /**
     * Keeps the video's local score and the user's comment in step. With an existing comment the
     * total moves by the difference, so old 3 and new 5 add 2; a new score of 0 also lowers the
     * score count and marks the comment for deletion. Without a comment, only a positive score
     * creates one, authored by the call id. Returns false after logging if any store call throws.
     */
    private boolean submitRating(String commentAuthor, int newScore) {

        final ItemVideo video = getVideo();
        final boolean hasYourComment = video.isExistsYourComment();
        boolean apply = true;

        String commentIdForRemove = null;
        Comment comment = null;
        boolean add = false;

        if (hasYourComment) {
            comment = video.getYourComment();
            final int old = (int)video.getYourScore();
            final int diff = newScore - old;
            video.updateScore(diff);

            if (newScore == 0) {
                video.decrementScoreCount();
                commentIdForRemove = comment.getCommentId();
            } else {
                comment.setScore(newScore);
            }
        } else {
            // With no prior comment and a score of 0, nothing changes locally, but updateScores
            // below still runs.
            if (newScore > 0) {
                video.setScore(newScore);
                add = true;
                comment = Comment.create(video.getId(), commentAuthor, "noname", newScore, null);
            }
        }

        // The in-memory changes above are made before these calls and stay in place if one of them
        // throws.
        try {
            VideoStore.updateScores(video);

            if (commentIdForRemove != null) {
                CommentStore.deleteComment(commentIdForRemove);
                video.setYourComment(null);
            } else if (comment != null) {
                if (add) {
                    CommentStore.putComment(comment);
                } else {
                    CommentStore.updateComment(comment);
                }

                video.setYourComment(comment);
            }
        } catch (Exception e) {
            LogUtils.logError(e);
            apply = false;
        }

        return apply;
    }

    @Override public Single<MenuState> create(@NonNull Activity activity, @Nullable Observer<MenuLabel> progress) {
        // getCallId is read when create is called, not when the Single is subscribed.
        return Single.just(getSettings().getCallId())
                .flatMap(optional -> {
                    if (optional.isPresent()) {
                        return Single.just(optional.get())
                                .flatMap(callId -> onRatingSelected(activity, callId));
                    }
                    return Single.just(itemForRes(R.string.aws_msg_NotUpdateVideoRingtone));
                });
    }

    private Single<MenuState> onRatingSelected(Activity activity, String callId) {
        return showRatingDialog(activity)
                .flatMap(params -> {
                    final boolean state = params.first;
                    final int score = params.second;
                    if (state) {
                        return Single.just(submitRating(callId, score))
                                .map(applied -> {
                                    final MenuState item;
                                    if (applied) {
                                        item = itemWithoutMessage();
                                    } else {
                                        item = itemForRes(R.string.aws_msg_NotUpdateVideoRingtone);
                                    }
                                    return item;
                                });
                    } else {
                        return Single.just(itemWithoutMessage());
                    }
                });
    }
}
