/*
 * Contract for reading image orientation and image format type from either a stream or a byte
 * buffer, with a pool lending scratch arrays for orientation reads.
 */
package unnamed;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.InputStream;
import java.nio.ByteBuffer;

public interface ImageHeaderReader {

	int getOrientation(InputStream is, ArrayPool byteArrayPool);

	int getOrientation(ByteBuffer buffer, ArrayPool byteArrayPool);

	ImageHeaderParser.ImageType getType(InputStream is);

	ImageHeaderParser.ImageType getType(ByteBuffer buffer);


}
