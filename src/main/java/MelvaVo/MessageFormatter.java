package MelvaVo;

/**
 * Turns a localized message into its final text, for example by filling in arguments.
 */
public interface MessageFormatter {
	/**
	 * Formats a message.
	 * 
	 * @param message
	 *            the message to format
	 * @return the formatted message.
	 */
	public String format(String message);
}
