package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

/**
 * A interface representing a workflow item (aka match).
 */
public interface WorkflowItem {

	/**
	 * Id and match describe the item; context and items are set from outside.
	 */
	public UniversalWorkflowItemId getWorkflowItemId();
	
	public Match getMatch();

	public void setContext(Viewer view);
	
	public void setItems(List items);

}
