package unnamed;

import java.io.InputStream;

/**
 * Only InputStream data is supported. build casts, so other data fails with ClassCastException.
 */
public final class StreamRewinderFactory implements RewinderFactory {

	public final ByteArrayPool byteArrayPool;

	public StreamRewinderFactory(ByteArrayPool arrayPool) {
		this.byteArrayPool = arrayPool;
	}

	@Override
	public final Class dataClass() {
		return InputStream.class;
	}

	@Override
	public final Rewinder build(Object data) {
		return new VariantHolder((InputStream) data, this.byteArrayPool);
	}
}
