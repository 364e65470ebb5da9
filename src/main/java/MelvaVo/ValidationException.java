/*
 * Checked exception that carries only a validation message, passed to Exception.
 */
package MelvaVo;

public class ValidationException extends Exception {

    public ValidationException(String validationMessage) {
        super(validationMessage);
    }
}
