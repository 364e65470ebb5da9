/*
 * A concrete session exception that passes its login result and error callback unchanged to its
 * parent.
 */
package MelvaVo;

public class DefaultSessionException extends SessionException {

  public DefaultSessionException(LoginResult result, DisplayableError callback) {
    super(result, callback);
  }

}
