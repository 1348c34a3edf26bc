/*
 * Runs multi-step flows in which the user picks or records a media file and, depending on the
 * mode, also picks contacts or groups; the result goes to a MediaSelectionCallback. Each public
 * start method sets the mode, the operation, the owner id and the contact type, then launches a
 * picker for a request code. Results come back through onActivityResult, which the constructor
 * registers with the parent's ActivityResultDispatcher; it moves the flow to its next step or
 * finishes it. The fields are saved to SharedPreferences, with selected items in a file, and read
 * back in the constructor, so a helper created later carries on the flow's state. clearState ends
 * a flow on success, empty result or cancel.
 */
package org.mitarex.avesha.vcicore.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;

import org.mitarex.avesha.ui.OnActivityResultListener;
import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.SelectContactActivity;
import org.mitarex.avesha.vcicore.SelectGroupActivity;
import org.mitarex.avesha.vcicore.analytics.AddVariant;
import org.mitarex.avesha.vcicore.analytics.AnalyticEvent;
import org.mitarex.avesha.vcicore.base.BaseActivity;
import org.mitarex.avesha.vcicore.base.BaseSelectActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.AppPreferences;
import unnamed.CacheDirs;
import unnamed.LogUtils;
import unnamed.MediaUtils;
import unnamed.Serializer;

public final class SelectMediaFileHelper implements OnActivityResultListener {
    /**
     * The preferences file is named after the class, so renaming the class starts with empty saved
     * state.
     */
    private static final String PREFS_NAME = SelectMediaFileHelper.class.getSimpleName();

    /**
     * The activity and the callback are held weakly: every step quietly does nothing once the
     * activity is gone. If the caller keeps no strong reference to the callback, results are
     * dropped.
     */
    private final WeakReference<BaseActivity> activityRef;
    private final WeakReference<MediaSelectionCallback> listenerRef;

    /**
     * A null mode means no flow is active, and restoreState loads the other fields only when a
     * saved mode exists.
     */
    private ChoiceStepMode choiceStepMode;
    private SelectOperation selectOperation;
    private String lastSelectedFile;
    private String lastOwnerId;
    private HashSet<BaseSelectActivity.SelectedItem> selectedItems;
    private ChoiceContactType choiceContactType;
    /**
     * Set by startVideoCapture. When present, handleSelectedFile prefers it over the result
     * intent's data.
     */
    private File lastCapturedFile;
    private final File captureDirectory;
    private long savedTime;

    public enum ChoiceContactType {
    	Contacts,
    	Groups
    }

    /**
     * Ordinals of this enum and the other two are stored in preferences, so reordering or removing
     * constants changes what restoreState reads back.
     */
    enum SelectOperation {
    	PickVideo,
    	CreateVideo,
    	PickPhoto
    }

    /**
     * OnlyFile gives one file for lastOwnerId. FirstContactThenFile picks contacts or groups, then
     * the file. FirstFileThenContact picks the file, then contacts or groups. The last two report
     * through the items callbacks.
     */
    enum ChoiceStepMode {

        OnlyFile,

        FirstContactThenFile,

        FirstFileThenContact

    }

    /**
     * The file methods report OnlyFile flows with an owner id, and the items methods report flows
     * that include a contact or group step. The video methods cover both PickVideo and
     * CreateVideo.
     */
    public interface MediaSelectionCallback {
        void onVideoFileChosen(String sourceFile, String ownerId);

        void onVideoItemsChosen(String sourceFile, HashSet<BaseSelectActivity.SelectedItem> selectedItems);

        void onPhotoFileChosen(String sourceFile, String ownerId);

        void onPhotoItemsChosen(String sourceFile, HashSet<BaseSelectActivity.SelectedItem> selectedItems);

    }

