package MelvaVo;

/**
 * A viewer <code>Exception</code> holding a message and an optional underlying cause.
 */
public class ViewerException4 extends ExporterException
{
	/**
	 * Creates the exception with a message.
	 * @param message a <code>String</code> properly formatted for internal use, debug, or trace.
	 */
	public ViewerException4(String message)
	{
		// No cause is attached. Use the two-argument constructor to chain one.
		super(message);
	}


	/**
	 * Creates the exception with a message and a possible underlying cause.
	 * @param message   a <code>String</code> properly formatted for internal use, debug, or trace.
	 * @param throwable the underlying cause, or <code>null</code> if there is none.
	 */
	public ViewerException4(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
