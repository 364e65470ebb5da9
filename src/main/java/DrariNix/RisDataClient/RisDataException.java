/*
 * Base exception for report data failures, built from either a message or a cause.
 */
package DrariNix.RisDataClient;

public class RisDataException extends Exception
{
	public RisDataException(String message)
	{
		super(message);
	}

	public RisDataException(Throwable cause)
	{
		super(cause);
	}
}
