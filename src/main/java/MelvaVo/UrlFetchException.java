/*
 * Exception for a failed URL fetch that keeps the URL and the reason for its message.
 */
package MelvaVo;

import java.net.URL;
import java.text.MessageFormat;

/**
 * Indicates that an attempt to fetch a URL failed.
 */
public class UrlFetchException extends Exception {

    private final URL url;
    private final String reason;

    public UrlFetchException(URL url, String reason) {
        this.url = url;
        this.reason = reason;
    }

    @Override
    public String getMessage() {
        // MessageFormat puts the URL in {0} and the reason in {1}.
        return MessageFormat.format("Error fetching {0}: {1}", url, reason);
    }

    public URL getUrl() {
        return url;
    }
}
