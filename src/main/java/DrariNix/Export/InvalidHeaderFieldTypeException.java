package DrariNix.Export;

/**
 * Thrown for a name that is no HeaderFieldType.
 */
public class InvalidHeaderFieldTypeException extends Exception {

    /**
     * Checked, so every caller must handle a name that matches no field type.
     */
    public InvalidHeaderFieldTypeException(String message) {
        super(message);
    }
}
