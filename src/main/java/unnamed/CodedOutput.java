package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Protocol-buffer output over a stream. `writer` is the VariantHolder (kind 6) that nested
 * messages are written through.
 */
public final class CodedOutput {
    public final OutputStream out;
    public VariantHolder writer;

    public CodedOutput(OutputStream out) {
        this.out = out;
    }

    // The tag is the varint of (fieldNumber << 3 | wireType), seven bits per byte, low bits first.
    public void writeTag(int fieldNumber, int wireType) throws IOException {
        int value = fieldNumber << 3 | wireType;
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
