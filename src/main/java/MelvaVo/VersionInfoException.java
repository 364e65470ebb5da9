/*
 * A checked exception that carries only a message and no cause.
 */
package MelvaVo;

public class VersionInfoException extends Exception {

  public VersionInfoException(String message) {
    super(message);
  }

}
