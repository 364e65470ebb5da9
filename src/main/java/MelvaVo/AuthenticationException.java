package MelvaVo;

/**
 * The server did not accept the user's credentials.
 */
public class AuthenticationException extends SessionException
{
    public AuthenticationException(LoginResult result, DisplayableError details)
    {
        // Passes the login result and details unchanged to SessionException.
        super(result, details);
    }
}
