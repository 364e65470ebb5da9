/*
 * Gives the quick-text operations by delegating each call to a fresh service from the inherited
 * factory, cast to ReportTemplateService3. create probes the factory once and builds a provider
 * only when that service supports the newer interface. Template fetching and status checks come
 * unchanged from the base provider, and all of them share the same factory.
 */
package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.DuplicateQuickTextNameServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextIdServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextServiceException;
import com.syrobex.multimethodreporting.lib.QuickTextConflictServiceException;
import com.syrobex.multimethodreporting.lib.QuickTextQueryParams;
import com.syrobex.multimethodreporting.lib.RefreshInProgressServiceException;
import com.syrobex.multimethodreporting.lib.ReportTemplateService;
import com.syrobex.multimethodreporting.lib.ReportTemplateService3;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownAuthorServiceException;
import com.syrobex.multimethodreporting.lib.UnknownOwnerServiceException;

import java.util.List;

public class ReportTemplateProvider3Impl extends ReportTemplateProviderImpl implements ReportTemplateProvider3  {

	/**
	 * Returns null when the probed service is not a ReportTemplateService3, which includes a null
	 * service, since instanceof is false for null. Callers must check for null before use.
	 */
	public static ReportTemplateProvider3 create(SessionInfoProvider sessionProvider) {
		final ReportTemplateServiceFactory reportTemplateServiceFactory = createReportTemplateServiceFactory(sessionProvider);
		final ReportTemplateService rts = reportTemplateServiceFactory.createReportTemplateService();
		
		if ( !(rts instanceof ReportTemplateService3)) {
			return null;
		}

		// The trace is logged only when a provider will actually be built.
		printReportTemplateServiceInfo(rts);

		return new ReportTemplateProvider3Impl( reportTemplateServiceFactory );
	}

	/**
	 * Callers building this directly take on the rule that create checks: the factory must yield
	 * ReportTemplateService3 instances, or the casts below throw ClassCastException.
	 */
	public ReportTemplateProvider3Impl( ReportTemplateServiceFactory serviceFactory ) {
		super( serviceFactory );
	}

	@Override
	public MultiModalQuickText addPrivateQuickText( String authorId, MultiModalQuickText quickText ) throws UnknownAuthorServiceException,
	        DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException, TemporarilyUnavailableServiceException,
	        ServiceException {
		
		// A new service is requested for every call, so no service instance is held between
		// operations.
		ReportTemplateService3 rts = (ReportTemplateService3) mServiceFactory.createReportTemplateService();
		return rts.addPrivateQuickText(authorId, quickText);
	}

	@Override
	public MultiModalQuickText updateQuickText( MultiModalQuickText quickText ) throws UnknownOwnerServiceException, DuplicateQuickTextNameServiceException,
	        InvalidQuickTextServiceException, InvalidQuickTextIdServiceException, TemporarilyUnavailableServiceException,
	        QuickTextConflictServiceException, ServiceException {
		ReportTemplateService3 rts = (ReportTemplateService3) mServiceFactory.createReportTemplateService();
		return rts.updateQuickText(quickText);
	}

	@Override
	public boolean deleteQuickText( MultiModalQuickText quickText ) throws UnknownOwnerServiceException, InvalidQuickTextServiceException,
	        TemporarilyUnavailableServiceException, ServiceException {
		ReportTemplateService3 rts = (ReportTemplateService3) mServiceFactory.createReportTemplateService();
		return rts.deleteQuickText(quickText);
	}

	@Override
	public List getQuickTextsWithParams( QuickTextQueryParams params ) throws UnknownOwnerServiceException,
	        TemporarilyUnavailableServiceException, RefreshInProgressServiceException, ServiceException {
		ReportTemplateService3 rts = (ReportTemplateService3) mServiceFactory.createReportTemplateService();
		return rts.getQuickTextsWithParams(params);
	}

}
