/*
 * Rejects URLs that are not https with a host.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;

public final class UrlValidator {
    private UrlValidator() {
    }

    /** Accepts only https URLs with a host. */
    public static void validate(String url) throws URISyntaxException {
        URI uri = new URI(url);
        // A relative reference has a null scheme, which "https".equalsIgnoreCase rejects.
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            throw new IllegalArgumentException("更新地址无效");
        }
    }
}
