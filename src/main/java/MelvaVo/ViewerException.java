/*
 * An exception carrying a key alongside its message; constructors without an explicit key use the
 * message itself as the key, and a given cause is attached through initCause.
 */
package MelvaVo;

public class ViewerException extends Exception
{
    private final String key;

    public ViewerException(String message, String key, Throwable cause)
    {
        this(message, key);
        initCause(cause);
    }

    public ViewerException(String message, String key)
    {
        super(message);
        this.key = key;
    }

    public ViewerException(String message)
    {
        this(message, message);
    }

    public ViewerException(String message, Throwable cause)
    {
        this(message, message, cause);
    }

    public String getKey()
    {
        return key;
    }
}
