package MelvaVo;

/**
 * Checked exception carrying a message and optionally a cause.
 */
public class GeOneViewComException extends Exception
{
	public GeOneViewComException(String s)
	{
		super(s);
	}

	public GeOneViewComException(String s, Throwable t)
	{
		super(s, t);
	}
}
