package MelvaVo;

/**
 * A preview image file, or a value in it, could not be parsed.
 */
public class ImageParseException extends Exception
{
    public ImageParseException(String message)
    {
        super(message);
    }

    /**
     * Use this form to keep the underlying failure as the cause.
     */
    public ImageParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
