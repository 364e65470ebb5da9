/*
 * Builds the caching persister for report templates and a callable that loads document models.
 * createTemplatePersister pairs the fetcher with a real persister only when writes are allowed and
 * the service exists; otherwise it uses the null persister. The cache keys templates by their
 * extracted template id. The cache is refreshed once before it is returned, and a refresh failure
 * is only logged, so callers always receive a persister even if the first load failed.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplateUtils;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.PersistenceUtils;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.RepositoryException;
import com.syrobex.lib.desktoputilities.persistence.cache.SynchronizedCache;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateService1;
import com.syrobex.rwl.dataservice.WorklistDataService;

import java.util.Collection;
import java.util.concurrent.Callable;

public class RwlMultiMethodReportTemplatePersistanceUtils {
    public static CachingPersister createTemplatePersister(WorklistDataService worklistDataService,
        boolean canWriteTemplates) {
        final RwlMultiMethodReportTemplateFetcher fetcher = new RwlMultiMethodReportTemplateFetcher(worklistDataService);
        final RadiologistReportTemplateService1 radiologistReportTemplateService1 = worklistDataService
            .getRadiologistReportTemplateService1();

        Persister templatePersister = Persister.NULL_PERSISTER;
        // Both conditions must hold. In every other case, including a user who may write on a PACS
        // without the service, the null persister is used and the warning is logged.
        if (canWriteTemplates && radiologistReportTemplateService1 != null) {
            templatePersister = new RwlMultiMethodReportTemplatePersister(radiologistReportTemplateService1,
                worklistDataService.getUser().getUsername());
        } else {
            DebugUtilities
                .printWarning("RadiologistReportTemplateService1 not supported, IMS templates will not be available");
        }

        final CachingPersister templatePersisterAndCache = PersistenceUtils.createCachingPersister(fetcher, //
            templatePersister, //
            SynchronizedCache.createCache(MultiMethodReportTemplateUtils.EXTRACT_TEMPLATE_ID_FUNCTION));

        try {
            DebugUtilities.printDebug("Running refresh() on template CachingPersister");
            // The first load happens here, so the cache is filled before the caller receives it.
            templatePersisterAndCache.refresh();
        } catch (RepositoryException ex) {
            DebugUtilities.printException("There was a problem refreshing the templates repository", ex);
        }

        return templatePersisterAndCache;
    }

    public static Callable createDocumentModelRetrieverCallable(final WorklistDataService worklistDataService) {
        // Nothing is fetched until call runs, on whatever thread calls it.
        return new Callable<Collection>() {
            @Override
            public Collection call() throws Exception {
                return fetchTemplateDocModelsAsync(worklistDataService);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static Collection fetchTemplateDocModelsAsync(WorklistDataService worklistDataService) {
        Collection docModels;
        try {
            final String username = worklistDataService.getUser().getUsername();

            DebugUtilities.printTrace("Retrieving document models for user: " + username);

            // Document models are only fetched through version 1 of the service.
            final RadiologistReportTemplateService1 radiologistReportTemplateService1 = worklistDataService
                .getRadiologistReportTemplateService1();
            if (radiologistReportTemplateService1 == null) {
                DebugUtilities.printTrace("Report template service version 1 not available on current PACS, "
                    + "returning empty document model list");
                return Lists.newArrayList();
            }

            docModels = radiologistReportTemplateService1.getDocumentModels();

            DebugUtilities.printTrace("Retrieved " + docModels.size() + " document models for user " + username);

        } catch (ServiceException ex) {
            DebugUtilities.printException("Failed to load report templates from service", ex);
            docModels = Lists.newArrayList();
        }

        return docModels;
    }
}