    public SelectMediaFileHelper(BaseActivity parent, MediaSelectionCallback callback){
        // The weak references are set before restoreState runs, because it reads the activity
        // through getActivity.
        parent.getActivityResultDispatcher().addListener(this);

        this.activityRef = new WeakReference<>(parent);
        this.listenerRef = new WeakReference<>(callback);

        captureDirectory = CacheDirs.getCacheFile(parent, "tmp-video");
        if (!captureDirectory.exists()) {
            captureDirectory.mkdirs();
        }

        restoreState();
    }

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Resets lastSelectedFile first. A recorded file's path wins over the intent's data, and
     * lastCapturedFile is cleared once used. If both are empty, an error is shown and
     * lastSelectedFile stays null, which makes the next step clear the flow.
     */
    private void handleSelectedFile(Intent data) {
        lastSelectedFile = null;
        BaseActivity parent = getActivity();
        if (null != parent) {
            String path = null;
            if (null != lastCapturedFile) {
                path = lastCapturedFile.getAbsolutePath();
                lastCapturedFile = null;
            }
            if (null != data && TextUtils.isEmpty(path)) {
                path = MediaUtils.getPathFromIntent(parent, data);
            }

            if (!TextUtils.isEmpty(path)) {
                lastSelectedFile = path;
            } else {
                String text = parent.getString(R.string.msg_cannot_set_as_video_ringtone);
                parent.showError(text);
            }
        }

        saveState();
    }

    /**
     * A null set means no items came back, and the flow is cleared. Otherwise the items are saved.
     * In FirstFileThenContact the file is already chosen, so the flow finishes. In any other mode
     * the file step for selectOperation is launched next.
     */
    private void handleSelectedItems(HashSet<BaseSelectActivity.SelectedItem> selectedItems) {
        if (null != selectedItems) {
            this.selectedItems = selectedItems;
            saveState();
            if (choiceStepMode == ChoiceStepMode.FirstFileThenContact) {
                finishWithFile();
            } else if (null != selectOperation) {
                switch (selectOperation){
                    case PickVideo:
                        startVideoPicker();
                        break;
                    case CreateVideo:
                        startVideoCapture();
                        break;
                    case PickPhoto:
                        startPhotoPicker();
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown select operation");
                }
            }
        } else {
            clearState();
        }
    }

    /**
     * Example: at millis 1234 the name is "tmp_capture_1234_.mp4", because the format puts an
     * underscore before the ".mp4" argument.
     */
    private File createCaptureFile() {
        String rootDir = captureDirectory.getAbsolutePath();
        return new File(rootDir,
                String.format(Locale.getDefault(),
                        "tmp_capture_%d_%s", System.currentTimeMillis(), ".mp4"));
    }

    /**
     * A fixed name in the files directory, shared by every helper instance.
     */
    private static File getSelectedItemsFile(Context parent) {
        return new File(parent.getFilesDir(), "selected_items.dat");
    }

    /**
     * Null enums are stored as -1 and a null captured file as "". A null string given to putString
     * removes that key, so restoreState reads "" back instead. apply() writes asynchronously. The
     * items file is written only when selectedItems is non-null.
     */
    private void saveState() {
        BaseActivity parent = getActivity();
        if (null != parent) {
            SharedPreferences.Editor editor = getPreferences(parent).edit();
            editor.putInt("choice_step_mode", choiceStepMode != null ? choiceStepMode.ordinal() : -1);
            editor.putString("last_selected_file", lastSelectedFile);
            editor.putString("last_owner_id", lastOwnerId);
            editor.putInt("choice_contact_type", choiceContactType != null ? choiceContactType.ordinal() : -1);
            editor.putInt("select_operation", selectOperation != null ? selectOperation.ordinal() : -1);
            editor.putString("last_captured_file", lastCapturedFile != null ? lastCapturedFile.getAbsolutePath() : "");
            editor.putLong("saved_time", System.currentTimeMillis());

            editor.apply();

            if (null != selectedItems) {
                try {
                    Serializer.writeToFile(selectedItems, getSelectedItemsFile(parent));
                } catch (IOException e) {
                   LogUtils.logError(e);
                }
            }
        }
    }

