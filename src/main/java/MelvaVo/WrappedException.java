package MelvaVo;

/**
 * Convenience exception class for wrapping another exception.
 */
public class WrappedException extends Exception {
	/**
	 * A convenience constructor which converts a Throwable
	 * (e.g. an Exception or Error) into an Exception
	 * retaining the Throwable as the new Exception's nested 
	 * exception.
	 * 
	 * @param t	the Throwable instance to be wrapped
	 */
	public WrappedException(Throwable t) {
		// Per Exception(Throwable), the message is the cause's toString, or null when the cause is
		// null.
		super(t);
	}
}
