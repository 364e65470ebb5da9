/*
 * Event carrying a viewer, a LoadContext action and the viewer's workflow item id. fire is the
 * only way to create one: the private constructor reads the id from the viewer's load manager at
 * that moment, and the viewer then fires the event.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.EventObject;

public class WorkflowItemEvent extends EventObject {
	private final LoadContext action;
	private final UniversalWorkflowItemId workflowItemId;

	private WorkflowItemEvent(Viewer source, LoadContext action) {
		super(source);

		this.action = action;
		workflowItemId = source.getLoadManager().getWorkflowItemId();
	}

	public Viewer getSourceComponent() {
		return (Viewer) getSource();
	}

	public UniversalWorkflowItemId getWorkflowItemId() {
		return workflowItemId;
	}

	public LoadContext getAction() {
		return action;
	}

	public static void fire(Viewer source, LoadContext action) {
		WorkflowItemEvent event = new WorkflowItemEvent(source, action);

		source.fireEvent(event);
	}
}
