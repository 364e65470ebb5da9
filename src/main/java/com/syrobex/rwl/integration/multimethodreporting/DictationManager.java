/*
 * Declares how dictations are looked up, created, made current, suspended, discarded and shown in
 * the GUI, keyed by universal workflow item ids.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;

public interface DictationManager
{
    public MultiMethodReportingDictation getDictation(final UniversalWorkflowItemId itemId);
    
    /**
     * MmrWorkflowManagerUtils passes null here right after suspending the current dictation.
     */
    public boolean updateGui(final UniversalWorkflowItemId itemId);
    
    public void discardDication(final MultiMethodReportingDictation dictation);
    
    public MultiMethodReportingDictation getCurrentDictation();

    public MultiMethodReportingDictation createDictation(UniversalWorkflowItemId itemId);

    public void setCurrentDictation(MultiMethodReportingDictation dictation);

    public void disableGui();

    public void suspendCurrentDictation();
}
