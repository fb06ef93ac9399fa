/*
 * Immutable wrapper around one untyped subject, fixed at construction.
 */
package unnamed;

public final class RequestScope {
    public final Object subject;

    public RequestScope(Object subject) {
        this.subject = subject;
    }
}
