/*
 * Checked exception whose only constructor takes a message and a cause.
 */
package MelvaVo;

public class WrappedViewerException extends Exception {
	public WrappedViewerException(String message, Throwable cause) {
		super(message, cause);
	}
}
