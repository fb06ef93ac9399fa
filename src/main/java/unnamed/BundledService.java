/*
 * Bundles seven collaborators, four SourceProviders, two SinkProviders and a HandlerHolder. All of
 * them are set once in the constructor and exposed as final fields, and the class has no behaviour
 * of its own.
 */
package unnamed;

public final class BundledService {
    public final SourceProvider first;
    public final SourceProvider second;
    public final SourceProvider third;
    public final SourceProvider fourth;
    public final SinkProvider fifth;
    public final SinkProvider sixth;
    public final HandlerHolder handlerHolder;

    public BundledService(SourceProvider first, SourceProvider second, SourceProvider third, SourceProvider fourth,
            SinkProvider fifth, SinkProvider sixth, HandlerHolder handlerHolder) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.handlerHolder = handlerHolder;
    }
}
