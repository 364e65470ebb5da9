/*
 * Checked exception carrying a message and, optionally, its cause.
 */
package MelvaVo;

public class GeOneViewComException extends Exception
{
	public GeOneViewComException(String message)
	{
		super(message);
	}

	public GeOneViewComException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
