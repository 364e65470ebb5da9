/*
 * Checked exception carrying a message and, optionally, a cause.
 */
package MelvaVo;

public class IntegrationException extends Exception
{

   public IntegrationException(String s)
   {
      super(s);
   }

   public IntegrationException(String s, Throwable t)
   {
      super(s, t);
   }

}
