package unnamed;

public final class TaskUtils {
    private TaskUtils() {
    }

    // No continuation here keeps the thread context past a resume, so the caller always restores it.
    public static ContextContinuation<?> enterThreadState(kotlin.coroutines.Continuation<?> continuation, kotlin.coroutines.CoroutineContext context, Object oldState) {
        return null;
    }

    public static void dispatch(ShareTarget target, String uuid) {
        target.share(uuid);
    }
}
