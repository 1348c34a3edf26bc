package unnamed;

import java.io.File;

/**
 * Empties folders, keeping the folders themselves.
 */
public final class ResourceCleaner {
    private ResourceCleaner() {
    }

    public static void release(File... folders) {
        for (File folder : folders) {
            File[] files = folder != null ? folder.listFiles() : null;
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        release(file);
                    }
                    file.delete();
                }
            }
        }
    }
}
