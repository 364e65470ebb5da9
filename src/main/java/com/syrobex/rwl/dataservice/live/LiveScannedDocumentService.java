/*
 * Provides scanned document queries, file fetches and conversions through one wrapper object that
 * opens a new client for every call. Each client is built from the session provider's current base
 * URL, username and session id. The set of major versions the server supports is supplied by the
 * caller, logged once, and kept for the wrapper's lifetime; it decides what the two getters
 * return. If version 1 is missing from the set, getScannedDocumentService1 throws, and if version
 * 2 is missing, getScannedDocumentService2 returns null.
 */
package com.syrobex.rwl.dataservice.live;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.scanneddocument.ScannedDocumentConversionParameters;
import com.syrobex.datamodels.scanneddocument.ScannedFileContent;
import com.syrobex.datamodels.scanneddocument.ScannedFileId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.rwl.dataservice.ScannedDocumentService;
import com.syrobex.scanneddocservice.lib.ScannedDocumentClient;
import com.syrobex.scanneddocservice.lib.ScannedDocumentQueryResult;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService1;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService2;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

public class LiveScannedDocumentService implements ScannedDocumentService
{
    private final ScannedDocumentServiceImpl mLiveService;

    public LiveScannedDocumentService(final SessionInfoProvider provider, final ImmutableSet supportedVersions)
    {
        // Prints the set's string form so that the advertised versions appear in traces.
        DebugUtilities.printTrace("ScannedDocumentService versions supported by server: " + supportedVersions);
        mLiveService = new ScannedDocumentServiceImpl()
        {
            private final SessionInfoProvider mSessionInfoProvider = provider;
            // The set is kept as given; lookups autobox the int argument to Integer, so the set
            // must hold Integer values for contains to match.
            private final Set mSupportedVersions  = supportedVersions;

            @Override
            public ScannedDocumentQueryResult queryByOrder(String localOrderId, String mrn) throws ServiceException
            {
                return createScannedDocClient().queryByOrder(localOrderId, mrn);
            }

            @Override
            public ScannedFileContent fetch(ScannedFileId scannedFileId) throws ServiceException
            {
                return createScannedDocClient().fetch(scannedFileId);
            }

            @Override
            public InputStream convertAndFetch(ScannedFileId scannedFileId, List targetTypes, ScannedDocumentConversionParameters parameters) throws ServiceException
            {
                // Conversion exists only in version 2, so the new client is narrowed first; if it
                // does not offer version 2, the call fails with UnsupportedProtocolException.
                return createScannedDocClient2().convertAndFetch(scannedFileId, targetTypes, parameters);
            }

            @Override
            public boolean supportsMajorVersion(int majorVersion)
            {
                return mSupportedVersions.contains(majorVersion);
            }
            
            // The advertised version set is not consulted here; the decision rests only on the
            // runtime type of the freshly created client.
            private ScannedDocumentService2 createScannedDocClient2() throws ServiceException
            {
                ScannedDocumentService1 scannedDocClient = createScannedDocClient();
                if (scannedDocClient instanceof ScannedDocumentService2)
                {
                    return (ScannedDocumentService2)scannedDocClient;
                }
                else
                {
                    throw new UnsupportedProtocolException("Protocol ScannedDocumentService2 is not supported.");
                }
            }

            private ScannedDocumentService1 createScannedDocClient() throws ServiceException
            {
                return ScannedDocumentClient.createScannedDocumentServiceClient(mSessionInfoProvider.getBaseUrl(), mSessionInfoProvider.getUsername(), mSessionInfoProvider.getSessionId());
            }
        };
    }

    @Override
    public ScannedDocumentService1 getScannedDocumentService1()
    {
        // Version 1 is a hard requirement: its absence raises IllegalStateException instead of
        // returning null.
        if (!mLiveService.supportsMajorVersion(1))
        {
            throw new IllegalStateException("We should at least support version 1 of the ScannedDocumentProtocol.");
        }
        return mLiveService;
    }

    @Override
    public ScannedDocumentService2 getScannedDocumentService2()
    {
        // Returns the same wrapper as getScannedDocumentService1 when 2 is advertised, and null
        // otherwise.
        return mLiveService.supportsMajorVersion(2) ? mLiveService : null;
    }

    // Scanned document service that also reports which major versions the server offers.
    private interface ScannedDocumentServiceImpl extends ScannedDocumentService2
    {
        /**
         * Answers from the version set given to the constructor, without contacting the server.
         */
        boolean supportsMajorVersion(int majorVersion);
    }
}
