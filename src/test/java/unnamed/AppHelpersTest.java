/*
 * Robolectric tests pin down the helpers on the AppHelpers companion: bit-flag formatting and
 * indexing, argument checks, deep content equality with matching hashes, byte escaping, copies to
 * files, temp font names, read-only file mapping, the worker pool and WorkManager's reschedule
 * receiver. Each test calls the helpers directly through H, with the test application as context.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import androidx.work.impl.background.systemalarm.RescheduleReceiver;
import com.norlator.pixel_bean.R;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {
    private static final AppHelpers.Companion H = AppHelpers.Companion;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void flagsAreDescribedCheckedAndIndexed() {
        // describeFlags prints the 1-based positions of set bits: 6 is 0b110, bits 1 and 2, giving
        // "( 2 OR 3 )", and zero leaves empty parentheses with two spaces.
        assertEquals("( 2 OR 3 )", H.describeFlags(6));
        assertEquals("( 1 OR 2 OR 3 )", H.describeFlags(7));
        assertEquals("(  )", H.describeFlags(0));
        // hasFlag takes a 0-based index: 5 is 0b101, so bit 0 is set, while 1 has no bit 3.
        assertTrue(H.hasFlag(5, 0));
        assertFalse(H.hasFlag(1, 3));
        // flagToIndex gives the 0-based position of a single set bit (8 gives 3, 512 gives 9); 3
        // has two bits set and is rejected.
        assertEquals(3, H.flagToIndex(8));
        assertEquals(9, H.flagToIndex(512));
        assertThrows(IllegalArgumentException.class, () -> H.flagToIndex(3));
    }

    @Test
    public void requireHelpersThrowOnlyOnFailure() {
        H.requireCondition("m", true);
        H.requireNotNull("x");
        assertEquals("m", assertThrows(IllegalArgumentException.class, () -> H.requireCondition("m", false)).getMessage());
        assertEquals("Argument must not be null", assertThrows(NullPointerException.class, () -> H.requireNotNull(null)).getMessage());
        assertEquals("x", assertThrows(NullPointerException.class, () -> H.requireNotNullWithMessage(null, "x")).getMessage());
    }

    @Test
    public void deepEqualsComparesContentAndHashesAgree() {
        Object[][] equal = {
                {new double[]{0.0, Double.NaN}, new double[]{-0.0, Double.NaN}},
                {new float[]{0f, Float.NaN}, new float[]{-0f, Float.NaN}},
                {0.0, -0.0},
                {new Object[]{new int[]{1}, "a"}, new Object[]{new int[]{1}, "a"}},
                {List.of(new byte[]{1}, 2L), List.of(new byte[]{1}, 2L)},
                {Map.of(new long[]{1}, new double[]{-0.0}, "k", 1), Map.of("k", 1, new long[]{1}, new double[]{0.0})},
        };
        for (Object[] pair : equal) {
            assertTrue(H.deepEquals(pair[0], pair[1]));
            // Each equal pair must also hash alike, or such values would break as map keys.
            assertEquals(H.deepHashCode(pair[0]), H.deepHashCode(pair[1]));
        }
        assertFalse(H.deepEquals(new double[]{1}, new double[]{2}));
        assertFalse(H.deepEquals(List.of(1), List.of(1, 2)));
        assertFalse(H.deepEquals(Map.of("a", 1), Map.of("b", 1)));
        assertFalse(H.deepEquals(Map.of("a", 1), Map.of("a", 2)));
    }

    @Test
    public void bytesAndNamesAreEscapedAndQuoted() {
        byte[] bytes = {0x61, 0x0A, 0x01, (byte) 0xFF, 0x22, 0x07, 0x27, 0x5C};
        // 0x0A becomes \n and 0x07 becomes \a; the double quote, apostrophe and backslash get a
        // backslash; other unprintable bytes become three octal digits, so 0x01 gives \001 and
        // 0xFF gives \377.
        assertEquals("a\\n\\001\\377\\\"\\a\\'\\\\", H.escapeByteString(ByteString.copyFrom(bytes)));
        assertEquals("`room_table_modification_trigger_user_INSERT`", H.roomTriggerName("user", "INSERT"));
    }

    @Test
    public void copiesOverwriteAndReportFailure() throws Exception {
        File file = new File(ctx.getCacheDir(), "copy");
        // The old contents are longer than the new, so the check shows the file is truncated, not
        // partly overwritten.
        Files.write(file.toPath(), "old contents".getBytes());
        assertTrue(H.copyStreamToFile(file, new ByteArrayInputStream("new".getBytes())));
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));
        InputStream broken = new InputStream() {
            public int read() throws IOException { throw new IOException(); }
        };
        // A stream whose read fails makes the copy return false instead of throwing.
        assertFalse(H.copyStreamToFile(file, broken));
        assertTrue(H.copyRawResourceToFile(file, ctx.getResources(), R.drawable.ic_stat_healing));
        assertArrayEquals(Files.readAllBytes(Path.of("src/main/res/drawable/ic_stat_healing.png")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void tempFontFilesTakeTheNextFreeName() {
        // Names are .font, pid, tid and a counter in the cache directory. The second call gets 1,
        // so the first call created its file and taken names are skipped.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        assertEquals(new File(ctx.getCacheDir(), prefix + 0), H.createTempFontFile(ctx));
        assertEquals(new File(ctx.getCacheDir(), prefix + 1), H.createTempFontFile(ctx));
    }

    @Test
    public void mapUriReadOnlyMapsTheFileOrGivesNull() throws Exception {
        File file = new File(ctx.getCacheDir(), "mapped");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        MappedByteBuffer buffer = H.mapUriReadOnly(ctx, Uri.fromFile(file));
        assertEquals(3, buffer.remaining());
        assertEquals(2, buffer.get(1));
        // A missing file gives null rather than an exception.
        assertNull(H.mapUriReadOnly(ctx, Uri.fromFile(new File(ctx.getCacheDir(), "missing"))));
    }

    @Test
    public void poolExecutorNamesItsThreads() throws Exception {
        ExecutorService pool = H.newPoolExecutor(true);
        // The pool's first thread is named WM.task-1, and its core size lies between 2 and 4.
        assertEquals("WM.task-1", pool.submit(() -> Thread.currentThread().getName()).get());
        int size = ((ThreadPoolExecutor) pool).getCorePoolSize();
        assertTrue(size >= 2 && size <= 4);
        pool.shutdown();
    }

    @Test
    public void rescheduleCoroutineTogglesWorkManagersReceiver() {
        ComponentName receiver = new ComponentName(ctx, RescheduleReceiver.class);
        RescheduleCoroutine body = new RescheduleCoroutine(ctx, null);
        // invoke(true) enables WorkManager's RescheduleReceiver and returns Unit; invoke(false)
        // disables it again.
        assertSame(Unit.INSTANCE, body.invoke(true, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, ctx.getPackageManager().getComponentEnabledSetting(receiver));
        body.invoke(false, null);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, ctx.getPackageManager().getComponentEnabledSetting(receiver));
        assertEquals("WM-ConstraintTracker", ConstraintTrackerLog.TAG);
    }
}
