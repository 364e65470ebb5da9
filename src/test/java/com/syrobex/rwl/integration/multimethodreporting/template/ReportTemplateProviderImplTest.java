/*
 * Checks that a report template provider refuses to hand out templates while its service's server
 * status reads INITIALIZING, and that it then reports its client status as templates being
 * initialized. The anonymous service answers each of its three calls with an empty list or with
 * the same initializing status. The provider reaches the service only through a supplier lambda.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syrobex.multimethodreporting.lib.ReportTemplateQueryParams;
import com.syrobex.multimethodreporting.lib.ReportTemplateQueryResult;
import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus;
import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus.UpdateStatus;
import com.syrobex.multimethodreporting.lib.ReportTemplateService;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportTemplateProviderImplTest {

    @Test
    void aServerStillInitializingLeavesTheTemplatesBeingInitialized() {
        // One status object is returned both inside the query result and from getServerStatus, so
        // whichever of the two the provider consults, it sees INITIALIZING.
        final ReportTemplateServerStatus initializing = new ReportTemplateServerStatus(new Date(1000), UpdateStatus.INITIALIZING, "author");
        final ReportTemplateService service = new ReportTemplateService() {
            public ReportTemplateQueryResult getReportTemplates(ReportTemplateQueryParams parms) {
                return new ReportTemplateQueryResult(Collections.emptyList(), initializing);
            }

            public List getQuickTexts(String authorId) {
                return Collections.emptyList();
            }

            public ReportTemplateServerStatus getServerStatus(String authorId) {
                return initializing;
            }
        };
        // The supplier hands back the same service instance on every call.
        ReportTemplateProviderImpl provider = new ReportTemplateProviderImpl(() -> service);

        assertThrows(ReportTemplateProviderNotInitializedException.class, () -> provider.getReportTemplates("author"));
        // The status is read after the failed fetch, so the exception must leave this status in
        // place rather than clearing it.
        assertEquals(ReportTemplateClientStatus.TEMPLATES_BEING_INITIALIZED, provider.getReportTemplateClientStatus());
    }
}
