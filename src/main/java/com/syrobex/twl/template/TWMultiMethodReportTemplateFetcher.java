/*
 * Supplies the current user's multi-method report templates to the AbstractFetcher base by asking
 * the data service's template service. The username comes from the data service's current user,
 * and the fetch is logged before and after. A missing template service and a ServiceException both
 * give an empty list rather than a failure. Any other exception leaves doFetchItems uncaught.
 */
package com.syrobex.twl.template;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.persistence.AbstractFetcher;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService1;
import com.syrobex.twl.dataservice.TranscriptionistDataService;

import java.util.List;

public class TWMultiMethodReportTemplateFetcher extends AbstractFetcher<MultiMethodReportTemplate> {

    private final TranscriptionistDataService mTranscriptionistDataService;

    public TWMultiMethodReportTemplateFetcher(TranscriptionistDataService transcriptionistDataService) {
        mTranscriptionistDataService = transcriptionistDataService;
    }

    @Override
    public List<MultiMethodReportTemplate> doFetchItems() throws Exception {
        // Each normal exit reassigns this, so the method never returns null from here unless the
        // service itself returns null.
        List<MultiMethodReportTemplate> templates = null;
        try {
            String username = mTranscriptionistDataService.getUser().getUsername();
            DebugUtilities.printTrace("Retrieving report templates for user: " + username);
            TranscriptionistReportTemplateService1 service = mTranscriptionistDataService
                    .getTemplateService();
            // A null service means no template service is available on the current PACS. Callers
            // then see an empty, modifiable list.
            if (service == null) {
                DebugUtilities
                        .printTrace("Report template service not available on current PACS, returning empty template list");
                templates = Lists.newArrayList();
            } else {
                // If the service returned null, the size call in the trace below would throw
                // NullPointerException.
                templates = service.getReportTemplates(username);

                DebugUtilities.printTrace("Retrieved " + templates.size()
                        + " templates from the service for user " + username);
            }
        } catch (ServiceException e) {
            // The ServiceException is logged and swallowed, so callers cannot tell a failed load
            // from a user with no templates.
            DebugUtilities.printException("Failed to load report templates from service", e);
            templates = Lists.newArrayList();
        }
        return templates;
    }

    @Override
    public void handleException(Exception exception) {
        // Only logs the exception; nothing is rethrown or retried here.
        DebugUtilities.printException("Error fetching multi method templates", exception);
    }

}
