/*
 * A serializable action whose doIt asks a MultiMethodReportingInterface to finalize one workflow
 * item's report text and returns the string it gives back. The id is held in external form so it
 * can be sent, and doIt rebuilds it on the other side.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public class FinalizeReportText implements ExternalApplicationAction {
   private final Serializable mSerializableUniversalItemId;

   public FinalizeReportText(UniversalWorkflowItemId universalItemId) {
       // The id is dereferenced here, so a null id fails when the action is built.
       mSerializableUniversalItemId = universalItemId.toExternalForm();
   }

   @Override
   public String doIt(MultiMethodReportingInterface toCallOn) throws Throwable {
       UniversalWorkflowItemId universalId = UniversalWorkflowItemId.fromExternalForm(mSerializableUniversalItemId);
       return toCallOn.finalizeReportText(universalId);
   }

   @Override
   public Serializable doIt(Object toCallOn) throws Throwable {
       return doIt((MultiMethodReportingInterface) toCallOn);
   }
}
