/*
 * Asks the reporting application whether the order identified by the item id may be closed, and
 * returns its MultiMethodConfirmation. The id travels in external form and is rebuilt on the
 * receiving side before the callback is called.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodConfirmation;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public class ConfirmClosingAction implements ExternalApplicationAction {
    private final Serializable mSerializableUniversalItemId;

    public ConfirmClosingAction(UniversalWorkflowItemId uniqueOrderId) {
        // Kept in external form, the serializable shape used in transit, and rebuilt with
        // fromExternalForm on the receiving side; a null id stays null.
        mSerializableUniversalItemId = (uniqueOrderId == null ? null : uniqueOrderId.toExternalForm());
    }

    @Override
    public MultiMethodConfirmation doIt(MultiMethodReportingInterface callback) {
        // Client.confirmClosing casts this return value back to MultiMethodConfirmation.
        return callback.confirmClosing(UniversalWorkflowItemId.fromExternalForm(
                mSerializableUniversalItemId));
    }

    @Override
    public Serializable doIt(Object callback) throws Throwable {
        return doIt((MultiMethodReportingInterface) callback);
    }

}
