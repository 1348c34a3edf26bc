/*
 * Supplies a holder that wraps a sorted set of files.
 */
package unnamed;

public interface FileSetProvider {
    FileSetHolder getFileSet();
}
