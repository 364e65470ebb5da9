/*
 * Singleton workflow application protocol bound to WorkflowServices2 with minor version "1". Its
 * constructor runs once at class load. It registers the same eight data-model to transfer-object
 * pairs, the same person-name class rename and the same five exceptions as WorkflowProtocol1. Only
 * the service API and minor version differ, and WorkflowClient includes this instance in its
 * protocol list.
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
import com.syrobex.worklistservice.lib.exception.PriorityChangeException;
import com.syrobex.worklistservice.lib.exception.WorkflowLockingException;
import com.syrobex.worklistservice.lib.exception.WorkflowServiceException;

public class WorkflowProtocol2 extends AbstractApplicationProtocol
{
    /**
     * Eager static instance, so the constructor's registrations execute a single time when the
     * class initialises and every getInstance call shares the result.
     */
    private static final WorkflowProtocol2 mInstance = new WorkflowProtocol2();

    /**
     * Returned by getMinorVersion; it equals WorkflowProtocol3's value and differs from
     * WorkflowProtocol1's "2".
     */
    private static final String MINOR_VERSION = "1";

    private WorkflowProtocol2()
    {
        super();
        // Pairs go data-model class first, transfer-object class second; keeping them the same as
        // in WorkflowProtocol1 means the data shapes match between the two protocols.
        addTransferClass(WorkflowItemId.class, WorkflowItemIdTransferObject1.class);
        addTransferClass(WorklistAudio.class, WorklistAudioTransferObject1.class);
        addTransferClass(WorklistAudioData.class, WorklistAudioDataTransferObject1.class);
        addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
        addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
        addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
        // Gives the person-name transfer class, which lives in worklistcommon.transferobject, a
        // fully qualified name under worklist.transferobject, exactly as WorkflowProtocol1 and
        // WorkflowProtocol3 do.
        setNewClassName(WorklistPersonNameTransferObject1.class,
                        "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
        addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
        addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
        // Five exception classes: the general workflow exception plus audio not found, audio
        // upload, workflow locking and priority change.
        addException(WorkflowServiceException.class);
        addException(AudioNotFoundServiceException.class);
        addException(AudioUploadServiceException.class);
        addException(WorkflowLockingException.class);
        addException(PriorityChangeException.class);
    }

    @Override
    public Class getServiceApi()
    {
        // Distinguishes this protocol from WorkflowProtocol1 and WorkflowProtocol3, which name
        // WorkflowServices1 and WorkflowServices3.
        return WorkflowServices2.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static WorkflowProtocol2 getInstance()
    {
        return mInstance;
    }
}
