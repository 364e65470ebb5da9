package MelvaVo;

/**
 * An image download or series export failed.
 */
public class ExportException2 extends Exception
{
    public ExportException2(String message)
    {
        super(message);
    }

    public ExportException2(String message, Throwable cause)
    {
        super(message, cause);
    }
}
