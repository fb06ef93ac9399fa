/*
 * Immutable pair of a long value and an int count.
 */
package unnamed;

public final class ValueCount {
	public final int count;
	public final long value;

	public ValueCount(long value, int count) {
		this.count = count;
		this.value = value;
	}
}
