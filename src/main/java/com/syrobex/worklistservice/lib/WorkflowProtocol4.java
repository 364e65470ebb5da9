/*
 * Defines the single shared application protocol for the workflow service. Its private constructor
 * registers which transfer object class stands for each workflow data model class, and which
 * service exception classes belong to the protocol. It reports WorkflowServices4 as its API and
 * "2" as its minor version. All registration happens once, while the class initializes and builds
 * mInstance, so callers only read the finished object through getInstance.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.PacsAudioId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudio;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklist.transferobject.PacsAudioIdTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorkflowItemIdTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioDataTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioInfoTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistImpressionTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistUserTransferObject1;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.transferobject.WorklistPersonNameTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.worklistservice.lib.exception.AudioNotFoundServiceException;
import com.syrobex.worklistservice.lib.exception.AudioUploadServiceException;
import com.syrobex.worklistservice.lib.exception.EmergencyImpressionException;
import com.syrobex.worklistservice.lib.exception.PriorityChangeException;
import com.syrobex.worklistservice.lib.exception.ReportUploadServiceException;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;
import com.syrobex.worklistservice.lib.exception.WorkflowServiceException;

public class WorkflowProtocol4 extends AbstractApplicationProtocol {
	
	/**
	 * Private, so mInstance is the only instance, and the registrations below complete during
	 * class initialization, before getInstance can return it.
	 */
	private WorkflowProtocol4() {
		// Standard transfer classes
		addTransferClass(WorkflowItemId.class, WorkflowItemIdTransferObject1.class);
		addTransferClass(WorklistAudio.class, WorklistAudioTransferObject1.class);
		addTransferClass(WorklistAudioData.class, WorklistAudioDataTransferObject1.class);
		addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
		addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
		addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
		// The person-name transfer class lives in the worklistcommon.transferobject package but is
		// paired here with a name in the worklist.transferobject package, so changing this string
		// changes the name tied to the class.
		setNewClassName(WorklistPersonNameTransferObject1.class, "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
		addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
		addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
		
		// Standard exceptions
		addException(AudioUploadServiceException.class);
		addException(AudioNotFoundServiceException.class);
		addException(WorkflowServiceException.class);
		addException(WorkflowLockingException.class);
		addException(PriorityChangeException.class);
		addException(ReportUploadServiceException.class);
		addException(EmergencyImpressionException.class);
	}
	
	/**
	 * WorkflowServices4 inherits every method of WorkflowServices1 through 3, so this one API
	 * class covers the whole single-item dictation contract plus report signing.
	 */
	public Class getServiceApi() {
		return WorkflowServices4.class;
	}
	
	public String getMinorVersion() {
		return MINOR_VERSION;
	}
	
	public static WorkflowProtocol4 getInstance() {
		return mInstance;
	}
	
	private static final String MINOR_VERSION = "2";
	/**
	 * Built eagerly when the class initializes; Java's class-initialization locking means
	 * concurrent first callers of getInstance all get this same fully registered object.
	 */
	private static final WorkflowProtocol4 mInstance = new WorkflowProtocol4();
	
}
