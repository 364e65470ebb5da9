package MelvaVo;

/**
 * Event built on DicomStorageSeriesEvent, passing its source to that constructor. The message is the
 * SOP instance UID that was added.
 */
public class MessageException extends DicomStorageSeriesEvent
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
