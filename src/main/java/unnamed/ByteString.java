/*
 * An immutable byte wrapper.
 */
package unnamed;

/** Immutable bytes. */
public final class ByteString {
    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFrom(byte[] bytes) {
        // Cloning keeps later writes to the caller's array out of this ByteString, and because the
        // constructor is private, every instance comes from here.
        return new ByteString(bytes.clone());
    }

    public int size() {
        return bytes.length;
    }

    public byte byteAt(int index) {
        return bytes[index];
    }
}
