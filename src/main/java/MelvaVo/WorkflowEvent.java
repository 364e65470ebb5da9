/*
 * Event raised by a Viewer. It carries a boolean flag and the workflow item id read from the
 * viewer's load manager when the event is created.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

public class WorkflowEvent extends EventObject {

  private boolean flag;

  private final UniversalWorkflowItemId workflowItemId;

  public WorkflowEvent(Viewer source, boolean flag) {
    super(source);
    this.workflowItemId = source.getLoadManager().getWorkflowItemId();
    this.flag = flag;
  }

  public UniversalWorkflowItemId getWorkflowItemId() {
    return workflowItemId;
  }

  public boolean isFlag() {
    return flag;
  }

  @Override
  public String toString() {
    // Only the source is printed; the id and the flag are left out.
    return new ToStringBuilder(this).append("Source", getSource()).toString();
  }

}
