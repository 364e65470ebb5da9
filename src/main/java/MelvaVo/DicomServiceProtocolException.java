package MelvaVo;

/**
 * Checked exception: a failed exchange with the DICOM service (a ProtocolException, which its
 * throwers declare).
 */
public class DicomServiceProtocolException extends java.net.ProtocolException 
{
    /**
     * Constructs with specified message and cause exception object.
     */
    public DicomServiceProtocolException(String message, Throwable ex)
    {
        // The cause is kept so its stack trace stays chained to this exception.
        super(message);
        // ProtocolException has only a message constructor, so the cause is attached afterwards.
        // initCause may succeed only once per exception.
        initCause(ex);
	}

}