    /**
     * Each stored ordinal indexes values() directly. When the saved mode is -1, no other field is
     * loaded.
     */
    private void restoreState() {
        choiceStepMode = null;
        BaseActivity parent = getActivity();
        if (null != parent) {
            SharedPreferences preferences = getPreferences(parent);
            int check = preferences.getInt("choice_step_mode", -1);
            if (check != -1) {
                choiceStepMode = ChoiceStepMode.values()[check];
            }
            if (null != choiceStepMode) {
                savedTime = preferences.getLong("saved_time", System.currentTimeMillis());
                // The "" default is fine because every reader checks TextUtils.isEmpty, which
                // treats null and "" alike.
                lastSelectedFile = preferences.getString("last_selected_file", "");
                lastOwnerId = preferences.getString("last_owner_id", "");
                choiceContactType = null;
                check = preferences.getInt("choice_contact_type", -1);
                if (check != -1) {
                    choiceContactType = ChoiceContactType.values()[check];
                }
                selectOperation = null;
                check = preferences.getInt("select_operation", -1);
                if (check != -1) {
                    selectOperation = SelectOperation.values()[check];
                }
                lastCapturedFile = null;
                String path = preferences.getString("last_captured_file", "");
                if (!TextUtils.isEmpty(path)) {
                    lastCapturedFile = new File(path);
                }

                File itemsFile = getSelectedItemsFile(parent);
                // Any read or cast failure is only logged, and selectedItems keeps its previous
                // value.
                if(itemsFile.exists()){
                    try {
                        //noinspection unchecked
                        selectedItems = (HashSet<BaseSelectActivity.SelectedItem>)Serializer.readFromFile(itemsFile);
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }
            }
        }
    }

    /**
     * OnlyFile with a non-empty owner id goes to the file callbacks. Any other case, including
     * OnlyFile with an empty owner, goes to the items callbacks, and only when selectedItems is
     * non-null.
     */
    private void dispatchSelectedFile(String sourceFile) {
        MediaSelectionCallback callback = getListener();
        if (null != callback) {
            if (choiceStepMode == ChoiceStepMode.OnlyFile && !TextUtils.isEmpty(lastOwnerId)) {
                if (selectOperation == SelectOperation.CreateVideo || selectOperation == SelectOperation.PickVideo) {
                    callback.onVideoFileChosen(sourceFile, lastOwnerId);
                } else if (selectOperation == SelectOperation.PickPhoto) {
                    callback.onPhotoFileChosen(sourceFile, lastOwnerId);
                }
            } else {
                if (null != selectedItems) {
                    if (selectOperation == SelectOperation.CreateVideo || selectOperation == SelectOperation.PickVideo) {
                        callback.onVideoItemsChosen(sourceFile, selectedItems);
                    } else if (selectOperation == SelectOperation.PickPhoto) {
                        callback.onPhotoItemsChosen(sourceFile, selectedItems);
                    }
                }
            }
        }
    }

    /**
     * lastCapturedFile is cleared as well. The items file is deleted and the mode saved as -1 only
     * while the activity exists, so a later restore starts fresh.
     */
    private void clearState() {
        choiceStepMode = null;
        lastSelectedFile = null;
        lastOwnerId = null;
        selectedItems = null;
        choiceContactType = null;
        selectOperation = null;
        lastCapturedFile = null;
        BaseActivity parent = getActivity();
        if (null != parent) {
            File itemsFile = getSelectedItemsFile(parent);
            // Deleted before saveState, which skips rewriting the file while selectedItems is
            // null.
            itemsFile.delete();
            saveState();
        }
    }

    /**
     * Runs after the file step in FirstFileThenContact. Any contact type other than Contacts,
     * including null, opens the group picker.
     */
    private void proceedAfterFile() {
        if (!TextUtils.isEmpty(lastSelectedFile)) {
            if (choiceContactType == ChoiceContactType.Contacts) {
                startContactPicker();
            } else {
                startGroupPicker();
            }
        } else {
            clearState();
        }
    }

    /**
     * Creates the target file and passes its URI as EXTRA_OUTPUT. Above M the URI comes from
     * FileProvider under the authority "<package>.provider", which needs a provider declared with
     * that authority; on M and below it is a file URI. State is saved before launching so the
     * capture path is kept. Capture shares request code 33201 with the video picker, and
     * lastCapturedFile tells the two apart.
     */
    private void startVideoCapture() {
        BaseActivity parent = getActivity();
        if (null != parent) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            lastCapturedFile = createCaptureFile();

            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                uri = FileProvider.getUriForFile(parent, parent.getPackageName() + ".provider", lastCapturedFile);
            } else {
                uri = Uri.fromFile(lastCapturedFile);
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // On JELLY_BEAN through KITKAT the URI is put in ClipData so that the grant flags
                // cover it; on LOLLIPOP and later the write grant is added directly. Below
                // JELLY_BEAN only the read grant is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = ClipData.newUri(parent.getContentResolver(), "", uri);
                    intent.setClipData(clip);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            try {
                saveState();
                parent.startActivityForResult(intent, 33201);
            } catch (ActivityNotFoundException e) {
                LogUtils.logError(e);
                lastCapturedFile = null;
                String text = parent.getString(R.string.msg_not_found_app_make_video);
                parent.showWarning(text);
            }
        }
    }

