/*
 * Takes calls from an external reporting application through the IvCommunicator interface and
 * passes each one to one of two collaborators that are fixed at construction. Dictation calls go
 * to the MultiMethodDictationSystem: sending audio to a transcriptionist, signing, saving and
 * loading drafts, notifications, and template or quick text fetches. Add, update and delete calls
 * for quick texts go to the ReportTemplateProvider3. That provider is looked up from the
 * WorklistDataService on every call. The class keeps no other state, so its methods can be called
 * in any order.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.multimethodreporting.lib.DuplicateQuickTextNameServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextIdServiceException;
import com.syrobex.multimethodreporting.lib.InvalidQuickTextServiceException;
import com.syrobex.multimethodreporting.lib.TemporarilyUnavailableServiceException;
import com.syrobex.multimethodreporting.lib.UnknownAuthorServiceException;
import com.syrobex.multimethodreporting.lib.UnknownOwnerServiceException;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicatorException;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider3;
import com.mmodal.cds.ObjectId;

import java.io.File;
import java.util.List;

public class WorklistIvCommunicator implements IvCommunicator {
	
	private final MultiMethodDictationSystem mMultiMethodDictationSystem;
    private final WorklistDataService mWorklistDataService;
	
	public WorklistIvCommunicator(MultiMethodDictationSystem multiMethodDictationSystem, WorklistDataService worklistDataService) {
		mMultiMethodDictationSystem = multiMethodDictationSystem;
        mWorklistDataService = worklistDataService;
	}
	
	@Override
    public void sendToTranscriptionist(UniversalWorkflowItemId uid, File file)
    		throws IvCommunicatorException {
		// A null file, a missing path or a directory all fail here. For a null file the message
		// reads "File: null ...". The check runs before the dictation system is called.
		if (file == null || !file.exists() || !file.isFile()) {
			throw new IvCommunicatorException("File: " + file + " is not a file "
					+ "or does not exists.");
		}
		mMultiMethodDictationSystem.sendToTranscriptionist(uid, file);
	}

	@Override
	public void signReport(UniversalWorkflowItemId uid, String state) {
		mMultiMethodDictationSystem.sign(uid, state);
	}

	@Override
	public void saveDraft(UniversalWorkflowItemId uid, MultiMethodDraftData draft) {		
		mMultiMethodDictationSystem.saveDraft(uid, draft);
	}
	
	@Override
	public void openTemplateMatcher(List studyIds) {
		
	}
	@Override
	public void fetchReportTemplates(ObjectId authorId) {
		// The method returns no result. The templates reach the external application only through
		// the dictation system's push for this author.
		DebugUtilities.printTrace("Received a message from the external application to get report templates. "
                + "The templates will be pushed back to the external app shortly...");
		
		mMultiMethodDictationSystem.pushReportTemplatesToExternalApp(authorId);
	}
	
	@Override
	public void fetchQuickTexts(ObjectId authorId) {
		DebugUtilities.printTrace("Received a message from the external application to get quick texts. "
                + "The quick texts will be pushed back to the external app shortly.");
		
		// As with templates, the quick texts are pushed back for this author by the dictation
		// system rather than returned to the caller.
		mMultiMethodDictationSystem.pushQuickTextsToExternalApp(authorId);
	}

	@Override
	public void notify(String title, String type, String message, String details) {
		mMultiMethodDictationSystem.notify(title, type, message, details);
	}

	@Override
	public MultiModalQuickText addPrivateQuickText(String authorId, MultiModalQuickText mmQuickText) throws UnknownAuthorServiceException, DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException, TemporarilyUnavailableServiceException, ServiceException, IvCommunicatorException {
		DebugUtilities.printTrace("Received a message from the external application to add quick text: " + mmQuickText 
				+ " for author " + authorId);
		
		// The provider is fetched on each call instead of being cached, so this method uses
		// whatever provider the data service holds at that moment. A null provider means quick
		// texts cannot be managed. This is reported with an unchecked IllegalStateException, which
		// is not one of the declared service exceptions.
		ReportTemplateProvider3 reportTemplateProvider = mWorklistDataService.getReportTemplateProvider3();
		if (reportTemplateProvider == null) {
			throw new IllegalStateException("Quick text management is not supported by the PACS");
		}
		return reportTemplateProvider.addPrivateQuickText(authorId.toString(), mmQuickText);
	}

	@Override
	public MultiModalQuickText updateQuickText(MultiModalQuickText mmQuickText) throws UnknownOwnerServiceException, DuplicateQuickTextNameServiceException, InvalidQuickTextServiceException, InvalidQuickTextIdServiceException, TemporarilyUnavailableServiceException, ServiceException, IvCommunicatorException {
		DebugUtilities.printTrace("Received a message from the external application to update quick text: " + mmQuickText);
		
		// This follows the same per-call lookup and null rule as addPrivateQuickText.
		ReportTemplateProvider3 reportTemplateProvider = mWorklistDataService.getReportTemplateProvider3();
		if (reportTemplateProvider == null) {
			throw new IllegalStateException("Quick text management is not supported by the PACS");
		}
		return reportTemplateProvider.updateQuickText(mmQuickText);
	}

	@Override
	public boolean deleteQuickText(MultiModalQuickText mmQuickText) throws UnknownOwnerServiceException, InvalidQuickTextServiceException, TemporarilyUnavailableServiceException, ServiceException, IvCommunicatorException {
		DebugUtilities.printTrace("Received a message from the external application to delete quick text: " + mmQuickText);
		
		// This also uses the per-call lookup and null rule. The boolean result comes straight from
		// the provider.
		ReportTemplateProvider3 reportTemplateProvider = mWorklistDataService.getReportTemplateProvider3();
		if (reportTemplateProvider == null) {
			throw new IllegalStateException("Quick text management is not supported by the PACS");
		}
		return reportTemplateProvider.deleteQuickText(mmQuickText);
	}
		
	@Override
	public void finishedLoadingDraft(UniversalWorkflowItemId uid)
			throws IvCommunicatorException {
		DebugUtilities.printTrace("Received a message from the external application "
				+ "that the draft data was finished loading for item : " + uid);
		
		mMultiMethodDictationSystem.finishedLoadingDraft(uid);
	}

}
