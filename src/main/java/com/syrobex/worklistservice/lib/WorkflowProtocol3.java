/*
 * Singleton workflow application protocol bound to WorkflowServices3 with minor version "1". When
 * the class loads, its constructor registers the eight data-model to transfer-object pairs, the
 * person-name class rename and the five exceptions. The same set is used by WorkflowProtocol1 and
 * WorkflowProtocol2. WorkflowClient passes this instance to its Service alongside the other
 * workflow protocols.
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

public class WorkflowProtocol3 extends AbstractApplicationProtocol
{
    /**
     * Constructed once during class initialisation; getInstance hands out this object, so the
     * registrations are never repeated.
     */
    private static final WorkflowProtocol3 mInstance = new WorkflowProtocol3();

    /**
     * Returned by getMinorVersion; it matches WorkflowProtocol2's value, and the service API is
     * what tells the two apart.
     */
    private static final String MINOR_VERSION = "1";

    private WorkflowProtocol3()
    {
        super();
        // Data-model class first, transfer-object class second; the eight pairs cover workflow
        // item ids, the audio types, impressions, person names, users and PACS audio ids.
        addTransferClass(WorkflowItemId.class, WorkflowItemIdTransferObject1.class);
        addTransferClass(WorklistAudio.class, WorklistAudioTransferObject1.class);
        addTransferClass(WorklistAudioData.class, WorklistAudioDataTransferObject1.class);
        addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
        addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
        addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
        // Assigns the worklistcommon person-name transfer class a fully qualified name under the
        // worklist.transferobject package, keeping the same string as the other workflow
        // protocols.
        setNewClassName(WorklistPersonNameTransferObject1.class,
                        "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1");
        addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
        addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
        // Adds the general workflow exception together with the audio lookup, audio upload,
        // locking and priority-change exceptions.
        addException(WorkflowServiceException.class);
        addException(AudioNotFoundServiceException.class);
        addException(AudioUploadServiceException.class);
        addException(WorkflowLockingException.class);
        addException(PriorityChangeException.class);
    }

    @Override
    public Class getServiceApi()
    {
        // Names WorkflowServices3 as the interface this protocol version serves.
        return WorkflowServices3.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static WorkflowProtocol3 getInstance()
    {
        return mInstance;
    }
}