    /**
     * Select mode "1" uses the pick intent; "2" uses a local-only get-content intent; any other
     * value, including null, uses get-content without the local-only limit. State is not saved
     * here, since the callers save before calling.
     */
    private void startVideoPicker() {
        BaseActivity parent = getActivity();
        if (null != parent) {
            String selectMode = AppPreferences.getSelectFileMode();

            Intent intent;

            if ("1".equals(selectMode)) {
                intent = MediaUtils.createPickVideoIntent();
            } else {
                boolean localOnly = "2".equals(selectMode);
                intent = MediaUtils.createGetVideoIntent(localOnly, true);
            }
            try {
                parent.startActivityForResult(intent, 33201);
            } catch (ActivityNotFoundException e) {
                LogUtils.logError(e);
                String text = parent.getString(R.string.msg_not_found_select_video_activity);
                parent.showWarning(text);
            }
        }
    }

    /**
     * Same mode rules as the video picker, but for images and under request code 33204.
     */
    private void startPhotoPicker() {
        BaseActivity parent = getActivity();
        if (null != parent) {
            String selectMode = AppPreferences.getSelectFileMode();
            Intent intent;

            if ("1".equals(selectMode)) {
                intent = MediaUtils.createPickImageIntent();
            } else {
                boolean localOnly = "2".equals(selectMode);
                intent = MediaUtils.createGetImageIntent(localOnly, true);
            }
            try {
                parent.startActivityForResult(intent, 33204);
            } catch (ActivityNotFoundException e) {
                LogUtils.logError(e);
                String text = parent.getString(R.string.msg_not_found_select_photo_activity);
                parent.showWarning(text);
            }

        }
    }

    /**
     * The contact and group pickers use request codes 33202 and 33203, which onActivityResult maps
     * back to SelectContactActivity and SelectGroupActivity.
     */
    private void startContactPicker() {
        BaseActivity parent = getActivity();
        if (null != parent) {
            Intent intent = SelectContactActivity.createIntent(parent);
            parent.startActivityForResult(intent, 33202);
        }
    }

    private void startGroupPicker() {
        BaseActivity parent = getActivity();
        if (null != parent) {
            Intent intent = SelectGroupActivity.createIntent(parent);
            parent.startActivityForResult(intent, 33203);
        }
    }

    private BaseActivity getActivity() {
        return activityRef.get();
    }

    private MediaSelectionCallback getListener() {
        return listenerRef.get();
    }

    /**
     * Dispatches only a non-empty path, but always clears state afterwards, so the flow ends even
     * when nothing is reported.
     */
    private void finishWithFile() {
        if (!TextUtils.isEmpty(lastSelectedFile)) {
            dispatchSelectedFile(lastSelectedFile);
        }
        clearState();
    }

    @SuppressWarnings("unused")
    public void detach() {
        BaseActivity parent = getActivity();
        if (null != parent) {
            parent.getActivityResultDispatcher().removeListener(this);
        }
    }

