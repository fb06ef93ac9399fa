/*
 * Returns the list field at a raw offset in a message, first swapping an immutable list for a
 * mutable copy.
 */
package unnamed;

public final class UnsafeListAccessor {
	public static ProtoList mutableList(Object message, long offset) {
		ProtoList result = (ProtoList) UnsafeAccess.accessor.getObject(message, offset);
		if (!((ArrayProtoList) result).isMutable) {
			ArrayProtoList list = (ArrayProtoList) result;
			int size = list.size;
			// Capacity doubles the size, or is 10 when empty; six elements give 12.
			result = list.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);
			UnsafeAccess.putObject(message, offset, result);
		}
		return result;
	}
}
