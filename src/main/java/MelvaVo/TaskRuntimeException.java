/*
 * Unchecked exception with message, message-and-cause and cause-only constructors, each passed
 * straight to RuntimeException.
 */
package MelvaVo;

public class TaskRuntimeException
  extends RuntimeException
{
  public TaskRuntimeException(final String message) {
    super(message);
  }
  
  public TaskRuntimeException(final String message, final Throwable exception) {
    super(message, exception);
  }
  
  public TaskRuntimeException(final Throwable exception) {
    super(exception);
  }
}
