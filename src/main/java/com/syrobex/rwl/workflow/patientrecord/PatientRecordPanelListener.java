/*
 * Callbacks a patient record panel fires with its associated item id: one with the set of order
 * ids it has loaded, and one with the order a user selected. The nested adapter implements both as
 * no-ops, so an implementer can override just one.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;

import java.util.Set;

public interface PatientRecordPanelListener {
  void notifyOfNewPriorOrders(UniversalWorkflowItemId id, Set priorWorklistOrderIds);

  void patientOrderSelected(UniversalWorkflowItemId id, OrderId selectedOrderId);

  public class PatientRecordPanelAdapter implements PatientRecordPanelListener {
    @Override
    public void notifyOfNewPriorOrders(UniversalWorkflowItemId id, Set priorWorklistOrderIds) {
      //default method, does nothing
    }

    @Override
    public void patientOrderSelected(UniversalWorkflowItemId id, OrderId selectedOrderId) {
      //default method, does nothing
    }
  }
}
