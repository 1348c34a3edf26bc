package unnamed;

import android.Manifest;

import org.mitarex.avesha.videocallid.R;

/**
 * Reading and writing the videos and photos on external storage.
 */
final class StorageStep extends PermissionStep {

    private StorageStep() {
        super("storage", R.id.wizard_page_storage,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static StorageStep newInstance() {
        return new StorageStep();
    }
}
