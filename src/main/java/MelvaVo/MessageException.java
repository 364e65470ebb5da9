package MelvaVo;

/**
 * Event built on TextChangeEvent2, passing its source to that constructor. The message is the
 * SOP instance UID that was added.
 */
public class MessageException extends TextChangeEvent2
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
