/*
 * Lets the user tick tags in a multi-choice dialog and converts between tag values and their
 * display titles. Two string-array resources are read as parallel arrays, so index i in the values
 * matches index i in the titles, and checked records each tick at the same index. The dialog
 * writes ticks into checked; OK reports the joined titles, and getSelectedTags returns the
 * matching values.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mitarex.avesha.videocallid.R;

public final class TagSelectionDialog {
    private final Context context;
    private final String[] tagValues;
    private final String[] tagTitles;
    private final boolean[] checked;
    private TagSelectionListener listener;

    public TagSelectionDialog(Context context) {
        this.context = context;
        Resources res = context.getResources();
        tagValues = res.getStringArray(R.array.aws_tags);
        tagTitles = res.getStringArray(R.array.aws_tags_title);
        // Sized from the values array, so the titles array must be at least as long, since every
        // loop indexes both with the same i.
        checked = new boolean[tagValues.length];
    }

    public String getSelectedTitles() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                buf.append(tagTitles[i]).append(", ");
            }
        }
        if (buf.length() > 0) {
            // Removes the final comma but keeps the space after it: titles A and B build "A, B, "
            // and return "A, B ".
            buf.deleteCharAt(buf.length() - 2);
        }
        return buf.toString();
    }

    public String formatTitles(String[] tags) {
        StringBuilder buf = new StringBuilder();
        if (tags != null) {
            // Stored tags are matched against the values; a tag not among them is skipped, and a
            // null array gives an empty string.
            List<String> tagCollection = Arrays.asList(tagValues);
            for (String tag : tags) {
                int index = tagCollection.indexOf(tag);
                if (index != -1) {
                    buf.append(tagTitles[index]).append(", ");
                }
            }
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 2);
            }
        }
        return buf.toString();
    }

    public void show(TagSelectionListener selectionListener) {
        listener = selectionListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context,
                UiResources.getAlertDialogTheme()
        );
        builder.setTitle(R.string.aws_titleTags);
        // The same checked array is handed to the dialog, so ticks persist between show calls on
        // one instance and reappear when it opens again.
        builder.setMultiChoiceItems(
                tagTitles,
                checked,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                }
        );
        builder.setPositiveButton(
                R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onTagsSelected(getSelectedTitles());
                        }
                    }
                }
        );
        // Back presses and outside taps do not dismiss the dialog, so OK is its only way out.
        builder.setCancelable(false);
        builder.create().show();
    }

    public List<String> getSelectedTags() {
        List<String> result = new ArrayList<String>(checked.length);
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                result.add(tagValues[i]);
            }
        }
        return result;
    }

    public interface TagSelectionListener {
        void onTagsSelected(String tags);
    }
}
