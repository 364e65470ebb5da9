/*
 * Serves transcriptionist worklist queries, item counts, reports and service properties, creating
 * a new remote client per call from the session provider. The factory first creates one client as
 * a probe and returns null if that fails. Otherwise it starts a background fetch of the service
 * properties and builds the instance around that future. query narrows superset results on the
 * client, validates the item list and registers the items with TranscriptionistDataServiceRegistry
 * under whatever data service setDataService last stored.
 */
package com.syrobex.twl.dataservice.live;

import DataModels.SearchFramework.ComparableMatch;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;

import com.google.common.collect.Maps;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.transcriptionistworklistservice.lib.Report;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistQueryResult;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistClient;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistSearchUtilities;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorklistServices1;
import com.syrobex.transcriptionistworklistservice.lib.exception.TranscriptionistUnsupportedQueryServiceException;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.dataservice.TranscriptionistDataServiceRegistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class PacsTranscriptionistWorklistService implements TranscriptionistWorklistServices1 {

    private final SessionInfoProvider mProvider;
    /**
     * Started in the factory; its value is the server's properties, or an empty map when that
     * fetch threw ServiceException.
     */
    private final Future mServicePropertiesFuture;
    /**
     * Not set by the constructor; query passes the current value to the registry, which is null
     * until setDataService is called.
     */
    private TranscriptionistDataService mDataService;

    public PacsTranscriptionistWorklistService(SessionInfoProvider provider, Future servicePropertiesFuture) {
        mProvider = provider;
        mServicePropertiesFuture = servicePropertiesFuture;
    }

    @Override
    public MatchResult query(Match searchCriteria) throws ServiceException {
        TranscriptionistWorklistServices1 client = createClient();
        MatchResult result = client.query(searchCriteria);
        // Assumes the server's result object is a TranscriptionistQueryResult; any other type
        // fails this cast.
        TranscriptionistQueryResult queryResult = (TranscriptionistQueryResult) result.getResult();
        // A superset result holds more items than the criteria match. The client narrows it when
        // TranscriptionistWorklistSearchUtilities supports the criteria, and otherwise throws
        // rather than return unfiltered items.
        if (result.isSuperset()) {
            if (TranscriptionistWorklistSearchUtilities.isSupported(searchCriteria)) {
                List items = queryResult.getItems();
                items = TranscriptionistWorklistSearchUtilities.filterItems(items, searchCriteria);
                // Rebuilt with the filtered items while keeping the server's degraded flag.
                queryResult = new TranscriptionistQueryResult(items, queryResult.isDegraded());
            } else {
                throw new TranscriptionistUnsupportedQueryServiceException(
                        "Neither server nor client support query: " + ComparableMatch.getStringEquivalent(
                                searchCriteria));
            }
        }

        // Validation runs after any filtering, so it checks exactly the list that will be
        // registered and returned.
        List items = queryResult.getItems();
        if (items == null) {
            throw new ServiceException("List of search results missing") {
            };
        }
        if (items.contains(null)) {
            throw new ServiceException("List of search results contains a null") {
            };
        }

        // Items are registered before the result is returned, so callers only see registered
        // items.
        TranscriptionistDataServiceRegistry.register(mDataService, items);

        // Superset is passed as false because any superset result was filtered above or rejected;
        // the truncated flag comes from the server.
        return MatchResult.create(searchCriteria, queryResult, false, result.isTruncated());
    }

    @Override
    public List getItemCount(List searchCriteria) throws ServiceException {
        TranscriptionistWorklistServices1 client = createClient();
        return client.getItemCount(searchCriteria);
    }

    @Override
    public Map getServiceProperties() {
        // Reads the background fetch through CallableUtilities.getNoThrows; a ServiceException
        // inside the fetch already became an empty map.
        return (Map) CallableUtilities.getNoThrows(mServicePropertiesFuture);
    }

    @Override
    public Report getReport(TranscriptionistItemId itemId) throws ServiceException {
        return createClient().getReport(itemId);
    }

    public void setDataService(TranscriptionistDataService dataService) {
        mDataService = dataService;
    }

    private TranscriptionistWorklistServices1 createClient() throws ServiceException {
        return createClient(mProvider);
    }

    /**
     * Returns null when the probe fails, so callers must check the result.
     */
    public static PacsTranscriptionistWorklistService createTranscriptionistWorklistService(
            final SessionInfoProvider provider) {
        // Use ServiceException thrown by createClient to fail if the service is not supported
        try {
            createClient(provider);
        } catch (ServiceException e) {
            DebugUtilities.printError("Server does not support TranscriptionistWorklistServices1");
            PacsTranscriptionistDataServiceUtils.checkAndWarnIfServiceIsRunning(e);
            return null;
        }

        // The properties fetch runs on the shared thread cache so that construction doesn't wait
        // on that remote call.
        Future servicePropertiesFuture = CallableUtilities.getUnderlyingThreadCache().submit(
                createFetchServicePropertiesCallable(provider));
        return new PacsTranscriptionistWorklistService(provider, servicePropertiesFuture);
    }

    private static Callable createFetchServicePropertiesCallable(final SessionInfoProvider provider) {
        return new Callable() {
            @Override
            public Map call() {
                try {
                    TranscriptionistWorklistServices1 client = createClient(provider);
                    return client.getServiceProperties();
                } catch (ServiceException e) {
                    DebugUtilities.printError("Unexpected error while getting the serviceProperties for"
                                              + " the TranscriptionistWorklistService. No serviceProperties will be"
                                              + " available.", e);
                    // An empty map rather than null, so getServiceProperties yields no entries
                    // after a failed fetch.
                    return Maps.newHashMap();
                }
            }
        };
    }

    /**
     * Shared by the instance methods and the static paths; each call builds a new client from the
     * provider's current base URL, username and session id.
     */
    private static TranscriptionistWorklistServices1 createClient(SessionInfoProvider provider)
            throws ServiceException {
        return TranscriptionistWorklistClient.createWorklistClient(provider.getBaseUrl(), provider.getUsername(),
                provider.getSessionId());
    }
}
