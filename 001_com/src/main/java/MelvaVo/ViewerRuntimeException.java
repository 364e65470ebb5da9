package MelvaVo;

/**
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
public class ViewerRuntimeException extends RuntimeException {
    public ViewerRuntimeException(String message) {
        super(message);
    }
}
