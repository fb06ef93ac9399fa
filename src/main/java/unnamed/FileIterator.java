package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

/** Bottom-up walk: each folder comes after its contents, the root last; a missing root yields nothing. */
public final class FileIterator implements Iterator<File> {
    private final ArrayDeque<File> files = new ArrayDeque<>();

    public FileIterator(FileWalker walker) {
        add(walker.root);
    }

    private void add(File file) {
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
        files.add(file);
    }

    @Override
    public boolean hasNext() {
        return !files.isEmpty();
    }

    @Override
    public File next() {
        return files.remove();
    }
}
