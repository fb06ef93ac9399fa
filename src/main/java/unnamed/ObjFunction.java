/*
 * Kotlin one-argument function type taking and returning plain Object.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface ObjFunction extends Function1<Object, Object> {
}
