package MelvaVo;

/**
 * Exception type built on SeriesRecord, passing its message to that constructor.
 */
public class MessageException extends SeriesRecord
{	private String message;

	public MessageException(String Message) {
		super(Message);
	}

	/**
	 * Returns the value last given to setMessage, null until it is called.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
