/*
 * Fetches the current user's multi-method report templates from the worklist data service's report
 * template service. An empty list is returned when that service is absent or throws a
 * ServiceException, so a failed load looks the same as having no templates. Any other exception
 * propagates from doFetchItems, and handleException only logs.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.persistence.AbstractFetcher;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateService1;
import com.syrobex.rwl.dataservice.WorklistDataService;

import java.util.List;

public class RwlMultiMethodReportTemplateFetcher extends AbstractFetcher {

    private final WorklistDataService mWorklistDataService;

    public RwlMultiMethodReportTemplateFetcher(WorklistDataService worklistDataService) {
        mWorklistDataService = worklistDataService;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List doFetchItems() throws Exception {
        List<MultiMethodReportTemplate> reportTemplates;
        try {
            final String username = this.mWorklistDataService.getUser().getUsername();

            DebugUtilities.printTrace("Retrieving report templates for user: " + username);

            final RadiologistReportTemplateService1 radiologistReportTemplateService1 = this.mWorklistDataService
                .getRadiologistReportTemplateService1();
            // The service can be missing on some PACS; in that case an empty list is returned
            // instead of failing.
            if (radiologistReportTemplateService1 == null) {
                DebugUtilities
                    .printTrace("Report template service not available on current PACS, returning empty template list");
                return Lists.newArrayList();
            }

            reportTemplates = radiologistReportTemplateService1.getReportTemplates(username);

            DebugUtilities.printTrace("Retrieved " + reportTemplates.size() + " templates from the service for user "
                + username);

        } catch (ServiceException ex) {
            // The error is logged and replaced by an empty list; it is not rethrown.
            DebugUtilities.printException("Failed to load report templates from service", ex);
            reportTemplates = Lists.newArrayList();
        }
        return reportTemplates;
    }

    @Override
    public void handleException(Exception e) {
        DebugUtilities.printException("Error fetching multi method templates", e);
    }

}
