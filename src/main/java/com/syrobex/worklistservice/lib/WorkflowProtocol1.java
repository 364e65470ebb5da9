/*
 * Describes one version of the workflow application protocol as a singleton. Its constructor runs
 * once at class load and registers eight data-model to transfer-object pairs plus five exception
 * classes. getServiceApi and getMinorVersion report WorkflowServices1 and minor version "2".
 * WorkflowClient lists this instance among the protocols of its Service.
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

public class WorkflowProtocol1 extends AbstractApplicationProtocol
{
    /**
     * Created eagerly during class initialisation, so the registrations below happen once and
     * getInstance returns this same object on every call.
     */
    private static final WorkflowProtocol1 mInstance = new WorkflowProtocol1();

    /**
     * Returned by getMinorVersion; it is independent of the numeral in the class name.
     */
    private static final String MINOR_VERSION = "2";

    private WorkflowProtocol1()
    {
        super();
        // Each call names the data-model class first and the transfer-object class second,
        // covering workflow item ids, audio, audio data, audio info, impressions, person names,
        // users and PACS audio ids.
        addTransferClass(WorkflowItemId.class, WorkflowItemIdTransferObject1.class);
        addTransferClass(WorklistAudio.class, WorklistAudioTransferObject1.class);
        addTransferClass(WorklistAudioData.class, WorklistAudioDataTransferObject1.class);
        addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
        addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
        addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
        // The person-name transfer class sits in the worklistcommon.transferobject package, but
        // this call gives it a fully qualified name under worklist.transferobject; editing the
        // string changes the name this protocol associates with the class.
        setNewClassName(WorklistPersonNameTransferObject1.class,
                        "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
        addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
        addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
        // Adds the general workflow exception and the audio lookup, audio upload, locking and
        // priority-change exceptions.
        addException(WorkflowServiceException.class);
        addException(AudioNotFoundServiceException.class);
        addException(AudioUploadServiceException.class);
        addException(WorkflowLockingException.class);
        addException(PriorityChangeException.class);
    }

    @Override
    public Class getServiceApi()
    {
        // Names WorkflowServices1, the type WorkflowClient casts its proxies to.
        return WorkflowServices1.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static WorkflowProtocol1 getInstance()
    {
        return mInstance;
    }
}
