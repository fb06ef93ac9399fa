package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ThreadContextElement;

public final class ThreadUtils {
    public static final Object NO_THREAD_ELEMENTS = new Sentinel("NO_THREAD_ELEMENTS", 0);

    private ThreadUtils() {
    }

    /**
     * Installs each ThreadContextElement of the context on this thread and returns the
     * (element, previous state) pairs, or NO_THREAD_ELEMENTS. The library's precounted
     * countOrElement is not needed: the context is walked each time.
     */
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        ArrayList<Object> pairs = context.fold(new ArrayList<>(), (list, element) -> {
            if (element instanceof ThreadContextElement) {
                list.add(element);
                list.add(((ThreadContextElement<?>) element).updateThreadContext(context));
            }
            return list;
        });
        return pairs.isEmpty() ? NO_THREAD_ELEMENTS : pairs;
    }

    // Undoes updateThreadContext, last element first.
    @SuppressWarnings("unchecked")
    public static void restoreThreadContext(CoroutineContext context, Object oldState) {
        if (oldState == NO_THREAD_ELEMENTS) {
            return;
        }
        List<Object> pairs = (List<Object>) oldState;
        for (int i = pairs.size() - 2; i >= 0; i -= 2) {
            ((ThreadContextElement<Object>) pairs.get(i)).restoreThreadContext(context, pairs.get(i + 1));
        }
    }
}
