package StreamUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.syrobex.lib.logging.Debug;

/**
 * A thread that reads a stream to its end, such as the output of a process, so the writer never
 * blocks on a full pipe. Each line goes to the debug log, prefixed with the gobbler's name; with
 * no debug log the lines are dropped.
 */
public class StreamGobbler extends Thread
{
    private final InputStream mStream;
    private final String mName;
    private final Debug mDebug;

    public StreamGobbler(InputStream stream, String name, Debug debug)
    {
        this(stream, name, debug, false);
    }

    /**
     * @param daemon run as a daemon thread, which does not keep the program alive
     */
    public StreamGobbler(InputStream stream, String name, Debug debug, boolean daemon)
    {
        // The name shows in thread dumps, telling gobblers apart.
        super("StreamGobbler " + name);
        mStream = stream;
        mName = name;
        mDebug = debug;
        // Set here because setDaemon throws once the thread has started.
        setDaemon(daemon);
    }

    @Override
    public void run()
    {
        // Reads with the platform's default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(mStream));
        try
        {
            String line;
            // Lines are read even with no debug log, since draining the stream is the point. The
            // loop ends when the writer closes its end.
            while ((line = reader.readLine()) != null)
            {
                if (mDebug != null)
                {
                    mDebug.printTrace(mName + ": " + line);
                }
            }
        }
        catch (IOException e)
        {
            if (mDebug != null)
            {
                mDebug.printException(mName + ": reading failed", e);
            }
        }
        finally
        {
            // Closing the reader closes mStream as well.
            IOUtils.closeQuietly(reader);
        }
    }
}
