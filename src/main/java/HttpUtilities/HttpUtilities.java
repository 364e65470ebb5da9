package HttpUtilities;

import java.net.URLConnection;

/**
 * HTTP helpers.
 */
public final class HttpUtilities
{
    private HttpUtilities()
    {
    }

    /**
     * @return The header's integer value, or the default if it is missing or no integer.
     */
    public static int getIntHeader(URLConnection connection, String name, int defaultValue)
    {
        String value = connection.getHeaderField(name);
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            // Surrounding spaces are allowed, so " 42 " gives 42. An empty value or "4.2" gives
            // the default.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
