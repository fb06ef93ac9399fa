/*
 * Mutable composite key of three classes for hash-based lookup; equality and hashing cover all
 * three, and only the third is handled as possibly null.
 */
package unnamed;

public final class MultiClassKey {
    public Class first;
    public Class second;
    public Class third;

    public MultiClassKey(Class first, Class second, Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Leaves every field null, so first and second must be set before equals or hashCode, which
     * call methods on both.
     */
    public MultiClassKey() {}

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && MultiClassKey.class == o.getClass()) {
            MultiClassKey that = (MultiClassKey) o;
            if (!this.first.equals(that.first)) return false;
            if (!this.second.equals(that.second)) return false;
            return ObjectUtils.areEqual(this.third, that.third);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int result = this.first.hashCode();
        result = 31 * result + this.second.hashCode();
        // Standard 31-multiplier combination of the three hashes; a null third contributes 0.
        result = 31 * result + (this.third != null ? this.third.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "MultiClassKey{first=" + this.first + ", second=" + this.second + '}';
    }
}
