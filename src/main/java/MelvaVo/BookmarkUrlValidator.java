package MelvaVo;

import java.net.URL;

/**
 * Probes a bookmark URL and classifies whether it answers over HTTP.
 */
public interface BookmarkUrlValidator
{
    /**
     * @param url bookmark url
     * @return the result of validating the url
     */
    UrlValidationResult validate(URL url);
}
