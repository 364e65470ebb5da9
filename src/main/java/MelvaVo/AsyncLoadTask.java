/*
 * An ExportJob subtype that adds nothing; its one constructor passes all four arguments straight
 * to the superclass.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;

import java.util.List;

public class AsyncLoadTask extends ExportJob
{
  public AsyncLoadTask(HelpSource settings, List jobs, boolean launched, AsynchronousCallable callback)
  {
    super(settings, jobs, launched, callback);
  }
}
