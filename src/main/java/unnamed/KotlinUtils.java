package unnamed;

import java.util.Arrays;
import java.util.List;

public final class KotlinUtils {
    private KotlinUtils() {
    }

    // A job's final value, unboxed if BaseJob.complete boxed it.
    public static Object unboxState(Object state) {
        return state instanceof BaseJob.Boxed ? ((BaseJob.Boxed) state).state : state;
    }

    public static List collectionOf(Object[] items) {
        return Arrays.asList(items);
    }
}
