/*
 * Lists the operations that IvAction objects invoke on the receiving side: each action class
 * rebuilds its arguments and calls one of these methods, for example Notify calls notify and
 * SaveDraft calls saveDraft. Most methods are void, and the actions that call those answer with
 * null. The three quick-text methods return values and declare the service exceptions an
 * implementation may raise.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.DuplicateQuickTextNameServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextIdServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextServiceException;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownAuthorServiceException;
import com.syrobex.multimethodreporting.lib.UnknownOwnerServiceException;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDraftData;
import com.mmodal.cds.ObjectId;

import java.io.File;
import java.util.List;

/**
 * Interface implemented to be able to communicate with the IVC.exe. Any exceptions
 * encountered in doIt methods will be thrown back to the Viewer.
 */
public interface IvCommunicator {
    /**
     * Argument order is description first, then id, key and severity; Notify passes them in this
     * order after checking that none is blank.
     */
    void notify(String description, String notificationId, String uniqueKey,
            String severity) throws IvCommunicatorException;
    
    void finishedLoadingDraft(UniversalWorkflowItemId draftId) throws IvCommunicatorException;

    /**
     * Declares no checked exception, unlike every other void method here.
     */
    void saveDraft(UniversalWorkflowItemId universalId, MultiMethodDraftData draftData);

    void fetchQuickTexts(ObjectId ownerId) throws IvCommunicatorException;

    void fetchReportTemplates(ObjectId ownerId) throws IvCommunicatorException;

    /**
     * Takes a raw List; OpenTemplateMatcher forwards its stored list unchanged.
     */
    void openTemplateMatcher(List templatePreviews) throws IvCommunicatorException;

    /**
     * SendToTranscriptionist passes the id rebuilt from its external form together with the audio
     * file it was given.
     */
    void sendToTranscriptionist(UniversalWorkflowItemId internalId, File draftAudioFile)
            throws IvCommunicatorException;

    void signReport(UniversalWorkflowItemId itemId, String usr) throws IvCommunicatorException;

    /**
     * The quick-text methods can fail with service-level exceptions as well as
     * IvCommunicatorException, so callers must handle both kinds.
     */
    MultiModalQuickText addPrivateQuickText(String owner, MultiModalQuickText quickText) throws UnknownAuthorServiceException,
            DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException,
            TemporarilyUnavailableServiceException, ServiceException,
            IvCommunicatorException;

    MultiModalQuickText updateQuickText(MultiModalQuickText quickText) throws UnknownOwnerServiceException,
            DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException,
            InvalidQuickTextIdServiceException, TemporarilyUnavailableServiceException,
            ServiceException, IvCommunicatorException;

    boolean deleteQuickText(MultiModalQuickText quickText) throws UnknownOwnerServiceException,
            InvalidQuickTextServiceException, TemporarilyUnavailableServiceException,
            ServiceException, IvCommunicatorException;
}
