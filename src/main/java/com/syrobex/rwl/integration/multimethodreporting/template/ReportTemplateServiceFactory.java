/*
 * Supplies report template services; the providers shown call it again for every operation rather
 * than keeping one instance.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.multimethodreporting.lib.ReportTemplateService;

public interface ReportTemplateServiceFactory {

	ReportTemplateService createReportTemplateService();
}
