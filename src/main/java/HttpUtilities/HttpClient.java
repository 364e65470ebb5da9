/*
 * Posts a UTF-8 form body to a URL and reads the whole response back as trimmed UTF-8 text. An
 * error status becomes an IOException, and finally blocks close each stream and the connection.
 */
package HttpUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends HTTP requests.
 */
public final class HttpClient
{
    private HttpClient()
    {
    }

    /**
     * Posts a form-encoded query to the URL.
     * @return The response body, trimmed.
     * @throws IOException if the request fails or the server answers with an error status
     */
    public static String sendPostRequest(URL url, String query) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try
        {
            connection.setRequestMethod("POST");
            // Output has to be enabled before getOutputStream is called, or writing the request
            // body is refused.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            try
            {
                out.write(query.getBytes("UTF-8"));
            }
            finally
            {
                out.close();
            }
            // The status is checked before getInputStream, which would throw its own less telling
            // exception on an error status; the message carries the code, the reason and the URL.
            if (connection.getResponseCode() >= 400)
            {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try
            {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                while ((count = in.read(buffer)) > 0)
                {
                    body.write(buffer, 0, count);
                }
                return body.toString("UTF-8").trim();
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }
}
