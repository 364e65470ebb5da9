package com.syrobex.rwl.integration.multimethodreporting.template;

import DateUtilities.DateUtilities;

import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.ReportTemplateQueryParams;
import com.syrobex.multimethodreporting.lib.ReportTemplateQueryResult;
import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus;
import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus.UpdateStatus;
import com.syrobex.multimethodreporting.lib.ReportTemplateService;
import com.syrobex.multimethodreporting.lib.ReportTemplateService1;
import com.syrobex.multimethodreporting.lib.ReportTemplateService2;
import com.syrobex.multimethodreporting.lib.ReportTemplateService3;
import com.syrobex.rwl.dataservice.live.MmrWorklistDataServiceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Base provider. It keeps the server status from the last template query so that staleness can be
 * judged later.
 */
public class ReportTemplateProviderImpl implements ReportTemplateProvider {
	
	/**
	 * Returns null when no report template service can be created.
	 */
	public static ReportTemplateProvider create(SessionInfoProvider sessionProvider) {

		final ReportTemplateServiceFactory reportTemplateServiceFactory = createReportTemplateServiceFactory(sessionProvider);
		final ReportTemplateService rts = reportTemplateServiceFactory.createReportTemplateService();
		if (null == rts) {
			return null;
		}

		printReportTemplateServiceInfo(rts);

		return new ReportTemplateProviderImpl( reportTemplateServiceFactory );
	}
	
	public final ReportTemplateServiceFactory mServiceFactory;

	public ReportTemplateProviderImpl(ReportTemplateServiceFactory aServiceFactory) {
		mServiceFactory = aServiceFactory;
	}

	/**
	 * Volatile because the template query and the status check may run on different threads. It
	 * stays null until the first successful template query.
	 */
	private volatile ReportTemplateServerStatus mLastQueryServerStatus = null;
	
	@Override
	public List getReportTemplates(String aAuthorId) 
			throws ServiceException, ReportTemplateProviderNotInitializedException {

		final ReportTemplateQueryParams params = new ReportTemplateQueryParams( aAuthorId, true );

		final ReportTemplateQueryResult result = mServiceFactory.createReportTemplateService().getReportTemplates( params );

		boolean notInitialized = ReportTemplateServerStatus.UpdateStatus.UNINITIALIZED.equals(result.getServerStatus().getStatus());
		boolean initializing = ReportTemplateServerStatus.UpdateStatus.INITIALIZING.equals(result.getServerStatus().getStatus());
		// Both UNINITIALIZED and INITIALIZING mean the server has no usable templates yet.
		if (notInitialized || initializing) {
			throw new ReportTemplateProviderNotInitializedException("The report templates are not available yet.");
		}

		// The status is recorded only once the templates are there, so a not-initialized reply
		// leaves the cached status as it was.
		mLastQueryServerStatus = result.getServerStatus();
		return result.getTemplates();
	}

	@Override
	public List getQuickTexts( final String aAuthorId ) 
			throws ServiceException, ReportTemplateProviderNotInitializedException {

		return mServiceFactory.createReportTemplateService().getQuickTexts( aAuthorId );
	}

