package HttpUtilities;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Builds a URL from a base, a path and query parameters. Parameter names and values are
 * URL-encoded as UTF-8; a builder without a base builds only the query.
 */
public class UriBuilder
{
    private final String mBase;
    private final StringBuilder mQuery = new StringBuilder();

    /** A builder of a query alone. */
    public UriBuilder()
    {
        // The cast picks the String constructor; a bare null would be ambiguous with the URL one.
        this((String) null, null);
    }

    /**
     * @param base The server URL, such as "http://host:8080" or "http://host/app/"
     * @param path The path under it; one slash is kept between the two
     */
    public UriBuilder(String base, String path)
    {
        mBase = join(base, path);
    }

    public UriBuilder(URL base, String path)
    {
        this(base.toExternalForm(), path);
    }

    private static String join(String base, String path)
    {
        if (base == null)
        {
            return null;
        }
        // With an empty path the base is kept exactly, including any trailing slash.
        if (path == null || path.length() == 0)
        {
            return base;
        }
        if (base.endsWith("/") && path.startsWith("/"))
        {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/"))
        {
            return base + "/" + path;
        }
        return base + path;
    }

    public UriBuilder addParameter(String name, String value)
    {
        // No '&' goes before the first parameter; toString adds the '?'.
        if (mQuery.length() > 0)
        {
            mQuery.append('&');
        }
        // A null value gives "name=". URLEncoder uses form encoding, so "a b" becomes "a+b".
        mQuery.append(encode(name)).append('=').append(encode(value == null ? "" : value));
        return this;
    }

    public UriBuilder addParameter(String name, boolean value)
    {
        return addParameter(name, String.valueOf(value));
    }

    public UriBuilder addParameter(String name, long value)
    {
        return addParameter(name, String.valueOf(value));
    }

    /** Adds the value's text; a null value gives an empty parameter. */
    public UriBuilder addParameter(String name, Object value)
    {
        return addParameter(name, value == null ? null : value.toString());
    }

    private static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    /** @return The encoded parameters, name=value joined with '&'. */
    public String getQuery()
    {
        return mQuery.toString();
    }

    /**
     * @return The URL of the base and path with the query.
     * @throws IllegalStateException if they make no URL
     */
    public URL getUrl()
    {
        try
        {
            return new URL(toString());
        }
        catch (MalformedURLException e)
        {
            throw new IllegalStateException("Not a URL: " + toString(), e);
        }
    }

    public URI getUri()
    {
        // A malformed result throws IllegalArgumentException here, not the IllegalStateException
        // of getUrl.
        return URI.create(toString());
    }

    public String toString()
    {
        if (mBase == null)
        {
            // Without a base the result is the query alone, with no '?'. With a base and no
            // parameters it is the base alone.
            return getQuery();
        }
        return mQuery.length() == 0 ? mBase : mBase + "?" + getQuery();
    }
}
