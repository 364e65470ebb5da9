package MelvaVo;

/**
 * Thrown for a study match that the editor cannot show.
 */
public class MatchFormatException extends Exception {
    /**
     * The message becomes the exception's detail message (getMessage).
     */
    public MatchFormatException(String message) {
        super(message);
    }
}
