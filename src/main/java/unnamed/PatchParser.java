package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PatchParser {
    private PatchParser() {
    }

    /** The valid "hdiff-v1" entries of a patch list as steps to target; anything else is skipped. */
    public static List parsePatches(Object value, ApkMeta target) {
        ArrayList steps = new ArrayList();
        if (value instanceof List) {
            for (Object entry : (List) value) {
                PatchInfo info = entry instanceof Map ? AppHelpers.parsePatchInfo((Map) entry, target) : null;
                if (info != null) {
                    steps.add(new PatchStep(info, target));
                }
            }
        }
        return steps;
    }
}
