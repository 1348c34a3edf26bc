/*
 * Lets the user describe a shared video and queue it for upload. onCreate injects the quota, reads
 * the video Uri and finishes if there is none. It then binds views and runs initUpload, which
 * derives the path, size, duration and thumbnail and pre-fills the caption. Until the quota
 * reports ready, the login panel stands in for the form, and onReady swaps them. An upload terms
 * dialog is shown unless it was permanently accepted. submitUpload builds a VideoDetails, checks
 * it against UploadLimits and either starts ServiceUploadVideo or reports a full queue.
 */
package org.mitarex.avesha.vcicore.aws.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import javax.inject.Inject;

import org.mitarex.avesha.vcicore.aws.task.ServiceUploadVideo;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.ui.AwsLoginInfoPanel;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppComponentHolder;
import unnamed.AppPreferences;
import unnamed.ConvertUtils;
import unnamed.MediaUtils;
import unnamed.TagSelectionDialog;
import unnamed.UiResources;
import unnamed.UploadLimits;
import unnamed.UploadQuota;
import unnamed.VideoDetails;

public class UploadVideoActivity extends BaseActivity implements TagSelectionDialog.TagSelectionListener, UploadQuota.Listener {
  private static final String TAG = "UploadVideoActivity";

  /**
   * Filled by the injection in onCreate. It decides readiness, supplies the call id and is passed
   * to the upload limit checks.
   */
  @Inject
  public UploadQuota uploadQuota;

  private Uri videoUri;
  /**
   * filePath, fileSize and duration are set once in initUpload and reused unchanged by
   * submitUpload.
   */
  private long fileSize;
  private String filePath;
  private int duration;
  private EditText captionInput;
  private VideoFrame videoFrame;
  private TextView tagsView;
  private TextView fileSizeView;
  private RatingBar ratingBar;
  private TagSelectionDialog tagPicker;
  private AwsLoginInfoPanel loginPanel;
  private View uploadPanel;

  public UploadVideoActivity() {
  }

  public static Intent createIntent(Context context, Uri videoUri) {
    Intent intent = new Intent(context, UploadVideoActivity.class);
    // Uses the same EXTRA_STREAM key that readExtras reads back.
    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
    return intent;
  }

  private void bindViews() {
    loginPanel = (AwsLoginInfoPanel) findViewById(R.id.aws_login_info_panel);
    loginPanel.setOnActionListener(view -> requestLogin());

    uploadPanel = findViewById(R.id.aws_dlg_upload);
    videoFrame = (VideoFrame) findViewById(R.id.image);
    tagsView = (TextView) findViewById(R.id.tvTags);
    tagsView.setOnClickListener(view -> openTagPicker());
    fileSizeView = (TextView) findViewById(R.id.tvFileSize);
    captionInput = (EditText) findViewById(R.id.etCaption);
    ratingBar = (RatingBar) findViewById(R.id.rbScore);
    Button btnOk = (Button) findViewById(R.id.btnOk);
    btnOk.setOnClickListener(view -> submitUpload());

    Button btnCancel = (Button) findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(view -> closeActivity());
  }

  private void initUpload() {
    setTitle(R.string.aws_titleUploadVideo);
    tagPicker = new TagSelectionDialog(this);

    filePath = MediaUtils.getPathFromUri(this, videoUri);

    // finish() does not stop this method, so the return keeps the later steps away from a null
    // path.
    if(filePath == null) {
      showError(getString(R.string.msg_err_extract_file_path));
      closeActivity();
      return;
    }

    File file = new File(filePath);
    // File.length returns 0 when the file does not exist, so the size shown and uploaded would
    // then be 0.
    fileSize = file.length();
    duration = MediaUtils.getVideoDurationFromPath(this, filePath);
    // A duration of zero or less hides the duration label in VideoFrame.
    videoFrame.setDuration(duration);

    fileSizeView.setText(getString(R.string.aws_uploadFileSize, ConvertUtils.formatFileSize(fileSize)));
    // The file name is the default caption, so validateCaption only fails if the user clears the
    // field.
    captionInput.setText(file.getName());

    Bitmap thumbnail = MediaUtils.getVideoThumbnailFromPath(this, filePath);

    // A null thumbnail leaves the placeholder image that VideoFrame sets in init.
    if(thumbnail != null) {
      videoFrame.setImageBitmap(thumbnail);
    }

    if(!uploadQuota.isReady()) {
      requestLogin();
    }

    // When the terms are shown, the panels are switched only after the user presses OK in that
    // dialog.
    if(!AppPreferences.isAwsUserAlignmentUploadRules()) {
      showTermsDialog(this);
    }
    else {
      updateVisibility();
    }
  }

