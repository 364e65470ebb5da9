/*
 * Connects a session to the multi-method reporting services, using the session's base URL, user
 * name and session id for every client. The conversion client is created as a task on the shared
 * thread cache and handed back as a Future. The template service client is created on the calling
 * thread. In both cases a ServiceException is logged and becomes a null result. The two provider
 * factories wrap provider creation in a memoizing supplier, so nothing is created until getService
 * is first called.
 */
package com.syrobex.rwl.dataservice.live;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.multimethodreporting.lib.ReportConversionService1;
import com.syrobex.multimethodreporting.lib.ReportConversionServiceClient;
import com.syrobex.multimethodreporting.lib.ReportTemplateService;
import com.syrobex.multimethodreporting.lib.TemplateServiceClient;
import com.syrobex.rwl.integration.multimethodreporting.MmrServiceFactory;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider3Impl;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProviderImpl;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The multi-method reporting services of a session: report conversion and report templates. A
 * service the server does not offer is null. The template providers are made on first use and
 * then kept.
 */
public class MmrWorklistDataServiceUtils
{
    /**
     * The Future yields null, not an error, when the server turns the conversion service down, so
     * callers must check the value they get from it.
     */
    public static Future<ReportConversionService1> createReportConversionServiceFactory(
            final SessionInfoProvider sessionInfoProvider)
    {
        // Creation runs as a submitted task, so this method returns at once and the server is
        // contacted off the caller's thread.
        return CallableUtilities.getUnderlyingThreadCache().submit(new Callable<ReportConversionService1>() {
            public ReportConversionService1 call()
            {
                try {
                    return ReportConversionServiceClient.createReportConversionClient(sessionInfoProvider.getBaseUrl(),
                            sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionId());
                }
                catch (ServiceException e) {
                    // Logging happens inside the task, so the message appears when the task runs,
                    // not when this method returns.
                    printUnsupported("ReportConversionService1", e);
                    return null;
                }
            }
        });
    }

    /**
     * The session provider is captured and only read at the first getService call, so it must
     * still describe a live session at that point.
     */
    public static MmrServiceFactory createReportTemplateProviderFactory(final SessionInfoProvider sessionInfoProvider)
    {
        return createFactory(new Supplier() {
            public Object get()
            {
                return ReportTemplateProviderImpl.create(sessionInfoProvider);
            }
        });
    }

    /**
     * Same lazy scheme as createReportTemplateProviderFactory, but the supplier builds a
     * ReportTemplateProvider3Impl.
     */
    public static MmrServiceFactory createReportTemplateProvider3Factory(final SessionInfoProvider sessionInfoProvider)
    {
        return createFactory(new Supplier() {
            public Object get()
            {
                return ReportTemplateProvider3Impl.create(sessionInfoProvider);
            }
        });
    }

    /**
     * @return the newest report template service the server offers, or null
     */
    public static ReportTemplateService createReportTemplateService(SessionInfoProvider sessionInfoProvider)
    {
        // Unlike the conversion service, this blocks the caller while the client is created.
        try {
            return TemplateServiceClient.createReportTemplateClient(sessionInfoProvider.getBaseUrl(),
                    sessionInfoProvider.getUsername(), sessionInfoProvider.getSessionId());
        }
        catch (ServiceException e) {
            printUnsupported("ReportTemplateService", e);
            return null;
        }
    }

    private static MmrServiceFactory createFactory(Supplier serviceSupplier)
    {
        // Guava's memoize calls the wrapped supplier on the first get and returns that same result
        // afterwards. If the wrapped supplier throws, nothing is cached and the next get tries
        // again.
        final Supplier memoizedSupplier = Suppliers.memoize(serviceSupplier);
        return new MmrServiceFactory() {
            public Object getService()
            {
                return memoizedSupplier.get();
            }
        };
    }

    /**
     * An UnsupportedProtocolException is the expected sign that the server lacks the service, so
     * it gets only the trace line. Any other ServiceException also has its full exception printed.
     */
    private static void printUnsupported(String serviceName, ServiceException e)
    {
        DebugUtilities.printTrace(serviceName + " is not supported on this server.");
        if (!(e instanceof UnsupportedProtocolException)) {
            DebugUtilities.printException("Unexpected exception. Is the report template service running?", e);
        }
    }
}
