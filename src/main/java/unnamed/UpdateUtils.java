/*
 * Verifies a file against an expected size and SHA-256 digest, and wraps one item in an immutable
 * list.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public final class UpdateUtils {
    private UpdateUtils() {
    }

    /** Checks that file is a regular file of meta's size and SHA-256 (any case); the version is not checked. */
    public static void verifyFile(File file, ApkMeta meta) throws IOException, NoSuchAlgorithmException {
        // Comparing the size first skips hashing a file of the wrong length; a directory or a
        // missing file fails here too.
        if (!file.isFile() || file.length() != meta.sizeBytes) {
            throw new IllegalStateException("文件大小不匹配");
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            for (int read; (read = stream.read(buffer)) >= 0; ) {
                digest.update(buffer, 0, read);
            }
        }
        // Each digest byte becomes two lowercase hex digits; a negative byte such as -1 gives
        // "ff", because %x treats a Byte as unsigned 8-bit.
        String sha256 = ArrayUtils.joinToString(digest.digest(), "", new UpdateLambdas(2), 30);
        if (!sha256.equalsIgnoreCase(meta.sha256)) {
            throw new IllegalStateException("文件校验失败");
        }
    }

    public static List listOf(Object item) {
        return Collections.singletonList(item);
    }
}
