package MelvaVo;

/**
 * Checked exception carrying a message and optionally a cause.
 */
public class ViewerException5 extends Exception
{
	public ViewerException5(String s)
	{
		super(s);
	}

	public ViewerException5(String s, Throwable t)
	{
		super(s, t);
	}
}
