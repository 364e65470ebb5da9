package MelvaVo;

/**
 * Thrown when a view set cannot be built from the given views and options.
 */
public class ViewCreationException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; it carries a message only.
     */
    public ViewCreationException(String message) {
        super(message);
    }
}
