package StreamUtilities;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IOUtils
{
    /**
     * Only static helpers; no instances.
     */
    private IOUtils()
    {
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable)
    {
        // Null is accepted, so a finally block can close a stream whose opening failed.
        if (closeable == null)
        {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            // nothing can be done about it, and the caller is done with the stream
        }
    }
}
