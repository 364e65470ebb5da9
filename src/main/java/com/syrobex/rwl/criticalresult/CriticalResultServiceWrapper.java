/*
 * Adapts the critical result service client to the CriticalResultServices2 interface by building a
 * fresh client for every call from the stored base URL, username and the session id current at
 * that moment. Version-1 operations go through createService. Version-2 operations go through
 * createService2, which throws UnsupportedProtocolException when the server's client implements
 * only version 1. Most operations log a trace line before delegating. getSupportedApis probes the
 * server the same way and reports which API classes it offers, turning failure into an empty list.
 */
package com.syrobex.rwl.criticalresult;

import DataStructures.CollectionUtilities;

import com.syrobex.criticalresultservice.lib.CriticalResultClient;
import com.syrobex.criticalresultservice.lib.CriticalResultProtocol1;
import com.syrobex.criticalresultservice.lib.CriticalResultProtocol2;
import com.syrobex.criticalresultservice.lib.CriticalResultServices1;
import com.syrobex.criticalresultservice.lib.CriticalResultServices2;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CriticalResultServiceWrapper implements CriticalResultServices2 {

    /**
     * Read from the two protocol singletons when the class loads; getSupportedApis returns them to
     * describe what the server offers.
     */
    @SuppressWarnings("rawtypes")
    public static Class CRITICAL_RESULTS_SERVICE1_API = CriticalResultProtocol1.getInstance().getServiceApi();
    @SuppressWarnings("rawtypes")
    public static Class CRITICAL_RESULTS_SERVICE2_API = CriticalResultProtocol2.getInstance().getServiceApi();

    private final URL mBaseUrl;
    private final String mUsername;
    /**
     * Asked for a session id on every client creation, so a session renewed between calls is
     * picked up without rebuilding the wrapper.
     */
    private final SessionIdProvider mSessionIdProvider;

    @Deprecated
    public CriticalResultServiceWrapper(URL baseUrl, String username, SessionIdProvider sessionIdProvider) {
        mBaseUrl = baseUrl;
        mUsername = username;
        mSessionIdProvider = sessionIdProvider;
    }

    @Override
    @Deprecated
    public List getCriticalResults(String accessionNumber) throws ServiceException {
        // Deprecated version-1 query, and unlike the other operations it logs no trace line.
        return createService().getCriticalResults(accessionNumber);
    }

    @Override
    public ResultCommunication submitCriticalResult(ResultCommunication criticalResult) throws ServiceException {
        DebugManager.getDefault().printTrace("Submitting critical result");
        return createService().submitCriticalResult(criticalResult);
    }

    /**
     * The sessionId argument is forwarded as given, separate from the provider's session id used
     * to build the client.
     */
    @Override
    public ResultCommunication submitCriticalResultAsDone(ResultCommunication criticalResult, String sessionId)
            throws ServiceException {
        DebugManager.getDefault().printTrace("Submitting critical result as done");
        return createService().submitCriticalResultAsDone(criticalResult, sessionId);
    }

    @Override
    public ResultCommunication updateCriticalResultAsDone(ResultCommunication criticalResult, String sessionId)
            throws ServiceException {
        DebugManager.getDefault().printTrace("Updating critical result as done");
        return createService().updateCriticalResultAsDone(criticalResult, sessionId);
    }

    /**
     * No client is cached, so each operation pays the creation cost and uses the latest session
     * id; any ServiceException from creation reaches the caller.
     */
    private CriticalResultServices1 createService() throws ServiceException {
        return CriticalResultClient.createCriticalResultClient(mBaseUrl, mUsername, mSessionIdProvider.getSessionId());
    }

    /**
     * Builds a client the same way as createService, then checks its runtime type to find the
     * server's protocol. A version-1-only client makes every version-2 method below throw
     * UnsupportedProtocolException instead of failing on a cast.
     */
    private CriticalResultServices2 createService2() throws ServiceException {
        CriticalResultServices1 services = CriticalResultClient.createCriticalResultClient(
                mBaseUrl, mUsername, mSessionIdProvider.getSessionId());
        if (services instanceof CriticalResultServices2) {
            return (CriticalResultServices2) services;
        } else {
            throw new UnsupportedProtocolException("This version of the PACS does not support the"
                    + " requested critical results feature.");
        }
    }

    @Override
    public List getCriticalResultsForUser(String username) throws ServiceException {
        DebugManager.getDefault().printTrace("Getting pending and done critical results for the user...");
        return createService2().getCriticalResultsForUser(username);
    }

    @Override
    public List getAvailablePriorityLevels() throws ServiceException {
        DebugManager.getDefault().printTrace("Getting available critical result priority levels...");
        return createService2().getAvailablePriorityLevels();
    }

    @Override
    public List getAvailableResultFindings() throws ServiceException {
        DebugManager.getDefault().printTrace("Getting available critical result findings...");
        return createService2().getAvailableResultFindings();
    }

    @Override
    public ResultCommunication submitAndAssignToMyself(ResultCommunication resultCommunication) throws ServiceException {
        DebugManager.getDefault().printTrace("Submitting critical result and assigning to myself...");
        return createService2().submitAndAssignToMyself(resultCommunication);
    }

    @Override
    public ResultCommunication updateCriticalResult(ResultCommunication resultCommunication, boolean shouldClear)
            throws ServiceException {
        DebugManager.getDefault().printTrace("Updating critical result...");
        return createService2().updateCriticalResult(resultCommunication, shouldClear);
    }

    /**
     * Creates one client and checks its type: a version-2 client yields both API classes, a
     * version-1 client only the first. If creation fails, the error is logged and an empty list is
     * returned instead of an exception being thrown.
     */
    public List getSupportedApis() {
        List apis;
        CriticalResultServices1 criticalResultServices;

        try {
            criticalResultServices = createService();
        } catch (ServiceException e) {
            DebugUtilities.printException("There was a problem determining the version of the protocol supported by"
                    + " the PACS.", e);
            return new ArrayList();
        }
        apis = new ArrayList();
        if (criticalResultServices instanceof CriticalResultServices2) {
            apis = CollectionUtilities.finalList(CRITICAL_RESULTS_SERVICE1_API,
                    CRITICAL_RESULTS_SERVICE2_API);
        } else {
            apis = CollectionUtilities.finalList(CRITICAL_RESULTS_SERVICE1_API);
        }
        return apis;
    }

    @Override
    public ResultCommunication getCriticalResultById(String criticalId) throws ServiceException {
        DebugManager.getDefault().printTrace("Fetching critical result...");
        return createService2().getCriticalResultById(criticalId);
    }

    @Override
    public List getCriticalResultsByAccNums(List accessionNumbers) throws ServiceException {
        // An empty list returns an immutable empty list without creating a client or checking the
        // protocol; a null list throws NullPointerException here.
        if (accessionNumbers.isEmpty()) {
            return Collections.emptyList();
        }
        DebugManager.getDefault().printTrace("Fetching critical results...");
        return createService2().getCriticalResultsByAccNums(accessionNumbers);
    }

    @Override
    public ResultCommunication getCriticalResultByAccNum(String accessionNumber) throws ServiceException {
        DebugManager.getDefault().printTrace("Fetching critical result...");
        return createService2().getCriticalResultByAccNum(accessionNumber);
    }

}
