/*
 * An event sourced by a viewer that carries the workflow item id its load manager held when the
 * event was built.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.EventObject;

public class WorkflowItemIdEvent extends EventObject {
    private final UniversalWorkflowItemId workflowItemId;

    public WorkflowItemIdEvent(Viewer viewer) {
        super(viewer);
        workflowItemId = viewer.getLoadManager().getWorkflowItemId();
    }

    public UniversalWorkflowItemId getWorkflowItemId() {
        return workflowItemId;
    }
}
