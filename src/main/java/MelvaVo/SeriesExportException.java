package MelvaVo;

/**
 * An image download or series export failed.
 */
public class SeriesExportException extends Exception
{
    public SeriesExportException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause, so the failure behind this one stays in the stack trace.
     */
    public SeriesExportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
