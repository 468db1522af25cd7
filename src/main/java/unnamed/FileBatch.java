/*
 * Holds a file array and a count, both set at construction.
 */
package unnamed;

import java.io.File;

public final class FileBatch {
    public final File[] files;
    public final int count;
    public FileBatch(File[] files, int count) {
        this.files = files;
        this.count = count;
    }
}
