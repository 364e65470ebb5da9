package MelvaVo;

/**
 * A search that a data source refused or could not run; the message tells why.
 */
public class SearchException extends Exception {

    /**
     * The message becomes the exception's detail message.
     */
    public SearchException(String message) {
        super(message);
    }
}
