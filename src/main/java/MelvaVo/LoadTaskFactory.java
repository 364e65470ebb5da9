/*
 * Creates a cancellable load task for the given session series.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.Cancellable;

public interface LoadTaskFactory
{
   public Cancellable createTask(SessionSeries series);
}
