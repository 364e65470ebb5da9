/*
 * Single-method contract for any object that can supply a message string.
 */
package MelvaVo;

public interface MessageProvider {
    String getMessage();
}
