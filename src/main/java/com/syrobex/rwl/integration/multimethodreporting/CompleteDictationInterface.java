/*
 * Declares the operations that finish work on the current report: signing it, handing it to a
 * transcriptionist, or saving it as a draft.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodReportingException;
import com.syrobex.rwl.integration.multimethodreporting.exception.SigningException;

import java.awt.Component;

public interface CompleteDictationInterface
{

    /**
     * Signs the current report.
     * 
     * @throws SigningException If signing fails
     * 
     */
    void signCurrentReport() throws SigningException;
    
    /**
     * Takes the component holding the report view and declares no checked exception.
     */
    void sendCurrentToTranscriptionist(Component reportViewContainer);
    
    void saveDraft() throws MultiMethodReportingException;
    
}
