package com.syrobex.lib.mmodal;

import com.mmodal.cds.ObjectId;
import com.syrobex.datamodels.worklistcommon.mmr.OwnerType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the calls to the M*Modal CDS server, one at a time, on the single thread that owns the
 * {@link CdsNetState}.
 */
public class CdsNetWrapper {

    /**
     * One thread runs every call in submission order, so calls made through execute never overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final CdsNetState mCdsNetState;

    public CdsNetWrapper(PasswordProvider passwordProvider) {
        mCdsNetState = new CdsNetState(mExecutor, passwordProvider);
    }

    public void init(String multiModalServerUrl, SiteCredential siteCredential) throws MultiModalCommunicationException {
        try {
            // The URL is parsed on the caller's thread, so a malformed one fails before anything
            // is queued.
            execute(CdsWrapperCallableCreator.createInitializeCdsNetWrapperState(siteCredential, new URL(multiModalServerUrl)));
        } catch (MalformedURLException e) {
            throw new MultiModalCommunicationException("Invalid M*Modal server URL: " + multiModalServerUrl, e);
        }
    }

    public AuthorCredential determineAuthorCredentials(String authorExternalId) throws MultiModalCommunicationException {
        // The callable's result must be of the cast type, or a ClassCastException reaches the
        // caller; the same holds for the other typed calls.
        return (AuthorCredential) execute(CdsWrapperCallableCreator.createDetermineAuthorCredentialsCallable(authorExternalId));
    }

    /**
     * Sends the final report text of the job to the server, which learns from it.
     */
    public void learnFromReport(String externalJobId, String cdsDocumentContent, AuthorCredential authorCredential,
            String universalWorkflowItemId) throws MultiModalCommunicationException {
        execute(CdsWrapperCallableCreator.createFinalizeReportCallable(externalJobId, cdsDocumentContent,
                authorCredential, universalWorkflowItemId));
    }

    public ObjectId getMModalServerJobId(String externalJobId, AuthorCredential authorCredential)
            throws MultiModalCommunicationException {
        return (ObjectId) execute(CdsWrapperCallableCreator.createGetMModalServerJobIdCallable(externalJobId, authorCredential));
    }

    public List getAuthors() throws MultiModalCommunicationException {
        return (List) execute(CdsWrapperCallableCreator.createGetAuthorsCallable());
    }

    public Author createAccountAuthorForDictionary() throws MultiModalCommunicationException {
        return (Author) execute(CdsWrapperCallableCreator.createCreateAccountAuthorForDictionaryCallable());
    }

    /**
     * Runs the callable on the state's thread and waits for it; its failures come back as
     * {@link MultiModalCommunicationException}.
     */
    public Object execute(final CdsWrapperCallableCreator.CdsCallable callable) throws MultiModalCommunicationException {
        try {
            // Blocks the caller until the call finishes. A callable must not call execute itself,
            // because the single thread would then wait on its own queue forever.
            return mExecutor.submit(new Callable() {
                public Object call() throws Exception {
                    return callable.call(mCdsNetState);
                }
            }).get();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for callers up the stack; the queued call may still
            // run afterwards.
            Thread.currentThread().interrupt();
            throw new MultiModalCommunicationException("Interrupted while waiting for the M*Modal server", e);
        } catch (ExecutionException e) {
            // The callable's own communication exceptions pass through unwrapped; any other
            // failure is wrapped, keeping the cause's message.
            if (e.getCause() instanceof MultiModalCommunicationException) {
                throw (MultiModalCommunicationException) e.getCause();
            }
            throw new MultiModalCommunicationException(e.getCause().getMessage(), e.getCause());
        }
    }

    /**
     * Names the owner of a repository on the server: a user, a department and so on.
     */
    public interface IdDescriptor {
        OwnerType getOwnerType();

        ObjectId getObjectId();
    }
}
