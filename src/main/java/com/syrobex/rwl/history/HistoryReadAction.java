/*
 * Opens the order selected in a history table for viewing. It logs the panel name and the order,
 * builds a default identifier from the accession number and patient id, and replaces it with
 * linked information when the panel's order linker is not an identity linker. It then requests the
 * order be opened in an unspecified mode.
 */
package com.syrobex.rwl.history;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.orderlinking.OrderLinkingUtilities;
import com.syrobex.rwl.todo.table.TodoPanelInterface;
import com.syrobex.rwl.todo.table.actions.ReadOrderAction;
import com.syrobex.worklist.integration.DefaultOrderId;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class HistoryReadAction extends ReadOrderAction {

  public HistoryReadAction() {
    putValue(Action.NAME, "View");
    putValue(Action.SHORT_DESCRIPTION, "View the images associated with this order");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    WorklistOrder order = (WorklistOrder) getContext().getTableSelection().getSelectedItem();
    // The action is expected to be disabled when nothing is selected, so an empty selection is
    // treated as a state error.
    if (order == null) {
      throw new IllegalStateException(
          "Nothing is selected. The HistoryReadAction should be disabled.");
    }

    TodoPanelInterface panel = (TodoPanelInterface) getContext().getTableCallback();
    OrderLinker orderLinker = panel.getOrderLinker();
    String panelUiName = panel.getPanelUiName();

    DebugManager.getDefault().printTrace("====[ Loading Order From WorkList(" + panelUiName + ") ]====");

    DebugManager.getDefault().printTrace("Opening order from " + panelUiName
        + " tab for Acc#" + order.getAccessionNumber()
        + " - Patient " + order.getPatient().getProperty(WorklistPatient.PatientName));

    DefaultOrderId orderId = new DefaultOrderId(order.getPatient().getPatientId(),
        order.getAccessionNumber());

    // With an identity linker this accession-and-patient id is used as is.
    UniversalWorkflowItemId linkingInformation = new UniversalWorkflowItemId(
        order.getAccessionNumber(),
        order.getPatient().getPatientId());
    if (!orderLinker.isIdentityLinker()) {
       linkingInformation = OrderLinkingUtilities.computeOrderLinking(orderId, orderLinker);
       // A non-identity linker that gives no linking aborts the open instead of falling back to
       // the unlinked id.
       if (linkingInformation == null) {
          throw new IllegalStateException("Linking information cannot be null in the dictated tab.");
       }

    }

    fireOpenInUnkownModeRequest(linkingInformation, order.getPatient());
  }
}
