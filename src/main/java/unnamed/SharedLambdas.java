/*
 * invoke never reads kind, so every instance answers the same null test as a boxed Boolean.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/** Kind 9: whether the value is null. */
public final class SharedLambdas implements Function1 {
    public final int kind;

    public SharedLambdas(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        return value == null;
    }
}
