/*
 * Value type for an announced APK: equality and hash both cover the version code, the size and the
 * SHA-256 string, so two announcements naming the same build collapse into one map key.
 */
package unnamed;

import java.util.Objects;

/** An APK as the update metadata announces it; a map key in the patch-chain search. */
public final class ApkMeta {
    public final long versionCode;
    public final long sizeBytes;
    public final String sha256;

    public ApkMeta(long versionCode, long sizeBytes, String sha256) {
        this.versionCode = versionCode;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ApkMeta)) {
            return false;
        }
        ApkMeta meta = (ApkMeta) other;
        // Objects.equals lets a null sha256 match another null.
        return versionCode == meta.versionCode && sizeBytes == meta.sizeBytes && Objects.equals(sha256, meta.sha256);
    }

    @Override
    public int hashCode() {
        return Objects.hash(versionCode, sizeBytes, sha256);
    }
}
