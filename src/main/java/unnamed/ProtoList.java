/*
 * Untyped list that can produce a mutable copy sized to a requested capacity.
 */
package unnamed;

import java.util.List;

public interface ProtoList extends List<Object> {
    ProtoList mutableCopyWithCapacity(int capacity);
}
