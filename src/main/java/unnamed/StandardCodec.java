/*
 * Converts Java values to a self-describing little-endian byte stream and back, for single
 * messages, method calls and result envelopes. Encoders build the bytes in a ByteArrayOutputStream
 * through the recursive writeValue and wrap the finished array. Decoders set the buffer to
 * little-endian, read from its current position with the recursive readValue, and throw
 * IllegalArgumentException when bytes are left over. Reading advances the caller's buffer, so
 * decoding it again needs a rewind. The class has no fields, so the shared INSTANCE carries no
 * state between calls.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's standard binary codec, little-endian. Each value is a type byte and its data:
 * 0 null, 1 true, 2 false, 3 int32, 4 int64, 6 float64 (aligned to 8), 7 UTF-8 string, 8 bytes,
 * 12 list, 13 map. Sizes take one byte below 254, else 254 and a u16, or 255 and a u32. A call is
 * its method then its arguments; an envelope is 0 and the result, or 1, code, message, details.
 */
public final class StandardCodec implements MessageCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        // A null message yields a null buffer rather than the one-byte null value 0; decodeMessage
        // maps a null buffer back to null.
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, message);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object value = readValue(message);
        // Any byte after the first complete value rejects the message, so a buffer must hold
        // exactly one value.
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodInvocation call) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, call.method);
        writeValue(out, call.arguments);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public MethodInvocation decodeMethodCall(ByteBuffer message) {
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object method = readValue(message);
        Object arguments = readValue(message);
        // Both values are read before this check, so an unknown type byte fails earlier with
        // Message corrupted; here the name must be a String and nothing may follow the arguments.
        if (method instanceof String && !message.hasRemaining()) {
            return new MethodInvocation((String) method, arguments);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The flag byte counts toward out.size(), which sets the padding before any double in the
        // result.
        out.write(0);
        writeValue(out, result);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        writeValue(out, code);
        writeValue(out, message);
        writeValue(out, details);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public void decodeEnvelope(ByteBuffer envelope, ResultSink sink) {
        if (envelope == null) {
            sink.notImplemented();
            return;
        }
        envelope.order(ByteOrder.LITTLE_ENDIAN);
        byte flag = envelope.get();
        if (flag == 0) {
            Object result = readValue(envelope);
            if (!envelope.hasRemaining()) {
                sink.success(result);
                return;
            }
        } else if (flag == 1) {
            Object code = readValue(envelope);
            Object message = readValue(envelope);
            Object details = readValue(envelope);
            // Details may be any decodable value. Any other flag, a mistyped code or message, or
            // trailing bytes falls through to the exception without calling the sink.
            if (code instanceof String && (message == null || message instanceof String) && !envelope.hasRemaining()) {
                sink.error((String) code, (String) message, details);
                return;
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    private static void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(0);
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 1 : 2);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(3);
            // Byte and Short widen to int32 and so decode as Integer; 258 is written 3, 02 01 00
            // 00.
            writeBytes(out, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            out.write(4);
            writeBytes(out, (Long) value, 8);
        } else if (value instanceof Float || value instanceof Double) {
            out.write(6);
            // Padding counts from the start of the output, while readValue counts from buffer
            // position 0, so a message must be decoded from a buffer whose index 0 is its first
            // byte. For the list [1.5] the bytes are 12, size 1, type 6 at index 2, five zero
            // bytes up to index 8, then eight double bytes, 16 in all. A Float is widened and
            // decodes as a Double.
            while (out.size() % 8 != 0) {
                out.write(0);
            }
            writeBytes(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof CharSequence) {
            out.write(7);
            // The size is the UTF-8 byte count, not the character count, so "é" has size 2.
            writeArray(out, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            out.write(8);
            writeArray(out, (byte[]) value);
        } else if (value instanceof List) {
            List list = (List) value;
            out.write(12);
            writeSize(out, list.size());
            for (Object item : list) {
                writeValue(out, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.write(13);
            writeSize(out, map.size());
            // Entries go out in the map's iteration order; decoding builds a HashMap, so that
            // order is lost and a repeated key keeps its last value.
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(out, entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, long value, int count) {
        for (int i = 0; i < count; i++) {
            // Each pass shifts the next byte down and write keeps only its low 8 bits, so the
            // least significant byte comes first.
            out.write((int) (value >>> (8 * i)));
        }
    }

    private static void writeSize(ByteArrayOutputStream out, int size) {
        // Example: 300 (0x012C) is written 254, 2C 01; 70000 needs 255 and four bytes.
        if (size < 254) {
            out.write(size);
        } else if (size <= 0xffff) {
            out.write(254);
            writeBytes(out, size, 2);
        } else {
            out.write(255);
            writeBytes(out, size, 4);
        }
    }

    private static void writeArray(ByteArrayOutputStream out, byte[] bytes) {
        writeSize(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static int readSize(ByteBuffer in) {
        int size = in.get() & 0xff;
        if (size < 254) {
            return size;
        }
        return size == 254 ? in.getShort() & 0xffff : in.getInt();
    }

    private static byte[] readArray(ByteBuffer in) {
        byte[] bytes = new byte[readSize(in)];
        in.get(bytes);
        return bytes;
    }

    private static Object readValue(ByteBuffer in) {
        switch (in.get()) {
            case 0:
                return null;
            case 1:
                return Boolean.TRUE;
            case 2:
                return Boolean.FALSE;
            case 3:
                return in.getInt();
            case 4:
                return in.getLong();
            case 6:
                while (in.position() % 8 != 0) {
                    in.get();
                }
                return in.getDouble();
            case 7:
                return new String(readArray(in), StandardCharsets.UTF_8);
            case 8:
                return readArray(in);
            case 12: {
                int size = readSize(in);
                ArrayList list = new ArrayList(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case 13: {
                int size = readSize(in);
                HashMap map = new HashMap();
                for (int i = 0; i < size; i++) {
                    map.put(readValue(in), readValue(in));
                }
                return map;
            }
            default:
                // Type bytes 5 and 9 to 11, like any unlisted value, reject the message.
                throw new IllegalArgumentException("Message corrupted");
        }
    }
}
