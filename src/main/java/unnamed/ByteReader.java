package unnamed;

import java.io.IOException;

/**
 * Reads image headers byte by byte; running out of data throws EndOfFileException.
 */
public interface ByteReader {
    short readUInt8() throws IOException;

    int readUInt16() throws IOException;

    int read(int size, byte[] bytes) throws IOException;

    long skip(long n);
}
