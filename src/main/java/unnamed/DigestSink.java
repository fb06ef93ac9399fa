/*
 * Pairs a caller-supplied MessageDigest with a fresh DigestState that getState returns, satisfying
 * DigestHolder.
 */
package unnamed;

import java.security.MessageDigest;

public final class DigestSink implements DigestHolder {
    public final DigestState digestState;
    public final MessageDigest digest;

    @Override
    public final DigestState getState() {
        return this.digestState;
    }

    public DigestSink(MessageDigest digest) {
        this.digest = digest;
        this.digestState = new DigestState();
    }
}
