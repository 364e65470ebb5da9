/*
 * Contract for fetching a user's report templates and quick texts and for reporting how current
 * the client's templates are. The two fetch methods may signal that the provider is not
 * initialized yet.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

public interface ReportTemplateProvider {

	List getReportTemplates(String userId) throws ServiceException, ReportTemplateProviderNotInitializedException;

	List getQuickTexts(String userId) throws ServiceException, ReportTemplateProviderNotInitializedException;

	ReportTemplateClientStatus getReportTemplateClientStatus();
}
