package unnamed;

public final class TaskUtils {
    private TaskUtils() {
    }
}