    /**
     * Starts an OnlyFile video pick for ownerId, then logs the SelectFromGallery analytics variant
     * if the activity is still alive.
     */
    public void pickVideoFromGallery(String ownerId) {
        choiceStepMode = ChoiceStepMode.OnlyFile;
        selectOperation = SelectOperation.PickVideo;
        lastOwnerId = ownerId;
        choiceContactType = null;
        saveState();
        startVideoPicker();
        Activity activity = activityRef.get();
        if (null != activity) {
            App.from(activity).getAnalyticsLogger().logEventWithParam(AnalyticEvent.HowToSetVideoContact, AddVariant.SelectFromGallery.toString());
        }
    }

    public void pickPhotoThenContact(ChoiceContactType choiceContactType) {
        this.choiceStepMode = ChoiceStepMode.FirstFileThenContact;
        this.selectOperation = SelectOperation.PickPhoto;
        this.choiceContactType = choiceContactType;
        this.lastOwnerId = null;
        saveState();
        startPhotoPicker();
    }

    /**
     * contactFirst picks the mode. In a contact-first flow, any contact type other than Contacts
     * opens the group picker.
     */
    public void startVideoSelection(ChoiceContactType choiceContactType, boolean contactFirst) {
        this.choiceStepMode = contactFirst ? ChoiceStepMode.FirstContactThenFile : ChoiceStepMode.FirstFileThenContact;
        this.selectOperation = SelectOperation.PickVideo;
        this.choiceContactType = choiceContactType;
        this.lastOwnerId = null;
        saveState();

        if (contactFirst) {
            if (this.choiceContactType == ChoiceContactType.Contacts) {
                startContactPicker();
            }else{
                startGroupPicker();
            }
        } else {
            startVideoPicker();
        }
    }

    public void pickPhotoForOwner(String ownerId){
        this.choiceStepMode = ChoiceStepMode.OnlyFile;
        this.selectOperation = SelectOperation.PickPhoto;
        this.lastOwnerId = ownerId;
        this.choiceContactType = null;
        saveState();
        startPhotoPicker();
    }


    /**
     * No saveState here, because startVideoCapture saves before it launches the camera.
     */
    public void captureVideoThenContact(ChoiceContactType choiceContactType) {
        this.choiceStepMode = ChoiceStepMode.FirstFileThenContact;
        this.selectOperation = SelectOperation.CreateVideo;
        this.choiceContactType = choiceContactType;
        this.lastOwnerId = null;
        startVideoCapture();
        Activity activity = activityRef.get();
        if (null != activity) {
            App.from(activity).getAnalyticsLogger().logEventWithParam(AnalyticEvent.HowToSetVideoContact, AddVariant.TakeFromCamera.toString());
        }
    }

    public void captureVideoForOwner(String ownerId) {
        this.choiceStepMode = ChoiceStepMode.OnlyFile;
        this.selectOperation = SelectOperation.CreateVideo;
        this.lastOwnerId = ownerId;
        this.choiceContactType = null;
        startVideoCapture();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            boolean fileStep = false;
            HashSet<BaseSelectActivity.SelectedItem> chosenItems;
            if (33202 == requestCode) {
                chosenItems = SelectContactActivity.getSelectedItems(data);
            }else if(33203 == requestCode){
                chosenItems = SelectGroupActivity.getSelectedItems(data);
            }else if (33201 == requestCode || 33204 == requestCode) {
                handleSelectedFile(data);
                fileStep = true;
                chosenItems = null;
            } else {
                return;
            }
            if (fileStep) {
                 // After the file step, only FirstFileThenContact still needs contacts; OnlyFile
                 // and FirstContactThenFile are complete and finish.
                 if (choiceStepMode == ChoiceStepMode.FirstFileThenContact) {
                    proceedAfterFile();
                } else {
                     finishWithFile();
                 }
            } else {
                handleSelectedItems(chosenItems);
            }
        } else {
            clearState();
        }
    }
}
