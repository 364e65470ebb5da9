package MelvaVo;

/**
 * Thrown for a search term that does not suit its attribute.
 */
public class SearchValidationException extends Exception {
    /**
     * The message becomes the exception's detail message.
     */
    public SearchValidationException(String message) {
        super(message);
    }
}
