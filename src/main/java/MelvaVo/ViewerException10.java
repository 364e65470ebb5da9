/*
 * Unchecked exception with only the implicit constructor, so it carries no message or cause.
 */
package MelvaVo;

public class ViewerException10 extends RuntimeException {
}
