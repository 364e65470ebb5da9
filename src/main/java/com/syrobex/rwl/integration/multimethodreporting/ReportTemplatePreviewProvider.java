/*
 * Supplies a list of report template previews and reports failure as
 * MultiMethodCommunicatorException.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.rwl.integration.multimethodreporting.communicator.MultiMethodCommunicatorException;

import java.util.List;

public interface ReportTemplatePreviewProvider {
    List getTemplatePreviews() throws MultiMethodCommunicatorException;
}
