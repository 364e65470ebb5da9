/*
 * Opens the order selected in the overview table. The constructor labels the Swing action "View"
 * and gives it a tooltip. actionPerformed reads the current table selection and logs which panel
 * and order are being opened. It then passes the inherited open request an id made of the
 * accession number and the patient id.
 */
package com.syrobex.rwl.overview;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.todo.table.actions.ReadOrderAction;

import java.awt.event.ActionEvent;

public class OverviewReadAction extends ReadOrderAction {

	public OverviewReadAction() {
		putValue("Name", "View");
		putValue("ShortDescription", "View the images associated with this order");
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The cast assumes the table rows are WorklistOrder objects. An empty selection is caught
		// just below, and it throws rather than being ignored because the action is meant to be
		// disabled while nothing is selected.
		WorklistOrder order = (WorklistOrder) getContext().getTableSelection().getSelectedItem();

		if (order == null) {
			throw new IllegalStateException("Nothing is selected. The OverviewReadAction should be disabled.");
		}

		String panelUiName = ((TodoPanelInterface) getContext().getTableCallback()).getPanelUiName();
		DebugManager.getDefault().printTrace("====[ Loading Order From WorkList(" + panelUiName + ") ]====");
		DebugManager.getDefault().printTrace("Opening order from " + panelUiName + " tab for Acc#" + order.getAccessionNumber() + " - Patient " + order.getPatient().getProperty(WorklistPatient.PatientName));

		fireOpenInUnkownModeRequest(new UniversalWorkflowItemId(order.getAccessionNumber(), order.getPatient().getPatientId()), order.getPatient());
	}
}
