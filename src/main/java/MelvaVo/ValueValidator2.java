package MelvaVo;

/**
 * Checks a string against a maximum length and whether a value is required.
 */
public interface ValueValidator2 {
    boolean isValid(String value, int maxLength, boolean required);
}
