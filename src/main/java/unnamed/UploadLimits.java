/*
 * Decides whether a video may be uploaded and shows a dialog that explains the limits. Four checks
 * apply: an upload-count limit of 20 (finished plus running uploads), a 20 MiB size limit, a
 * two-minute duration limit, and a set of banned file-name patterns compiled on first use. A
 * separate 500 MiB total-quota check covers existing items. Every check first requires the tracker
 * to report ready.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mitarex.avesha.vcicore.aws.sdb.ItemVideo;
import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;
import org.mitarex.avesha.videocallid.R;

/**
 * Functions related to limits of uploading video to backend
 */
@SuppressLint("InflateParams")
public final class UploadLimits {

    /**
     * A name is rejected if it contains any of these anywhere. The patterns are eight digits,
     * underscore, six digits; hex groups of 8-4-4-4-12; any run of 13 digits; or "video-" followed
     * by digit groups of 4, 2 and 2.
     */
    private static final String bannedNamePatterns[] = {
            ".*[0-9]{8}_[0-9]{6}.*",
            ".*[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}.*",
            ".*[0-9]{13}.*",
            ".*video-[0-9]{4}-[0-9]{2}-[0-9]{2}.*"
    };

    /**
     * Null until isNameAllowed first runs compilePatterns.
     */
    private static List<Pattern> patterns;

    private UploadLimits() {}

    private static void compilePatterns() {
        patterns = new ArrayList<>();
        for(String pattern : bannedNamePatterns) {
            patterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
        }
    }

    /**
     * Shows the dialog with only an OK button, whose listener is null. The dialog closes on tap
     * and changes no state.
     */
    public static void showLimitsDialog(
            final Context context,
            final VideoDetails details,
            final UploadQuota tracker) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context,
                UiResources.getAlertDialogTheme());

        View dialogView = createLimitsView(context, details, tracker);

        alertDialog.setTitle(R.string.aws_limit_dlg_title);
        alertDialog.setView(dialogView);
        alertDialog.setPositiveButton(R.string.btn_ok, null);
        alertDialog.create().show();
    }

    /**
     * All six conditions must hold. The count test is strict: 18 done plus 1 active gives 19,
     * which is allowed, while 19 plus 1 gives 20, which is refused. Size may equal 20971520 bytes
     * exactly, and duration may equal 120000 ms exactly.
     */
    public static boolean canUpload(
            final VideoDetails details,
            final UploadQuota tracker) {
        return tracker.isReady() &&
            !tracker.isLimitReached() &&
            isNameAllowed(details.getName()) &&
            ((tracker.getUsedTime() + ServiceUploadVideo.getActiveCount()) < 20L) &&
            details.getFileSize()   <= 20971520L && // 20 MB
            details.getDuration()   <= 120000L; // 2 minutes
    }

    /**
     * Patterns are compiled case-insensitive, so lowercase hex still matches.
     */
    private static boolean isNameAllowed(final String name) {
        if (patterns == null) {
            compilePatterns();
        }
        for(Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(name);
            // find() searches anywhere in the name, so one hit in any pattern rejects it.
            if (matcher.find()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inclusive limit of 524288000 bytes. For example, a total of 500,000,000 plus a
     * 30,000,000-byte video gives 530,000,000, so the method returns false.
     */
    public static boolean fitsQuota(final ItemVideo video, final UploadQuota tracker) {
        return (tracker.isReady() &&
                (tracker.getTotalTime() + video.getSize()) <= 524288000L); // 500 MB
    }

    @SuppressLint("InflateParams")
    private static View createLimitsView(
            final Context context,
            final VideoDetails details,
            final UploadQuota tracker) {
        View view = LayoutInflater.from(context).inflate(R.layout.aws_dlg_show_limits, null);

        // When the tracker is not ready, the inflated layout is returned with none of its fields
        // filled.
        if(tracker.isReady()) {
            final long needUploadCount = tracker.getUsedTime() + ServiceUploadVideo.getActiveCount();
            final TextView tvUploadAllowed = view.findViewById(R.id.tvUploadAllowed);
            // The allowed count is padded to two digits, so 20 shows as "20" and the same format
            // would show 5 as "05".
            tvUploadAllowed.setText(String.format(Locale.getDefault(), "%02d", 20L));
            final TextView tvUploadHaved = view.findViewById(R.id.tvUploadHave);
            tvUploadHaved.setText(String.format(Locale.getDefault(), "%d", needUploadCount));
            // Red marks the same count at which canUpload refuses, 20 or more. Size and duration
            // turn red only above their limits, matching canUpload's inclusive bounds.
            if (needUploadCount >= 20L) {
                tvUploadHaved.setTextColor(Color.RED);
            }

            final TextView tvFileSizeAllowed = view.findViewById(R.id.tvFileSizeAllowed);
            final String allowedFileSize = ConvertUtils.formatFileSize(20971520L);
            tvFileSizeAllowed.setText(allowedFileSize);
            final TextView tvFileSizeHaved = view.findViewById(R.id.tvFileSizeHaved);
            final String haveFileSize = ConvertUtils.formatFileSize(details.getFileSize());
            tvFileSizeHaved.setText(haveFileSize);
            if (details.getFileSize() > 20971520L) {
                tvFileSizeHaved.setTextColor(Color.RED);
            }

            final TextView tvVideoDurationAllowed = view.findViewById(R.id.tvVideoDurationAllowed);
            final String allowedDuration = VideoThumbnails.formatDuration(120000);
            tvVideoDurationAllowed.setText(allowedDuration);
            final TextView tvVideoDurationHaved = view.findViewById(R.id.tvVideoDurationHaved);
            final String haveDurationSize = VideoThumbnails.formatDuration(details.getDuration());
            tvVideoDurationHaved.setText(haveDurationSize);
            if (details.getDuration() > 120000L) {
                tvVideoDurationHaved.setTextColor(Color.RED);
            }

            final TextView tvVideoContentNotComply = view.findViewById(R.id.tvVideoContentNotComply);
            tvVideoContentNotComply.setText(Html.fromHtml(context.getString(R.string.aws_limit_video_content_does_not_comply)));
            // The content notice appears only when the name fails the banned-pattern check.
            tvVideoContentNotComply.setVisibility(isNameAllowed(details.getName()) ? View.GONE : View.VISIBLE);
        }

        return view;
    }

    public static boolean fitsQuotaItem(final ItemVideo video, final UploadQuota callTracker) {
       return fitsQuota(video, callTracker);
    }
}
