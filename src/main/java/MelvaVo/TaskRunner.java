/*
 * Runs a background task that fetches template attributes for one category through the roaming
 * template service given at construction. refreshTemplates passes key, log and sortKey unchanged
 * to the inherited runTask together with the new task.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.logging.DebugManager;

public class TaskRunner extends LatestTaskRunner
{
  private final RoamingTemplateService templateService;
  
  public TaskRunner(RoamingTemplateService templateService, TemplateManager taskFactory)
  {
    super(taskFactory);
    this.templateService = templateService;
  }
  
  /**
   * The task fetches template attributes for the given category. callback is final so the
   * anonymous task can capture it.
   */
  public void refreshTemplates(String key, BackgroundTask log, TaskCallback sortKey, final Category callback)
  {
    super.runTask(key, log, new BackgroundTask()
    {
      @Override
      public Object call()
        throws Exception
      {
        DebugManager.getDefault().printTrace("Refreshing template list for " + callback);
        // The task's result is whatever getTemplateAttributes returns for callback, read through
        // this runner's service.
        return TaskRunner.getTemplateService(TaskRunner.this).getTemplateAttributes(callback);
      }
    }, sortKey);
  }
  
  /**
   * Used by the anonymous task in refreshTemplates to reach the enclosing runner's service.
   */
  public static RoamingTemplateService getTemplateService(TaskRunner runner) {
    return runner.templateService;
  }
}
