/*
 * Wraps the remote transcription workflow service and builds a fresh client from the session's
 * base URL, username and session id on every call, so no client is held between calls. The static
 * factory probes the server once. If client creation fails there, it logs the failure and returns
 * null. Otherwise it records the supported major versions and, when version 2 is present and the
 * user is privileged, fetches the transcribing users once. Version-1 calls go through
 * createWorkflowClient, while reservation calls go through createWorkflowClient2, which rejects
 * clients lacking version 2.
 */
package com.syrobex.twl.dataservice.live;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudio;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.transcriptionistworklistservice.lib.Report;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowClient;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices1;
import com.syrobex.transcriptionistworklistservice.lib.TranscriptionistWorkflowServices2;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class PacsTranscriptionistWorkflowService implements TranscriptionistWorkflowServices2 {
    /**
     * Appended to the error logged by extractTranscriptionists; the users list is fetched only
     * inside the factory, so a failed fetch is never retried by an existing instance.
     */
    private static final String RESTART_IV_WARNING =
            "\nAdditionally, these features will be unavailable until IV is restarted irrespective" +
            " of whether TranscriptionistWorklistServices eventually become available or not.";

    private final SessionInfoProvider mSessionInfoProvider;
    /**
     * Holds Integer major versions: 1 once the probe succeeds, plus 2 when the probe client also
     * implements TranscriptionistWorkflowServices2.
     */
    private final Set mSupportedVersions;
    /**
     * Fixed at creation; null when version 2 is absent, the user lacks worklist privileges, or the
     * fetch threw.
     */
    private final List mTranscribingUsers;

    /**
     * Private, so instances come only from createPacsTranscriptionistWorkflowService, which
     * computes both sets of capabilities first.
     */
    private PacsTranscriptionistWorkflowService(SessionInfoProvider sessionInfoProvider, Set supportedVersions,
            List transcribingUsers) {
        mSessionInfoProvider = sessionInfoProvider;
        mSupportedVersions = supportedVersions;
        mTranscribingUsers = transcribingUsers;
    }

    @Override
    public TranscriptionistAudio getAudioFile(TranscriptionistItemId itemId) throws ServiceException {
        // A new client is created per call, so any ServiceException from client creation surfaces
        // here as well as from the call itself.
        return createWorkflowClient().getAudioFile(itemId);
    }

    @Override
    public void startTranscription(TranscriptionistItemId itemId) throws ServiceException {
        createWorkflowClient().startTranscription(itemId);
    }

    @Override
    public void cancelTranscription(TranscriptionistItemId itemId) throws ServiceException {
        createWorkflowClient().cancelTranscription(itemId);
    }

    @Override
    public void finishTranscription(TranscriptionistItemId itemId, Date reportModifiedTime, Report report)
            throws ServiceException {
        createWorkflowClient().finishTranscription(itemId, reportModifiedTime, report);
    }

    public boolean supportsMajorVersion(int majorVersion) {
        // The int is autoboxed to Integer, matching the Integers added in the factory; for
        // example, 2 gives true only if the probe client implemented version 2.
        return mSupportedVersions.contains(majorVersion);
    }

    @Override
    public void reserveForTranscription(List itemIds) throws ServiceException {
        // Routed through createWorkflowClient2, so on a version-1-only server this throws
        // UnsupportedProtocolException before any remote call.
        createWorkflowClient2().reserveForTranscription(itemIds);
    }

    @Override
    public void unreserveForTranscription(List itemIds) throws ServiceException {
        createWorkflowClient2().unreserveForTranscription(itemIds);
    }

    @Override
    public void reserveForTranscriptionByUser(Transcriptionist user, List itemIds) throws ServiceException {
        createWorkflowClient2().reserveForTranscriptionByUser(user, itemIds);
    }

    @Override
    public List getTranscribingUsers() throws ServiceException {
        // A null list is reported as a ServiceException rather than returned, so callers never
        // receive null here.
        if (mTranscribingUsers == null) {
            throw new ServiceException("Couldn't get the transcribing users.");
        }
        return mTranscribingUsers;
    }

    /**
     * Returns null instead of throwing when the server can't create a client, so callers must
     * check the result.
     */
    public static PacsTranscriptionistWorkflowService createPacsTranscriptionistWorkflowService(
            SessionInfoProvider sessionInfoProvider, boolean userHasWorklistPrivileges) {
        DebugUtilities.printTrace("Creating the Transcriptionist Workflow service");

        TranscriptionistWorkflowServices1 workflowServicesClient;
        try {
            // The probe client is used only to detect versions and fetch the users list; it is not
            // stored.
            workflowServicesClient = TranscriptionistWorkflowClient.createWorkflowClient(
                    sessionInfoProvider.getBaseUrl(), sessionInfoProvider.getUsername(),
                    sessionInfoProvider.getSessionId());
        } catch (ServiceException e) {
            DebugUtilities.printError("Server does not support the TranscriptionistWorkflowServices");
            PacsTranscriptionistDataServiceUtils.checkAndWarnIfServiceIsRunning(e);
            return null;
        }

        Set supportedVersions = Sets.newHashSet();
        // Version 1 is assumed as soon as a client could be created.
        supportedVersions.add(1);
        List transcribingUsers = null;

        // Version 2 is detected from the runtime type of the client the library returns, not by
        // asking the server.
        if (workflowServicesClient instanceof TranscriptionistWorkflowServices2) {
            supportedVersions.add(2);
            transcribingUsers = extractTranscriptionists((TranscriptionistWorkflowServices2)workflowServicesClient,
                    userHasWorklistPrivileges);
        } else {
            DebugUtilities.printTrace("TranscriptionistWorkflowServices version 2 is not available on this server. "
                    + "Reserve transcription will not be available.");
        }

        return new PacsTranscriptionistWorkflowService(sessionInfoProvider, supportedVersions, transcribingUsers);
    }

    /**
     * The check repeats on every call because each call gets a newly created client; creation
     * failures propagate unchanged.
     */
    private TranscriptionistWorkflowServices2 createWorkflowClient2() throws ServiceException {
        TranscriptionistWorkflowServices1 workflowServices = createWorkflowClient();
        if (workflowServices instanceof TranscriptionistWorkflowServices2) {
            return (TranscriptionistWorkflowServices2) workflowServices;
        }
        throw new UnsupportedProtocolException("Protocol TranscriptionistWorkflowServices2 is not supported.");
    }

    private TranscriptionistWorkflowServices1 createWorkflowClient() throws ServiceException {
        return TranscriptionistWorkflowClient.createWorkflowClient(mSessionInfoProvider.getBaseUrl(),
                mSessionInfoProvider.getUsername(), mSessionInfoProvider.getSessionId());
    }

    /**
     * Returns null instead of throwing, so a missing list only disables reservation for others and
     * never stops the service from being built.
     */
    private static List extractTranscriptionists(TranscriptionistWorkflowServices2 workflowServicesClient2,
            boolean userHasWorklistPrivileges) {
        // Skips the remote call entirely when the user lacks worklist privileges.
        if (!userHasWorklistPrivileges) {
            DebugUtilities.printTrace("User does not have the privilege to get the list of transcribing users."
                    + " The list won't be available.");
            return null;
        }
        try {
            return workflowServicesClient2.getTranscribingUsers();
        } catch (ServiceException e) {
            DebugUtilities.printException("Unable to get the transcribing users from the service. "
                    + "Reservation for other transcriptionists will not be available." + RESTART_IV_WARNING, e);
            return null;
        }
    }
}
