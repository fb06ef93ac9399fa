/*
 * Immutable holder pairing an int tag and a boolean flag with a byte array, stored as passed
 * rather than copied.
 */
package unnamed;

public final class TaggedBytes {
	public final int tag;
	public final byte[] bytes;
	public final boolean flag;

	public TaggedBytes(int tag, byte[] bytes, boolean flag) {
		this.tag = tag;
		this.bytes = bytes;
		this.flag = flag;
	}

}
