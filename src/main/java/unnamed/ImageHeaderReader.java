package unnamed;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Every query has a stream and a buffer form. Orientation reads also take a byte array pool.
 */
public interface ImageHeaderReader {

	int getOrientation(InputStream is, ByteArrayPool byteArrayPool);

	int getOrientation(ByteBuffer buffer, ByteArrayPool byteArrayPool);

	ImageHeaderParser.ImageType getType(InputStream is);

	ImageHeaderParser.ImageType getType(ByteBuffer buffer);


}
