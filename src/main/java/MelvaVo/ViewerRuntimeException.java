package MelvaVo;

/**
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
public class ViewerRuntimeException extends RuntimeException {
    public ViewerRuntimeException(String message) {
        super(message);
    }

    /**
     * Constructs with specified message and cause exception object.
     */
    public ViewerRuntimeException(String message, Throwable ex)
    {
        super(message, ex);
	}
}
