/*
 * A checked exception that holds only a message and no cause.
 */
package MelvaVo;

public class CommandLineArgumentException extends Exception {
	public CommandLineArgumentException(String message) {
		super(message);
	}
}
