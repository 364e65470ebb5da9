/*
 * Singleton application protocol for the second signing service API. When the class loads, its
 * constructor registers thirteen data-model to transfer-object pairs and seven exception classes.
 * getServiceApi reports SigningServices2 and getMinorVersion reports "2". SigningStatusClient
 * hands this instance to the Service behind createSigningClient2, so these registrations cover the
 * types that travel with SigningServices2 calls.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.signing.PacsSigningItemId;
import com.syrobex.datamodels.signing.ReportToSign;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.transferobject.PacsSigningItemIdTransferObject1;
import com.syrobex.datamodels.signing.transferobject.ReportToSignTransferObject1;
import com.syrobex.datamodels.signing.transferobject.SigningItemTransferObject1;
import com.syrobex.datamodels.worklist.PacsAudioId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistReport;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklist.transferobject.PacsAudioIdTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistAudioInfoTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistImpressionTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistOrderTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistPatientTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistReportTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistRequestedProcedureTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistScheduledProcedureStepTransferObject1;
import com.syrobex.datamodels.worklist.transferobject.WorklistUserTransferObject1;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.transferobject.WorklistPersonNameTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.worklistservice.lib.exception.AlreadySignedException;
import com.syrobex.worklistservice.lib.exception.ReportNotFoundException;
import com.syrobex.worklistservice.lib.exception.SignatureLockedException;
import com.syrobex.worklistservice.lib.exception.SignatureNotActiveException;
import com.syrobex.worklistservice.lib.exception.SignatureNotFoundException;
import com.syrobex.worklistservice.lib.exception.SigningServiceException;
import com.syrobex.worklistservice.lib.exception.WorklistQueryServiceException;

public class SigningProtocol2 extends AbstractApplicationProtocol
{
    /**
     * Built eagerly during class initialisation, so every registration in the constructor runs
     * once and all callers of getInstance share this one object.
     */
    private static final SigningProtocol2 mInstance = new SigningProtocol2();

    /**
     * Reported through getMinorVersion; the numeral in the class name does not enter into it.
     */
    private static final String MINOR_VERSION = "2";

    private SigningProtocol2()
    {
        super();
        // Each call names the data-model class first and its transfer-object class second. The
        // first ten pairs come from the worklist and worklistcommon models, covering orders,
        // patients, procedures, steps, reports, impressions, person names, audio info, users and
        // PACS audio ids. Unlike the workflow protocols, no setNewClassName call follows the
        // WorklistPersonName pair here.
        addTransferClass(WorklistOrder.class, WorklistOrderTransferObject1.class);
        addTransferClass(WorklistPatient.class, WorklistPatientTransferObject1.class);
        addTransferClass(WorklistRequestedProcedure.class, WorklistRequestedProcedureTransferObject1.class);
        addTransferClass(WorklistScheduledProcedureStep.class, WorklistScheduledProcedureStepTransferObject1.class);
        addTransferClass(WorklistReport.class, WorklistReportTransferObject1.class);
        addTransferClass(WorklistImpression.class, WorklistImpressionTransferObject1.class);
        addTransferClass(WorklistPersonName.class, WorklistPersonNameTransferObject1.class);
        addTransferClass(WorklistAudioInfo.class, WorklistAudioInfoTransferObject1.class);
        addTransferClass(WorklistUser.class, WorklistUserTransferObject1.class);
        addTransferClass(PacsAudioId.class, PacsAudioIdTransferObject1.class);
        // The last three pairs register the types from the datamodels.signing package: the report
        // to sign, the signing item and the PACS signing item id.
        addTransferClass(ReportToSign.class, ReportToSignTransferObject1.class);
        addTransferClass(SigningItem.class, SigningItemTransferObject1.class);
        addTransferClass(PacsSigningItemId.class, PacsSigningItemIdTransferObject1.class);
        // SigningServiceException plus the signature states named in the SigningServices2 javadoc
        // (already signed, locked, not active, not found), and report lookup and worklist query
        // exceptions.
        addException(SigningServiceException.class);
        addException(AlreadySignedException.class);
        addException(SignatureLockedException.class);
        addException(SignatureNotActiveException.class);
        addException(SignatureNotFoundException.class);
        addException(ReportNotFoundException.class);
        addException(WorklistQueryServiceException.class);
    }

    @Override
    public Class getServiceApi()
    {
        // Ties this protocol to SigningServices2, the interface that
        // SigningStatusClient.createSigningClient2 casts its proxy to.
        return SigningServices2.class;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static SigningProtocol2 getInstance()
    {
        return mInstance;
    }
}
