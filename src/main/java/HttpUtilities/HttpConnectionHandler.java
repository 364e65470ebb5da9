package HttpUtilities;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens http and https connections; the https ones use the given socket factory, for example
 * one that presents a client certificate.
 */
public class HttpConnectionHandler extends URLStreamHandler
{
    private final SSLSocketFactory mSocketFactory;

    public HttpConnectionHandler(SSLSocketFactory socketFactory)
    {
        mSocketFactory = socketFactory;
    }

    /**
     * Only the socket factory is changed. All other connection settings stay as the JDK handler
     * makes them.
     */
    @Override
    protected URLConnection openConnection(URL url) throws IOException
    {
        // a URL without this handler, so the JDK's own handler makes the connection
        URLConnection connection = new URL(url.toExternalForm()).openConnection();
        // Plain http connections come back unchanged, and a null factory leaves the default.
        if (connection instanceof HttpsURLConnection && mSocketFactory != null)
        {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSocketFactory);
        }
        return connection;
    }
}
