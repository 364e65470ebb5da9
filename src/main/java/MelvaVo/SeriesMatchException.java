package MelvaVo;

/**
 * Thrown for a series match that the editor cannot show.
 */
public class SeriesMatchException extends Exception {
    /**
     * The message is passed unchanged to Exception and is what getMessage returns.
     */
    public SeriesMatchException(String message) {
        super(message);
    }
}
