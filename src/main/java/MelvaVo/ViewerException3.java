/*
 * Checked exception with a message and an optional cause; adds no state.
 */
package MelvaVo;

public class ViewerException3 extends Exception {
	public ViewerException3(String message) {
		super(message);
	}

	public ViewerException3(String message, Throwable cause) {
		super(message, cause);
	}
}
