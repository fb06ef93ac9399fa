/*
 * Subclass of Kotlin's NoWhenBranchMatchedException that adds no fields or constructors.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

public final class UnmatchedCaseException extends NoWhenBranchMatchedException {
}
