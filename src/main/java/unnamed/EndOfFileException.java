/*
 * IOException signalling that a read ran past the end of a file.
 */
package unnamed;

import java.io.IOException;

public final class EndOfFileException extends IOException {
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
