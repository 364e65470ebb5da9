/*
 * Checked exception carrying a message and, in one constructor, a cause.
 */
package MelvaVo;

public class ViewerFailure extends Exception {
	public ViewerFailure(String message) {
		super(message);
	}

	public ViewerFailure(String message, Throwable cause) {
		super(message, cause);
	}
}