  private void requestLogin() {
    // Registers for onReady and onUnavailable and shows a loading state until one of them arrives.
    // The login panel's action button calls this again.
    uploadQuota.addListener(this);
    loginPanel.showLoading();
  }

  private void updateVisibility() {
    boolean ready = uploadQuota.isReady();
    // Exactly one of the two panels is visible: the form when ready, the login panel otherwise.
    uploadPanel.setVisibility(ready ? View.VISIBLE : View.GONE);
    loginPanel.setVisibility(ready ? View.GONE : View.VISIBLE);
  }

  private void readExtras() {
    Bundle bundle = getIntent().getExtras();
    // videoUri stays null when there are no extras or no stream entry, and onCreate then finishes.
    if(bundle != null) {
      if(bundle.containsKey(Intent.EXTRA_STREAM)) {
        videoUri = (Uri) bundle.get(Intent.EXTRA_STREAM);
      }
    }
  }

  private boolean validateCaption() {
    Editable caption = captionInput.getText();
    // Only an empty string is rejected; the text is not trimmed first.
    if(TextUtils.isEmpty(caption.toString())) {
      showError(getString(R.string.aws_msg_NoInputNameVideo));
      return false;
    }
    return true;
  }

  /**
   * Called when the account becomes ready.
   * Shows the upload form instead of the login panel.
   */
  @Override
  public void onReady() {
    updateVisibility();
  }

  @SuppressLint("InflateParams")
  public void showTermsDialog(Context context) {
    final int themeResId = UiResources.getAlertDialogTheme();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId);
    builder.setTitle(R.string.aws_terms_publish_video_ringtones);
    View layout = LayoutInflater.from(context).inflate(R.layout.aws_dlg_ua, null);
    final CheckBox cbDontAskAgain = (CheckBox) layout.findViewById(R.id.cbDontAsk);
    builder.setView(layout);
    builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
      // The choice is stored only when the box is ticked, so otherwise the dialog appears again on
      // the next upload. The form is shown either way.
      if(cbDontAskAgain.isChecked()) {
        AppPreferences.setAwsUserAlignmentUploadRules(true);
      }
      updateVisibility();
    });

    builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {closeActivity();});
    // Back and outside touches cannot dismiss it, leaving OK or Cancel as the only exits.
    builder.setCancelable(false);
    builder.create().show();
  }

  @Override
  public void onTagsSelected(String selectedTags) {
    tagsView.setText(selectedTags);
  }

  @Override
  public void onUnavailable() {
    // The form stays hidden and the login panel shows the connection error instead.
    loginPanel.showError(getString(R.string.msg_err_connection));
  }

  protected void openTagPicker() {
    tagPicker.show(this);
  }

  protected void closeActivity() {
    finish();
  }

  protected void submitUpload() {
    if(validateCaption()) {
      // Pressing OK does nothing until the quota is ready.
      if(!uploadQuota.isReady()) {
        return;
      }

      String callId = uploadQuota.getCallId().get();
      VideoDetails.Builder builder = new VideoDetails.Builder(
          captionInput.getText().toString(), filePath, fileSize, callId);

      builder.setDuration(duration);
      builder.setTags(tagPicker.getSelectedTags());
      // The rating is truncated, so 3.5 stars becomes 3. Zero is treated as unrated and setScore
      // is skipped.
      int score = (int) ratingBar.getRating();
      if(score != 0) {
        builder.setScore(score);
      }

      VideoDetails fileInfo = builder.build();
      // When limits block the upload, the limits dialog opens and the activity stays open.
      // Otherwise it finishes whether the service started or the queue-full message was shown.
      if(!UploadLimits.canUpload(fileInfo, uploadQuota)) {
        UploadLimits.showLimitsDialog(this, fileInfo, uploadQuota);
      }
      else {
        if(!ServiceUploadVideo.isBusy()) {
          // The active count is raised here, before the service is started.
          ServiceUploadVideo.incrementActive();
          ServiceUploadVideo.start(this, fileInfo);
        }
        else {
          showMessage(R.string.aws_msg_QueueFyll);
        }
        finish();
      }
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Injection must run first because initUpload reads uploadQuota.
    AppComponentHolder.get().inject(this);

    readExtras();

    // Finishing before setContentView means no views are bound and initUpload never runs.
    if(videoUri == null) {
      finish();
      return;
    }

    setContentView(R.layout.activity_upload_video);

    bindViews();
    initUpload();
  }

}
