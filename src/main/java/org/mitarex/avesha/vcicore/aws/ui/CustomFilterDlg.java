/*
 * Shows a dialog that collects a caption fragment and a set of tags, then turns them into a
 * where-clause string. It hands that string back through notifyResult and closes. bindViews wires
 * the caption field, the tag label and both buttons when the view is created. The tag picker is
 * created later, in onActivityCreated. Picking tags only changes the label text; OK builds the
 * clause from the picker's current selection, and Cancel closes without a result.
 */
package org.mitarex.avesha.vcicore.aws.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.mitarex.avesha.ui.widget.BaseDialogFragment;
import org.mitarex.avesha.videocallid.R;

import unnamed.TagSelectionDialog;

public class CustomFilterDlg extends BaseDialogFragment implements TagSelectionDialog.TagSelectionListener {

  private static final String TAG = "CustomFilterDlg";
  private EditText captionInput;
  private TextView tagsView;
  /**
   * Created in onActivityCreated, which runs after onCreateView has bound the views; it holds the
   * tag selection that applyFilter reads.
   */
  private TagSelectionDialog tagPicker;

  /**
   * Shows a new instance of this dialog.
   *
   * @param activity Host activity.
   * @return The shown instance of CustomFilterDlg.
   */
  public static CustomFilterDlg showDialog(FragmentActivity activity) {

    return (CustomFilterDlg) BaseDialogFragment.showFragment(activity, CustomFilterDlg.class, TAG, null);
  }

  /**
   * Delivers the clause before dismissing. dismissAllowingStateLoss does not throw if the host's
   * state has already been saved.
   */
  private void returnResult(@NonNull String whereFilter) {
    notifyResult(whereFilter);
    dismissDialog();
  }

  private void dismissDialog() {
    dismissAllowingStateLoss();
  }

  private void bindViews(@NonNull View root) {
    captionInput = (EditText) root.findViewById(R.id.etCaption);
    tagsView = (TextView) root.findViewById(R.id.tvTags);
    tagsView.setOnClickListener(view -> openTagPicker());

    Button btnOk = (Button) root.findViewById(R.id.btnOk);
    btnOk.setOnClickListener(view -> applyFilter());

    Button btnCancel = (Button) root.findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(view -> cancel());
  }

  protected void openTagPicker() {
    // Passes this fragment as the TagSelectionListener argument, which is how onTagsSelected gets
    // called.
    tagPicker.show(this);
  }

  @Override
  public void onTagsSelected(@NonNull String selectedTags) {
    // Only the label changes here; applyFilter reads the tags from tagPicker, not from this text.
    tagsView.setText(selectedTags);
  }

  /**
   * Builds the Amazon SDB where-clause from the entered caption and the selected tags.
   */
  @SuppressLint("DefaultLocale")
  protected void applyFilter() {
    StringBuilder whereFilter = new StringBuilder();

    String caption = captionInput.getText().toString();
    if (!TextUtils.isEmpty(caption)) {
      // single quotes are doubled so the caption cannot break out of the string literal
      whereFilter.append("caption_lowcase").append(" like '%")
          .append(caption.trim().toLowerCase().replace("'", "''")).append("%'");
    }
    // A single tag gives a plain membership test, while several tags use every(tag). For caption
    // "Bob's" with tags a and b, the result is caption_lowcase like '%bob''s%' AND every(tag)
    // in('a','b'). Tag a alone gives tag in('a'). With neither input, the empty string is
    // returned.
    List<String> tags = tagPicker.getSelectedTags();
    final int count = tags.size();
    if (count > 0) {
      if (whereFilter.length() > 0) {
        whereFilter.append(" AND ");
      }
      if (count == 1) {
        whereFilter.append("tag").append(" in(");
      } else {
        whereFilter.append("every(").append("tag").append(") in(");
      }
      for (String tag : tags) {
        whereFilter.append('\'').append(tag).append("',");
      }
      // drop the trailing comma
      whereFilter.setLength(whereFilter.length() - 1);
      whereFilter.append(')');
    }

    returnResult(whereFilter.toString());
  }

  protected void cancel() {
    dismissDialog();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    tagPicker = new TagSelectionDialog(getActivity());
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The content comes from onCreateView; this only supplies a titled AppCompat dialog that uses
    // the fragment's theme.
    AppCompatDialog dialog = new AppCompatDialog(getActivity(), getTheme());
    dialog.setTitle(R.string.aws_title_customFilter);
    return dialog;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View root = inflater.inflate(R.layout.aws_dlg_cusom_filter, container, false);
    bindViews(root);
    return root;
  }


}
