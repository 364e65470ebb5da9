/*
 * Defines the single shared application protocol for WorkflowServices5, with minor version "1". It
 * is built once during class initialization through a private constructor and exposed through
 * getInstance. Compared with WorkflowProtocol4, it additionally registers the three draft model
 * classes and PacsDraftId with their transfer objects, plus OrderLinkingException and
 * WorklistQueryServiceException. The draft registrations line up with WorkflowServices5, whose
 * methods accept WorklistDraftData and return WorklistDraft.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.PacsAudioId;
import com.syrobex.datamodels.worklist.PacsDraftId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudio;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.datamodels.worklist.WorklistDraftInfo;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklist.transferobject.PacsAudioIdTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.PacsDraftIdTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorkflowItemIdTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioDataTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioInfoTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistDraftDataTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistDraftInfoTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistDraftTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistImpressionTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistUserTransferObject1;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.transferobject.WorklistPersonNameTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.worklistservice.lib.exception.AudioNotFoundServiceException;
import com.syrobex.worklistservice.lib.exception.AudioUploadServiceException;
import com.syrobex.worklistservice.lib.exception.EmergencyImpressionException;
import com.syrobex.worklistservice.lib.exception.OrderLinkingException;
import com.syrobex.worklistservice.lib.exception.PriorityChangeException;
import com.syrobex.worklistservice.lib.exception.ReportUploadServiceException;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;
import com.syrobex.worklistservice.lib.exception.WorkflowServiceException;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

public class WorkflowProtocol5 extends AbstractApplicationProtocol {
	
	/**
	 * Private, so mInstance is the only instance; each registration below runs exactly once,
	 * before getInstance can return the object.
	 */
	private WorkflowProtocol5() {
		// Standard transfer classes
		addTransferClass(WorkflowItemId.class, WorkflowItemIdTransferObject1.class);
		addTransferClass(WorklistAudio.class, WorklistAudioTransferObject1.class);
		addTransferClass(WorklistAudioData.class, WorklistAudioDataTransferObject1.class);
		addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
		// The draft, draft data and draft info classes appear in the batch signatures of
		// WorkflowServices5, so they need transfer pairings that WorkflowProtocol4 does not have.
		addTransferClass(WorklistDraft.class, WorklistDraftTransferObject1.class);
		addTransferClass(WorklistDraftData.class, WorklistDraftDataTransferObject1.class);
		addTransferClass(WorklistDraftInfo.class, WorklistDraftInfoTransferObject1.class);
		addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
		addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
		// Keeps the same alternate name for the person-name transfer class as WorkflowProtocol4,
		// although that class is imported from the worklistcommon package.
		setNewClassName(WorklistPersonNameTransferObject1.class, "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
		addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
		addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
		addTransferClass(PacsDraftId.class, PacsDraftIdTransferObject1.class);
		
		// Standard exceptions
		addException(AudioNotFoundServiceException.class);
		addException(AudioUploadServiceException.class);
		addException(OrderLinkingException.class);
		addException(WorkflowServiceException.class);
		addException(WorkflowLockingException.class);
		addException(PriorityChangeException.class);
		addException(ReportUploadServiceException.class);
		addException(EmergencyImpressionException.class);
		addException(WorklistQueryServiceException.class);
	}
	
	/**
	 * WorkflowServices5 extends WorkflowServices4, so this API includes both the single-item calls
	 * and the list-based batch calls.
	 */
	public Class getServiceApi() {
		return WorkflowServices5.class;
	}
	
	public String getMinorVersion() {
		return MINOR_VERSION;
	}
	
	public static WorkflowProtocol5 getInstance() {
		return mInstance;
	}
	
	/**
	 * A compile-time string constant, so it is already set when the constructor runs during
	 * initialization of mInstance on the next line.
	 */
	private static final String MINOR_VERSION = "1";
	/**
	 * Eagerly created at class initialization; Java guarantees concurrent first callers of
	 * getInstance see this one completed object.
	 */
	private static final WorkflowProtocol5 mInstance = new WorkflowProtocol5();
	
}
