/*
 * Data and UI operations the order linker needs: stored and predefined linking lookups, a
 * same-patient search whose map is keyed by order id, ids of items already open, the manual
 * selection dialog, a modal progress dialog, and the current user and local order state.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface OrderLinkingDataStrategy {
    
    /**
     * DefaultOrderLinker passes one id and casts only the first returned entry to LinkedOrders.
     */
    List getExistingLinkingInformation(List orderIds);
    
    List getPredefinedLinkingInformation(List candidateOrderIds);
    
    Map searchOrdersForSamePatient(String patientId);
    
    ImmutableSet getOpenedUniversalItemIds();

    LinkedOrders askForManualLinking(WorklistOrder leadingOrder, Set candidateLinkedOrders,
            PredefinedLinkedOrders predefinedOrders);

    ProgressDialogInterface createModalProgressDialog(String string);
    
    String getUserName();
    
    LocalOrderStateTracker getLocalOrderStateTracker();

}
