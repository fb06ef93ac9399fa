/*
 * Declares InputStream as its data type and wraps each stream, together with the shared array
 * pool, in a VariantHolder rewinder.
 */
package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.InputStream;

public final class StreamRewinderFactory implements RewinderFactory {

	public final ArrayPool byteArrayPool;

	public StreamRewinderFactory(ArrayPool arrayPool) {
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
