package unnamed;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** A patch and the APK it produces; base is the APK it applies to, with a lower-case digest. */
public final class PatchStep {
    public final PatchInfo patch;
    public final ApkMeta target;
    public final ApkMeta base;

    public PatchStep(PatchInfo patch, ApkMeta target) {
        this.patch = patch;
        this.target = target;
        this.base = new ApkMeta(patch.baseVersionCode, patch.baseSize, patch.baseSha256.toLowerCase(Locale.ROOT));
    }

    /** A "chain" entry as UpdateDownloader.parsePatchChain reads it. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("version", target.versionCode)
                .put("size", target.sizeBytes)
                .put("sha256", target.sha256)
                .put("patch", patch.toJson());
    }
}
