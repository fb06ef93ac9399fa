/*
 * Immutable pair of an integer position and an arbitrary value, with equality and hashing covering
 * both fields.
 */
package unnamed;

public final class IndexedValue {
    public final int index;
    public final Object value;

    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IndexedValue)) {
            return false;
        }
        IndexedValue other = (IndexedValue) o;
        if (index != other.index) {
            return false;
        }
        return ObjectUtils.areEqual(value, other.value);
    }

    @Override
    public final int hashCode() {
        // Example: index 2 with a null value hashes to 2 * 31 = 62; a non-null value adds its own
        // hash to that.
        int result = Integer.hashCode(index) * 31;
        return result + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final String toString() {
        return "IndexedValue(index=" + index + ", value=" + value + ")";
    }
}
