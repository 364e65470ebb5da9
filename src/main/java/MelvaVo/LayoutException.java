package MelvaVo;

/**
 * Thrown when a step definition cannot be laid out: its views do not fit its grid, or a stored
 * view cannot be read back.
 */
public class LayoutException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public LayoutException(String message) {
        super(message);
    }
}
