/*
 * Covers small containers and value types. These are a sparse array from long keys to values that
 * stays sorted and defers deletions, a growable atomic array, content-based equals and hashCode,
 * and a task that either stops or completes its target.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SmallClassesTest {
    private final WeakReference<String> ref = new WeakReference<>("v");

    /**
     * Puts every key in argument order, so keeping the keys sorted is left to the array.
     */
    private static WeakReferenceSparseArray withKeys(WeakReference<String> ref, long... keys) {
        WeakReferenceSparseArray array = new WeakReferenceSparseArray();
        for (long key : keys) {
            array.put(key, ref);
        }
        return array;
    }

    @Test
    public void sparseArrayPutsSortedReusesDeletedAndGrows() {
        WeakReferenceSparseArray array = withKeys(ref, 50, 10, 30);
        // Keys put as 50, 10, 30 end up sorted as 10, 30, 50.
        assertArrayEquals(new long[]{10, 30, 50}, Arrays.copyOf(array.keys, array.size));
        // A DELETED slot at the insertion point is reused in place.
        array.values[1] = Objects2.DELETED;
        array.gcPending = true;
        // 20 belongs at index 1, where 30 was marked deleted, so it takes that slot and the size
        // stays 3.
        array.put(20, ref);
        assertArrayEquals(new long[]{10, 20, 50}, Arrays.copyOf(array.keys, array.size));

        // Full arrays with a pending delete compact instead of growing.
        array = withKeys(ref, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90);
        array.values[2] = Objects2.DELETED;
        array.gcPending = true;
        // The array holds ten keys at capacity ten, so the pending delete first compacts away key
        // 20, leaving room to insert 55 without growing.
        array.put(55, ref);
        assertEquals(10, array.keys.length);
        assertArrayEquals(new long[]{0, 10, 30, 40, 50, 55, 60, 70, 80, 90}, array.keys);

        // Now the array is full with nothing deleted, so it grows from 10 to 14 and 95 goes last.
        array.put(95, ref);
        assertEquals(11, array.size);
        assertEquals(14, array.keys.length);
        assertEquals(95, array.keys[10]);
    }

    @Test
    public void sparseArrayClonesApartAndPrints() throws Exception {
        WeakReferenceSparseArray array = withKeys(ref, 1, 5, 9);
        WeakReferenceSparseArray copy = (WeakReferenceSparseArray) array.clone();
        // The clone owns its arrays: inserting 7 into it leaves the original with three keys and 9
        // at index 2.
        copy.put(7, ref);
        assertEquals(3, array.size);
        assertEquals(9, array.keys[2]);
        assertEquals(7, copy.keys[2]);

        array.values[1] = Objects2.DELETED;
        array.gcPending = true;
        array.values[0] = array;
        // The deleted key 5 is skipped, and a value that is the array itself prints as (this Map);
        // an empty array prints {}.
        assertEquals("{1=(this Map), 9=" + ref + "}", array.toString());
        assertEquals("{}", new WeakReferenceSparseArray().toString());
    }

    @Test
    public void growableArrayGrowsAndReadsNullPastTheEnd() {
        AtomicGrowableArray array = new AtomicGrowableArray(4);
        ArrayEntry entry = new ArrayEntry() {
        };
        array.set(1, entry);
        array.set(5, entry);
        // Setting index 5 at capacity 4 doubles the size to 8. Setting index 10 needs more than
        // doubling gives, so the size becomes 11, that is index + 1. Reads past the end return
        // null.
        assertEquals(8, array.size());
        assertSame(entry, array.get(1));
        assertNull(array.get(9));
        AtomicGrowableArray far = new AtomicGrowableArray(4);
        far.set(10, entry);
        assertEquals(11, far.size());
    }

    @Test
    public void valueClassesCompareByContent() {
        // Equality depends on every component, nulls included, and for MultiClassKey also on the
        // order of the classes.
        assertEquals(new IndexedValue(1, null), new IndexedValue(1, null));
        assertEquals(new IndexedValue(1, "a").hashCode(), new IndexedValue(1, "a").hashCode());
        assertNotEquals(new IndexedValue(1, "a"), new IndexedValue(1, null));
        assertNotEquals(new IndexedValue(1, "a"), new IndexedValue(2, "a"));

        assertEquals(new MultiClassKey(String.class, Integer.class, null), new MultiClassKey(String.class, Integer.class, null));
        assertEquals(new MultiClassKey(String.class, Integer.class, Long.class).hashCode(),
                new MultiClassKey(String.class, Integer.class, Long.class).hashCode());
        assertNotEquals(new MultiClassKey(String.class, Integer.class, null), new MultiClassKey(String.class, Integer.class, Long.class));
        assertNotEquals(new MultiClassKey(String.class, Integer.class, null), new MultiClassKey(Integer.class, String.class, null));

        assertEquals(new AndroidConnectionOptions(null), new AndroidConnectionOptions(null));
        assertEquals(new AndroidConnectionOptions(true).hashCode(), new AndroidConnectionOptions(true).hashCode());
        assertNotEquals(new AndroidConnectionOptions(true), new AndroidConnectionOptions(false));
        assertNotEquals(new AndroidConnectionOptions(true), Boolean.TRUE);
    }

    @Test
    public void shutdownTaskStopsOnlyInModeZero() {
        List<String> calls = new ArrayList<>();
        TaskTarget target = new TaskTarget() {
            public void stop(boolean flag) {
                calls.add("stop " + flag);
            }

            public void complete() {
                calls.add("complete");
            }
        };
        new ShutdownTask(target, 0).run();
        new ShutdownTask(target, 1).run();
        new ShutdownTask(target, -1).run();
        // Mode 0 only calls stop(false), while modes 1 and -1 call complete.
        assertEquals(List.of("stop false", "complete", "complete"), calls);
    }
}
