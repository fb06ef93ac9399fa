/*
 * A two-argument Kotlin function typed over Object, with no added members.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public interface BinaryCallable extends Function2<Object, Object, Object> {
}
