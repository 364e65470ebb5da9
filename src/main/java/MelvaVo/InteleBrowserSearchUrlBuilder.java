/*
 * Builds URLs for a search service by resolving relative paths against a configured base URL, and
 * acts as the search model that creates the request and response clients for that service. Both
 * URL getters return null unless a search action is set, and resolveUrl returns null when there is
 * no base URL or the URL cannot be formed. The created clients receive this builder, so they can
 * read the session id, base URL and configuration from it.
 */
package MelvaVo;

import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.lib.logging.DebugUtilities;

import java.net.MalformedURLException;
import java.net.URL;

public class InteleBrowserSearchUrlBuilder extends SearchModel
{
    /**
     * The leading slash makes this an absolute path, so resolving it replaces the base URL's path
     * and keeps its scheme, host and port.
     */
    private final String SEARCH_PATH = "/InteleBrowser/InteleBrowser.Search";

    private SessionIdProvider sessionIdProvider;

    private URL baseUrl;

    public InteleBrowserSearchUrlBuilder(String name, SessionIdProvider sessionIdProvider, URL baseUrl)
    {
        super(name);
        this.sessionIdProvider = sessionIdProvider;
        this.baseUrl = baseUrl;
    }

    /**
     * The no-argument form leaves sessionIdProvider and baseUrl null; setBaseUrl can supply the
     * URL later, but getSessionId relies on a provider from the three-argument constructor.
     */
    public InteleBrowserSearchUrlBuilder()
    {
        super();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSessionId()
    {
        return sessionIdProvider.getSessionId();
    }

    public URL getBaseUrl()
    {
        return baseUrl;
    }

    public void setBaseUrl(URL baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public URL getSearchUrl(String suffix)
    {
        // Without a search action no URL is built, even when a base URL is set.
        if (getSearchAction() == null)
        {
            return null;
        }
        return resolveUrl(SEARCH_PATH + suffix);
    }

    public URL getSubUrl(String suffix)
    {
        if (getSearchAction() == null)
        {
            return null;
        }

        // The path comes from the configuration, so here the suffix is appended to the configured
        // base path rather than to SEARCH_PATH.
        String basePath = getConfiguration().getBasePath();
        return resolveUrl(basePath + suffix);
    }

    /**
     * Uses the java.net.URL(URL, String) constructor, which resolves the string relative to
     * baseUrl following the usual relative-reference rules.
     */
    private URL resolveUrl(String suffix)
    {
        if (baseUrl == null)
        {
            return null;
        }

        try
        {
            return new URL(baseUrl, suffix);
        }
        catch (MalformedURLException e)
        {
            // A malformed result is logged with both parts and turned into null, so callers must
            // handle null and never see the exception.
            DebugUtilities.printException("Error creating URL with suffix '" + suffix + "' from baseUrl [" + baseUrl.toString() + "]", e);
            return null;
        }
    }

    @Override
    public SearchRequest createRequest()
    {
        // The client is given this builder and can read the session id and URLs from it.
        return new AppletSearchClient(this);
    }

    @Override
    public SeriesLocationTask createResponse()
    {
        return new SeriesMoverClient(this);
    }

    /**
     * The InteleBrowser search can be reached: it has a search action and a base URL.
     */
    public boolean isAvailable()
    {
        return getSearchAction() != null && baseUrl != null;
    }

    public String getProfileName()
    {
        return getConfiguration().getProfileName();
    }
}
