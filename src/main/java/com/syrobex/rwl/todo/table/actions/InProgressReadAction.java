/*
 * Opens the single selected order for viewing, asking the panel to open it in an unspecified mode
 * and to return focus to the worklist when its last tab closes.
 */
package com.syrobex.rwl.todo.table.actions;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.todo.table.TodoPanelInterface;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class InProgressReadAction extends ReadOrderAction
{
	public InProgressReadAction()
	{
		// These values replace the Open name and description set by the ReadOrderAction
		// constructor, which runs first; the Enter accelerator is kept.
		putValue(Action.NAME, "View");
		putValue(Action.SHORT_DESCRIPTION, "View the images associated to this order");
	}

	public void actionPerformed(ActionEvent e)
	{
		WorklistOrder order = (WorklistOrder) getContext().getTableSelection().getSelectedItem();
		String uiName = ((TodoPanelInterface)getContext().getTableCallback()).getPanelUiName();

		// updateState disables the action on an empty selection, so reaching here with no order is
		// treated as a programming error.
		if (order == null)
		{
			throw new IllegalStateException("Nothing is selected. The " + uiName + " ReadAction should be disabled.");
		}

		DebugManager.getDefault().printTrace("====[ Loading Order From WorkList(" + uiName + ") ]====");
		DebugManager.getDefault().printTrace(
				"Opening order from " + uiName + " tab for Acc#" + order.getAccessionNumber() + " - Patient "
						+ order.getPatient().getProperty(WorklistPatient.PatientName));

		fireOpenInUnkownModeRequest(new UniversalWorkflowItemId(order.getAccessionNumber(), order
			.getPatient().getPatientId()), order.getPatient());
	}
}
