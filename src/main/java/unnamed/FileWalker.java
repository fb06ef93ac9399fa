package unnamed;

import java.io.File;

/** A walk over a file tree, read through FileIterator. */
public final class FileWalker {
    public final File root;

    public FileWalker(File root) {
        this.root = root;
    }
}
