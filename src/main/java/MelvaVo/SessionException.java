package MelvaVo;

/**
 * The server refused or ended a login or session.
 */
public class SessionException extends ImageLoadException
{
    public SessionException(LoginResult result, DisplayableError details)
    {
        // Both arguments are passed unchanged to ImageLoadException.
        super(result, details);
    }
}
