package unnamed;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.InputStream;

/**
 * Glide's buffered stream, whose buffer comes from the pool and goes back on release.
 */
public final class RewindableInputStream extends RecyclableBufferedInputStream {
    public RewindableInputStream(InputStream in, ArrayPool pool) {
        super(in, pool);
    }
}
