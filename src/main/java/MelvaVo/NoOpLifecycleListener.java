/*
 * Lifecycle listener whose start and stop methods both do nothing.
 */
package MelvaVo;

public class NoOpLifecycleListener implements LifecycleListener
{
   @Override
   public void start()
   {
   }

   @Override
   public void stop()
   {
   }
}
