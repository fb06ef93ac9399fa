/*
 * Tests the message builder's copy-on-write rules, lists that are made mutable on demand, group
 * encoding, a rewindable input stream and a big-endian byte reader. Msg is a message holding a
 * single int, registered with SCHEMA before each test. DEFAULT is frozen at that point so builders
 * can start from it.
 */
package unnamed;

import static org.junit.Assert.*;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtoAndStreamsTest {
    static final class Msg extends ProtoMessage {
        int value;

        @Override
        public Object dynamicMethod(int method) {
            // Code 4 yields a fresh Msg and code 5 a builder over DEFAULT; any other code yields
            // null.
            return method == 4 ? new Msg() : method == 5 ? new Builder(DEFAULT) : null;
        }
    }

    static final class Builder extends MessageBuilder {
        Builder(ProtoMessage defaultInstance) {
            super(defaultInstance);
        }
    }

    static final Msg DEFAULT = new Msg();

    // value 0 counts as the required field missing; the body is one tag (value, varint).
    static final ProtoSchema SCHEMA = new ProtoSchema() {
        public void writeTo(Object m, VariantHolder w) throws IOException {
            ((CodedOutput) w.delegate).writeTag(((Msg) m).value, 0);
        }

        public void mergeFrom(Object dst, Object src) {
            ((Msg) dst).value = ((Msg) src).value;
        }

        public void makeImmutable(Object m) {
        }

        public boolean isInitialized(Object m) {
            return ((Msg) m).value != 0;
        }
    };

    static final class Holder {
        Object list;
    }

    @Before
    public void register() {
        // new Builder rejects an unfrozen Msg, as the builder test's second assertion shows, so
        // DEFAULT is frozen before any builder uses it.
        DEFAULT.markImmutable();
        SchemaRegistry.INSTANCE.registerSchema(Msg.class, SCHEMA);
    }

    @Test
    public void builderFreezesSharesAndCopiesOnWrite() {
        // A value of 0 fails isInitialized, so build refuses the message.
        assertThrows(MessageNotInitializedException.class, () -> new Builder(DEFAULT).build());
        assertThrows(IllegalArgumentException.class, () -> new Builder(new Msg()));

        Builder builder = new Builder(DEFAULT);
        ((Msg) builder.instance).value = 2;
        ProtoMessage built = builder.build();
        assertFalse(built.isMutable());
        // The clone shares the frozen built instance until ensureMutable copies it, value 2
        // included. The original builder keeps the built instance.
        Builder copy = (Builder) builder.clone();
        assertSame(built, copy.instance);
        copy.ensureMutable();
        assertNotSame(built, copy.instance);
        assertTrue(copy.instance.isMutable());
        assertEquals(2, ((Msg) copy.instance).value);
        assertSame(built, builder.instance);
    }

    @Test
    public void mutableListCopiesAndWritesBack() throws Exception {
        Holder holder = new Holder();
        long offset = UnsafeAccess.accessor.objectFieldOffset(Holder.class.getDeclaredField("list"));
        holder.list = new ArrayProtoList(new Object[]{"a", "b", "c"}, 3, false);
        // mutableList returns a list with capacity 6, twice the three items, and writes it back
        // into the field through the offset. A second call then returns that same list.
        ProtoList list = UnsafeListAccessor.mutableList(holder, offset);
        assertSame(list, holder.list);
        assertEquals(List.of("a", "b", "c"), list);
        assertEquals(6, ((ArrayProtoList) list).array.length);
        assertSame(list, UnsafeListAccessor.mutableList(holder, offset));

        holder.list = new ArrayProtoList(new Object[0], 0, false);
        // The copy of an empty list gets capacity 10.
        assertEquals(10, ((ArrayProtoList) UnsafeListAccessor.mutableList(holder, offset)).array.length);
    }

    @Test
    public void writeGroupWrapsBodyInStartAndEndTags() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Msg message = new Msg();
        message.value = 2;
        new VariantHolder(new CodedOutput(bytes)).writeGroup(1, message, SCHEMA);
        // The start tag is (1 << 3) | 3 = 0x0B. The body's tag is (2 << 3) | 0 = 0x10, for field 2
        // with wire type 0. The end tag is (1 << 3) | 4 = 0x0C.
        assertArrayEquals(new byte[]{0x0B, 0x10, 0x0C}, bytes.toByteArray());
    }

    @Test
    public void rewinderRewindsWithinTheMark() throws IOException {
        StreamRewinderFactory factory = new StreamRewinderFactory(new LruArrayPool());
        assertEquals(InputStream.class, factory.dataClass());
        assertThrows(ClassCastException.class, () -> factory.build("x"));

        byte[] data = new byte[5 * 1024 * 1024 + 4096];
        data[0] = 7;
        Rewinder rewinder = factory.build(new ByteArrayInputStream(data));
        InputStream in = (InputStream) rewinder.rewindAndGet();
        byte[] chunk = new byte[8192];
        // The loop sums the actual counts, since read may return fewer bytes than asked. 4 MiB is
        // still inside the mark, so rewinding returns the first byte, 7.
        for (long read = 0; read < 4 * 1024 * 1024; ) {
            read += in.read(chunk);
        }
        assertEquals(7, ((InputStream) rewinder.rewindAndGet()).read());
        // Past the 5 MiB mark the stream can no longer be rewound.
        while (in.read(chunk) != -1) {
        }
        assertThrows(IOException.class, rewinder::rewindAndGet);
        rewinder.cleanup();
    }

    @Test
    public void readerReadsUnsignedBigEndianAndStopsAtEnd() throws IOException {
        byte[] data = {(byte) 0xFF, 0x12, 0x34, 7, 8, 9};
        VariantHolder reader = new VariantHolder(new ByteArrayInputStream(data), new LruArrayPool());
        // 0xFF reads as 255 unsigned, and 0x12, 0x34 as 0x1234 = 4660 big-endian. skip passes over
        // 7 and 8, a read of 4 gets only the last byte 9, a further skip returns 0, and any later
        // read throws EndOfFileException.
        assertEquals(255, reader.readUInt8());
        assertEquals(4660, reader.readUInt16());
        assertEquals(2, reader.skip(2));
        byte[] buffer = new byte[4];
        assertEquals(1, reader.read(4, buffer));
        assertEquals(9, buffer[0]);
        assertEquals(0, reader.skip(3));
        assertThrows(EndOfFileException.class, reader::readUInt8);
        assertThrows(EndOfFileException.class, () -> reader.read(4, buffer));
    }

    @Test
    public void buildKindsMakeTheirLoaders() {
        VariantHolder queued = new VariantHolder(11);
        // Each kind's loader keeps the holder's delegate: as token for the first kind and as cache
        // for the second.
        assertSame(queued.delegate, ((VariantLoader) queued.build(null)).token);
        VariantHolder cached = new VariantHolder(22);
        assertSame(cached.delegate, ((CachingLoader) cached.build(null)).cache);
    }
}
