/*
 * Holds a single raw Map that is set once at construction.
 */
package unnamed;

import java.util.Map;

public final class MapSpec {
    public final Map map;

    public MapSpec(Map map) {
        this.map = map;
    }
}