	@Override
	public ReportTemplateClientStatus getReportTemplateClientStatus() {

		DebugUtilities.printTrace("Getting the status of the report template service...");

		// Get the last report template server status that we had.
		final ReportTemplateServerStatus cachedServerStatus = mLastQueryServerStatus;

		// If null, then we haven't got any report templates yet. Nothing to do.
		if (cachedServerStatus==null){
			DebugUtilities.printTrace("The report templates are not initialized yet. Nothing to do.");
			return ReportTemplateClientStatus.TEMPLATES_BEING_INITIALIZED;
		}

		// If not null, then we proceed...
		// At some former point in time, we acquired the list of report templates client-side from the report template service. 
		// At that point in time, the report templates were at a certain last-updated timestamp.
		// If the last-updated timestamp of the report templates on the server is newer that the last-updated timestamp 
		// of the report templates on the client, then the report templates on the client are deemed to be stale.

		try {
			// Get the latest report template server status that we can get.
			final ReportTemplateService rts = mServiceFactory.createReportTemplateService();
			// The cached author id is used so that the latest status is queried for the same user
			// as the cached templates.
			final ReportTemplateServerStatus latestServerStatus = rts.getServerStatus( cachedServerStatus.getAuthorId() );

			final UpdateStatus serverUpdateStatus = latestServerStatus.getStatus();

			DebugUtilities.printTrace(
					"The report templates in this session are dated " 
					+ DateUtilities.formatGmtDisplayDateTime( cachedServerStatus.getLastUpdated() )
					+ " (UTC/GMT)."
					);
			DebugUtilities.printTrace(
					"The report templates on the server are dated " 
					+ DateUtilities.formatGmtDisplayDateTime( latestServerStatus.getLastUpdated() )
					+ " (UTC/GMT)."
					);

			// Compare the time stamps and see if we have update available from the MMR2 service.
			final boolean templatesAreStale = cachedServerStatus.isOlder(latestServerStatus.getLastUpdated());

			// Stays UNAVAILABLE when the templates are stale and the server status matches none of
			// the branches below.
			ReportTemplateClientStatus status = ReportTemplateClientStatus.UNAVAILABLE;
			if (!templatesAreStale) {
				status = ReportTemplateClientStatus.TEMPLATES_NOT_STALE;
			// Now that we know whether the templates are stale or not, 
			// we can prepare GUI texts to notify the user.
			} else if (serverUpdateStatus.equals(UpdateStatus.SYNCHRONIZING)) {
				status = ReportTemplateClientStatus.TEMPLATES_ARE_STALE_AND_SERVER_BUSY_SYNCHRONIZING;
			} else if (serverUpdateStatus.equals(UpdateStatus.SYNCHRONIZED)) {
				status = ReportTemplateClientStatus.TEMPLATES_ARE_STALE_AND_SERVER_SYNCHRONIZED;
			} else if (serverUpdateStatus.equals(UpdateStatus.INITIALIZING)) {
				status = ReportTemplateClientStatus.TEMPLATES_BEING_INITIALIZED;
			} else if (serverUpdateStatus.equals(UpdateStatus.UNINITIALIZED)) {
				status = ReportTemplateClientStatus.TEMPLATES_BEING_INITIALIZED;
			}

			DebugUtilities.printTrace(status.getLabel());
			return status;

		} catch (ServiceException e) {
			DebugUtilities.printException("There was a problem determining the status of the report template service.", e);
			return ReportTemplateClientStatus.UNAVAILABLE;
		}
	}
	
	/**
	 * Only logs which service interface will be used, testing the newest interface first.
	 */
	public static void printReportTemplateServiceInfo( final ReportTemplateService rts ) {

		if (rts instanceof ReportTemplateService3) {
			DebugUtilities.printTrace( "IV will use " + ReportTemplateService3.class.getCanonicalName() 
					+ " to retrieve report templates.");
		} else if (rts instanceof ReportTemplateService2) {
			DebugUtilities.printTrace(
					"IV will use " + ReportTemplateService2.class.getCanonicalName() + " to retrieve report templates. "
					+ "Overridden shared templates will be retrieved."
					);
		} else if (rts instanceof ReportTemplateService1) {
			DebugUtilities.printTrace(
					"IV will use " + ReportTemplateService1.class.getCanonicalName() + " to retrieve report templates. "
					+ "Overridden shared templates will NOT be retrieved."
					);
		} else {
			DebugUtilities.printWarning(
					"We received an interface unknown to " + MmrWorklistDataServiceUtils.class.getCanonicalName() + ". "
					+ "Got interfaces " + Arrays.toString(rts.getClass().getGenericInterfaces())
					);
		}
	}
	
	/**
	 * The returned factory creates a new service on every call instead of caching one.
	 */
	public static ReportTemplateServiceFactory createReportTemplateServiceFactory(final SessionInfoProvider sessionInfoProvider) {
		
		return new ReportTemplateServiceFactory() {
			
			@Override
			public ReportTemplateService createReportTemplateService() {
				return MmrWorklistDataServiceUtils.createReportTemplateService(sessionInfoProvider);
			}
			
		};
	}
}
