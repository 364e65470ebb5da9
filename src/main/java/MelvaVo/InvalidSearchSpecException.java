package MelvaVo;

/**
 * A search specification (directory and regular expression) is blank or names no existing
 * directory.
 */
public class InvalidSearchSpecException extends Exception
{
    /**
     * The message carries the reason: a blank field or no such directory.
     */
    public InvalidSearchSpecException(String message)
    {
        super(message);
    }
}
