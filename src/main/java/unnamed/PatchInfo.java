/*
 * Describes the base APK by version code, size and SHA-256, and the patch itself by size, SHA-256
 * and download URL. PatchStep builds its base APK from the three base fields, lower-casing the
 * digest. toJson renames fields on output: baseSize becomes baseSizeBytes, patchSize becomes
 * sizeBytes, and patchSha256 becomes sha256.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** One "hdiff-v1" patch from a base APK; toJson writes the keys AppHelpers.parsePatchInfo reads. */
public final class PatchInfo {
    public final long baseVersionCode;
    public final long baseSize;
    public final String baseSha256;
    public final long patchSize;
    public final String patchSha256;
    public final String url;

    public PatchInfo(long baseVersionCode, long baseSize, String baseSha256, long patchSize, String patchSha256, String url) {
        this.baseVersionCode = baseVersionCode;
        this.baseSize = baseSize;
        this.baseSha256 = baseSha256;
        this.patchSize = patchSize;
        this.patchSha256 = patchSha256;
        this.url = url;
    }

    public JSONObject toJson() throws JSONException {
        // "format" is always the constant "hdiff-v1"; a reader relying on these key names breaks
        // if any is changed.
        return new JSONObject()
                .put("format", "hdiff-v1")
                .put("baseVersionCode", baseVersionCode)
                .put("baseSizeBytes", baseSize)
                .put("baseSha256", baseSha256)
                .put("sizeBytes", patchSize)
                .put("sha256", patchSha256)
                .put("url", url);
    }
}
