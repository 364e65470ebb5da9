/*
 * An action that passes order information and template-matching data for one workflow item to a
 * MultiMethodReportingInterface. The id travels in external form and is rebuilt by
 * getUniversalItemId when doIt runs. doIt then logs the id and forwards it with the two other
 * values, and the action always answers null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;

import java.io.Serializable;

public class OrderInformationAction implements ExternalApplicationAction {
    private final Serializable mSerializableUniversalItemId;
    private final OrderInfo mOrderInfo;
    private final MatchingTemplateInformation mMatchingTemplateInformation;

    public OrderInformationAction(UniversalWorkflowItemId universalItemId,
                                  OrderInfo orderInfo,
                                  MatchingTemplateInformation matchingTemplateInformation) {
        // A null id is kept as null instead of failing here; the order info and template data are
        // stored as given, nulls included.
        mSerializableUniversalItemId = universalItemId == null ? null : universalItemId.toExternalForm();
        mOrderInfo = orderInfo;
        mMatchingTemplateInformation = matchingTemplateInformation;
    }

    @Override
    public Serializable doIt(MultiMethodReportingInterface toCallOn) {
        UniversalWorkflowItemId universalItemId = getUniversalItemId();
        // The trace message shows the rebuilt id, giving one log line for each order update
        // received.
        DebugUtilities.printTrace("OrderInformation action called to set order information for " + universalItemId);
        toCallOn.setOrderInformation(universalItemId, mOrderInfo, mMatchingTemplateInformation);
        return null;
    }

    private UniversalWorkflowItemId getUniversalItemId() {
        return UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId);
    }

    @Override
    public Serializable doIt(Object toCallOn) throws Throwable {
        return doIt((MultiMethodReportingInterface) toCallOn);
    }
}
