package unnamed;

import java.util.Arrays;
import java.util.List;

public final class KotlinUtils {
    private KotlinUtils() {
    }

    public static List collectionOf(Object[] items) {
        return Arrays.asList(items);
    }
}
