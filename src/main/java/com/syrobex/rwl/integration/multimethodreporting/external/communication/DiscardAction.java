/*
 * Tells the reporting application to discard the work on one order. The id travels in serializable
 * external form and nothing comes back.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public class DiscardAction implements ExternalApplicationAction {
    private final Serializable mSerializableUniversalItemId;

    public DiscardAction(UniversalWorkflowItemId uniqueOrderId) {
        // Stored in external form for transport; a null id stays null.
        mSerializableUniversalItemId = (uniqueOrderId == null ? null : uniqueOrderId.toExternalForm());
    }

    @Override
    public Void doIt(MultiMethodReportingInterface callback) {
        callback.discard(UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId));
        // The result is Void, so Client.discard learns of a failure only through an exception.
        return null;
    }

    @Override
    public Serializable doIt(Object callback) throws Throwable {
        return doIt((MultiMethodReportingInterface) callback);
    }

}
