/*
 * Thrown by RisDataClient when the server status carries an authentication error code.
 */
package DrariNix.RisDataClient;

public class AuthenticationException extends RisDataException
{
	public AuthenticationException(String message)
	{
		super(message);
	}
}
