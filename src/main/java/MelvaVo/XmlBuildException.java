package MelvaVo;

/**
 * Thrown when a message to the application server cannot be built as XML.
 */
public class XmlBuildException extends Exception {
    /**
     * The cause keeps the underlying failure for stack traces and logs.
     */
    public XmlBuildException(String message, Throwable cause) {
        super(message, cause);
    }
}
