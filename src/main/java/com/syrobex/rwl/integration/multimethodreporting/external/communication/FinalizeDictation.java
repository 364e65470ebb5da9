/*
 * Asks the reporting application to finalize the dictation for one order and returns the resulting
 * File. The id travels in external form and is rebuilt before the callback is called.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.File;
import java.io.Serializable;

public class FinalizeDictation implements ExternalApplicationAction {
    private final Serializable mSerializableUniversalItemId;

    public FinalizeDictation(UniversalWorkflowItemId uniqueOrderId) {
        // A null id stays null; otherwise the serializable external form is what travels.
        mSerializableUniversalItemId = (uniqueOrderId == null ? null : uniqueOrderId.toExternalForm());
    }

    @Override
    public File doIt(MultiMethodReportingInterface callback) throws Throwable {
        // Only the File's pathname is serialized, so Client.finalizeDictation gets a path, not the
        // file's content.
        return callback.finalizeDictation(UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId));
    }

    @Override
    public Serializable doIt(Object callback) throws Throwable {
        return doIt((MultiMethodReportingInterface) callback);
    }

}
