/*
 * Callback contract that takes one error report as a single message string.
 */
package MelvaVo;

public interface ErrorHandler {
  public void handleError(String errorMessage);
}
