/*
 * Manages one named, empty marker file in the FileStore's files directory. create(), exists2() and
 * delete2() each build the File path anew, then create, test or remove the file.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

class CrashlyticsMarker {
    private final String markerName;
    private final FileStore fileStore;

    public CrashlyticsMarker(String markerName, FileStore fileStore) {
        this.markerName = markerName;
        this.fileStore = fileStore;
    }

    private File getMarkerFile() {
        return new File(this.fileStore.getFilesDir(), this.markerName);
    }

    public boolean create() {
        try {
            // createNewFile returns false when the file already exists, so only the call that
            // makes the file returns true. An I/O error is logged and also gives false.
            return getMarkerFile().createNewFile();
        } catch (IOException e) {
            CrashlyticsLogger.getLogger().e("CrashlyticsCore", "Error creating marker: " + this.markerName, e);
            return false;
        }
    }

    public boolean exists2() {
        return getMarkerFile().exists();
    }

    public boolean delete2() {
        return getMarkerFile().delete();
    }
}
