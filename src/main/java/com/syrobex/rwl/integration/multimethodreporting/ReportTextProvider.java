package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.rwl.integration.multimethodreporting.exception.ReportTextProviderException;

/**
 * Supplies the current report text when something needs it.
 */
public interface ReportTextProvider {

    /**
     * Get the text of the current Report Workflow Study.
     * @return The report text.
     * @throws ReportTextProviderException
     */
    String getReport() throws ReportTextProviderException;
}
