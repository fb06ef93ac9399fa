/*
 * Base of SessionController; adds no members.
 */
package unnamed;

public interface BaseController {
}
