/*
 * An UpgradeException subtype that carries only a message.
 */
package MelvaVo;

public class InstallException extends UpgradeException
{
  
  public InstallException(String message)
  {
    super(message);
  }
}
