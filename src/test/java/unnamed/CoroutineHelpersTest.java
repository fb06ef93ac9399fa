/*
 * Tests coroutine helpers that bridge futures, dispatchers and thread context, using hand-built
 * continuations. Sink records every resumeWith value, Queue holds dispatched tasks instead of
 * running them, and Block passes its input straight through. Each test calls a helper directly and
 * checks the returned value, the recorded results or the thrown exception.
 */
package unnamed;

import static org.junit.Assert.*;

import androidx.work.impl.utils.futures.SettableFuture;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.*;
import org.junit.Test;

public class CoroutineHelpersTest {
    private static final AppHelpers.Companion H = AppHelpers.Companion;
    private static final CoroutineContext EMPTY = EmptyCoroutineContext.INSTANCE;

    static final class Sink implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();
        public CoroutineContext getContext() { return EMPTY; }
        public void resumeWith(Object result) { results.add(result); }
    }

    /**
     * needed decides whether a resume must go through dispatch; tasks stay queued until a test
     * runs them.
     */
    static final class Queue extends ContainerPolicy {
        final List<Runnable> tasks = new ArrayList<>();
        boolean needed = true;
        public void dispatch(CoroutineContext c, Runnable task) { tasks.add(task); }
        public boolean isDispatchNeeded(CoroutineContext c) { return needed; }
    }

    static final class Block extends SuspendBlock {
        Block(Continuation<Object> completion) { super(1, completion); }
        public Object invokeSuspend(Object result) { return result; }
    }

    /**
     * The Unconfined dispatcher runs the body on the caller until it suspends, then resumes on
     * whichever thread completes the future. The deferred therefore finishes inside that thread's
     * set call.
     */
    private static Deferred<Object> startUnconfined(SettableFuture<Object> future) {
        return BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.DEFAULT, (s, c) -> H.awaitFuture(future, c));
    }

    @Test
    public void withContextAndAwaitInstallsThenRestoresThreadContext() {
        ThreadLocal<String> local = new ThreadLocal<>();
        local.set("out");
        String[] seen = new String[1];
        // Returns 5 * 2 = 10 without suspending. Inside the block the thread local reads "in", and
        // afterward it is back to "out".
        assertEquals(10, H.withContextAndAwait(ThreadContextElementKt.asContextElement(local, "in"), 5, null, (v, c) -> {
            seen[0] = local.get();
            return (Integer) v * 2;
        }, new Sink()));
        assertEquals("in", seen[0]);
        assertEquals("out", local.get());
    }

    @Test
    public void newCoroutineScopeAddsJobOnlyWhenMissing() {
        // A context with no Job gets a new one, while a supplied Job is kept as it is.
        assertNotNull(H.newCoroutineScope(EMPTY).getCoroutineContext().get(Job.Key));
        Job parent = JobKt.Job(null);
        assertSame(parent, H.newCoroutineScope(parent).getCoroutineContext().get(Job.Key));
    }

    @Test
    public void callWithHandlerSuppressesOriginalOnlyUnderAnotherError() {
        IllegalStateException orig = new IllegalStateException("orig");
        IllegalStateException other = new IllegalStateException("other");
        // When the handler throws a different exception, that one escapes with the original
        // attached as suppressed. When the handler rethrows the original itself, nothing is
        // attached, since a Throwable cannot suppress itself.
        assertSame(other, assertThrows(IllegalStateException.class,
                () -> H.callWithHandler((v, c) -> Unit.INSTANCE, (t, e, c) -> { throw other; }, orig, new Sink())));
        assertArrayEquals(new Throwable[]{orig}, other.getSuppressed());
        assertThrows(IllegalStateException.class,
                () -> H.callWithHandler((v, c) -> Unit.INSTANCE, (t, e, c) -> { throw orig; }, orig, new Sink()));
        assertEquals(0, orig.getSuppressed().length);
    }

    @Test
    public void awaitFutureReturnsDoneValueAndUnwrapsFailure() {
        SettableFuture<Object> done = SettableFuture.create();
        done.set(7);
        // A completed future's value is returned directly, and a failed one throws its cause
        // rather than a wrapper.
        assertEquals(7, H.awaitFuture(done, new Sink()));
        SettableFuture<Object> failed = SettableFuture.create();
        IOException boom = new IOException();
        failed.setException(boom);
        assertSame(boom, assertThrows(IOException.class, () -> H.awaitFuture(failed, new Sink())));
    }

    @Test
    public void awaitFutureSuspendsUntilAnotherThreadCompletesOrTheWaiterCancels() throws Exception {
        SettableFuture<Object> later = SettableFuture.create();
        SettableFuture<Object> failing = SettableFuture.create();
        SettableFuture<Object> dropped = SettableFuture.create();
        Deferred<Object> value = startUnconfined(later);
        Deferred<Object> failure = startUnconfined(failing);
        IOException boom = new IOException();
        Thread thread = new Thread(() -> {
            later.set(42);
            failing.setException(boom);
        });
        thread.start();
        thread.join();
        // join makes the other thread's completions happen first, so getCompleted does not meet an
        // unfinished deferred.
        assertEquals(42, value.getCompleted());
        assertSame(boom, failure.getCompletionExceptionOrNull());
        // Cancelling the waiting deferred also cancels the future it awaits.
        startUnconfined(dropped).cancel(null);
        assertTrue(dropped.isCancelled());
    }

    @Test
    public void resumeOnItsOwnDispatcherSkipsTheDispatch() {
        Queue dispatcher = new Queue();
        Sink sink = new Sink();
        StateMachine same = new StateMachine(1, new ResumeContinuation(dispatcher, sink));
        same.getResult();
        // Resuming through DispatchRunnable on the continuation's own dispatcher delivers Unit
        // inline and queues no task.
        new DispatchRunnable(same, dispatcher, 3).run();
        assertEquals(List.of(Unit.INSTANCE), sink.results);
        assertTrue(dispatcher.tasks.isEmpty());
    }

    @Test
    public void resumeWithTrampolineResumesInlineOrDispatches() {
        Sink plain = new Sink();
        // A plain continuation resumes inline. One bound to a dispatcher that needs dispatch waits
        // in the queue until its task runs, and with needed false it resumes inline. Afterward the
        // thread's event loop use count is back to zero.
        H.resumeWithTrampoline(1, plain);
        assertEquals(List.of(1), plain.results);

        Queue dispatcher = new Queue();
        Sink later = new Sink();
        H.resumeWithTrampoline(2, new ResumeContinuation(dispatcher, later));
        dispatcher.tasks.get(0).run();
        assertEquals(List.of(2), later.results);

        dispatcher.needed = false;
        Sink inline = new Sink();
        H.resumeWithTrampoline(3, new ResumeContinuation(dispatcher, inline));
        assertEquals(List.of(3), inline.results);
        assertEquals(0, ThreadLocalEventLoop.eventLoop().useCount);
    }

    @Test
    public void dispatcherFailuresBecomeDispatchException() {
        RuntimeException boom = new RuntimeException();
        CoroutineDispatcher bad = new CoroutineDispatcher() {
            public void dispatch(CoroutineContext c, Runnable task) { throw boom; }
            public boolean isDispatchNeeded(CoroutineContext c) { throw boom; }
        };
        // Failures from either dispatcher method are wrapped in DispatchException with the
        // original exception as the cause.
        assertSame(boom, assertThrows(DispatchException.class, () -> H.dispatchSafely(bad, EMPTY, () -> { })).getCause());
        assertSame(boom, assertThrows(DispatchException.class, () -> H.isDispatchNeededSafely(bad, EMPTY)).getCause());
    }

    @Test
    public void deferredAwaiterReturnsSuspendsOrRethrows() {
        DeferredAwaiter done = new DeferredAwaiter(true);
        done.complete("x");
        // A completed awaiter returns its value and a failed one rethrows its exception. A pending
        // one returns COROUTINE_SUSPENDED and later resumes the block's sink, which receives 42
        // because Block returns its input.
        assertEquals("x", done.await(new Block(new Sink())));

        DeferredAwaiter failed = new DeferredAwaiter(true);
        IOException boom = new IOException();
        failed.completeExceptionally(boom);
        assertSame(boom, assertThrows(IOException.class, () -> failed.await(new Block(new Sink()))));

        Sink sink = new Sink();
        DeferredAwaiter pending = new DeferredAwaiter(false);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), pending.await(new Block(sink)));
        pending.complete(42);
        assertEquals(List.of(42), sink.results);
    }

    @Test
    public void callbackFunctionNamesItsCollectionOrCancelsTheJob() {
        BaseCollection<Object> c = new BaseCollection<Object>() {
            public int getSize() { return 0; }
            public Iterator<Object> iterator() { return Collections.emptyIterator(); }
        };
        CallbackFunction f = new CallbackFunction(c);
        // Invoked with its own collection it prints (this Collection); other values print in their
        // string form. The two-argument form cancels the given job when invoked.
        assertEquals("(this Collection)", f.invoke(c));
        assertEquals("5", f.invoke(5));
        Job job = JobKt.Job(null);
        new CallbackFunction(job, null).invoke(null);
        assertTrue(job.isCancelled());
    }
}
