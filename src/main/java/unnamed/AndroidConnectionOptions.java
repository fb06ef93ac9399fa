/*
 * Immutable value holding one nullable Boolean option; equality, hashing and the text form are all
 * derived from that single field.
 */
package unnamed;

public final class AndroidConnectionOptions {
    public final Boolean closeGattOnDetach;

    public AndroidConnectionOptions(Boolean closeGattOnDetach) {
        this.closeGattOnDetach = closeGattOnDetach;
    }

    @Override
    public final boolean equals(Object otherObj) {
        // Requires the exact same class before comparing; the field comparison itself goes through
        // ValueHelpers.sameValue.
        if (otherObj != null && otherObj.getClass().equals(AndroidConnectionOptions.class)) {
            if (this == otherObj) { return true; }
            else {
                AndroidConnectionOptions another = (AndroidConnectionOptions) otherObj;
                return ValueHelpers.sameValue(this.closeGattOnDetach, another.closeGattOnDetach);
            }
        } else { return false; }
    }

    @Override
    public final int hashCode() {
        // The 0 * 31 term adds nothing, so the seed is just the class hash, which is then mixed
        // with the field's hash.
        var hash = 0 * 31 + AndroidConnectionOptions.class.hashCode();
        return hash * 31 + ValueHelpers.hashValue(this.closeGattOnDetach);
    }

    @Override
    public final String toString() {
        return "AndroidConnectionOptions(closeGattOnDetach=" + this.closeGattOnDetach + ")";
    }

}
