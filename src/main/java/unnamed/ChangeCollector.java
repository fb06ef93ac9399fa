package unnamed;

import java.util.LinkedHashMap;

/** Collects the values of one preferences edit by key. */
public final class ChangeCollector {
    public final LinkedHashMap<ChangeTarget, String> values = new LinkedHashMap<>();

    public void collect(ChangeTarget target, String value) {
        this.values.put(target, value);
    }
}
