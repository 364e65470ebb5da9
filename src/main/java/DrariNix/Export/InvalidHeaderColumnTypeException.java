package DrariNix.Export;

/**
 * Thrown for a name that is no HeaderColumnType.
 */
public class InvalidHeaderColumnTypeException extends Exception {

    /**
     * Checked, so every caller must handle a name that matches no column type.
     */
    public InvalidHeaderColumnTypeException(String message) {
        super(message);
    }
}
