package MelvaVo;

/**
 * A checked exception. The two-argument form keeps the cause for getCause.
 */
public class ExporterException extends Exception {

    /** Creates a new exception with the given message. */
    public ExporterException(String msg) {
        // The cause stays unset, so getCause gives null unless initCause sets it later.
        super(msg);
    }

    /**
     * Used where another exception caused this one; it stays reachable through getCause.
     */
    public ExporterException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
}
