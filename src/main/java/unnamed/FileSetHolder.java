/*
 * Holds a sorted set of files in one public final field.
 */
package unnamed;

import java.io.File;
import java.util.TreeSet;

public class FileSetHolder {
    public final TreeSet<File> files;

    public FileSetHolder(TreeSet<File> files) {
        this.files = files;
    }
}
