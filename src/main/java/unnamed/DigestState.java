/*
 * The state a DigestHolder reports; nothing reads into it.
 */
package unnamed;

public final class DigestState {
}
