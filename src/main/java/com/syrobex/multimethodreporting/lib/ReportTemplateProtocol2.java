/*
 * Eagerly created singleton application protocol for ReportTemplateService2, with the same minor
 * version "1" as ReportTemplateProtocol1. Its private constructor registers the same kinds of
 * mappings, with two differences. Templates and quick texts map to the version-2 transfer classes,
 * and Owner and OwnerType are added with their own transfer classes. Most transfer classes again
 * get a fully qualified name under com.syrobex.datamodels.reportworkflow, the four report template
 * types from this package do not, and the same two service exceptions are registered.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.datamodels.worklistcommon.mmr.OwnerType;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalCodedValueTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalDocumentModelTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalObjectIdTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalQuickTextTransferObject2;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalTemplateTransferObject2;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalTimeTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.OwnerTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.OwnerTypeTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateQueryParamsTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateQueryResultTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateServerStatusTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.UpdateStatusTransferObject1;
import com.mmodal.cds.ObjectId;
import com.mmodal.cds.Time;
import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;

public class ReportTemplateProtocol2
    extends AbstractApplicationProtocol
{
    /**
     * Built at class load; the private constructor keeps this the only instance that getInstance
     * returns.
     */
    private static final ReportTemplateProtocol2 mInstance = new ReportTemplateProtocol2();

    private static final String MINOR_VERSION = "1";
    
    private ReportTemplateProtocol2()
    {
        // MultiModalTemplate and MultiModalQuickText map to TransferObject2 classes here. Each
        // setNewClassName string repeats its transfer class's simple name, so these two names end
        // in 2.
        addTransferClass(MultiModalTemplate.class, MultiModalTemplateTransferObject2.class);
        setNewClassName(MultiModalTemplateTransferObject2.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTemplateTransferObject2");

        addTransferClass(MultiModalQuickText.class, MultiModalQuickTextTransferObject2.class);
        setNewClassName(MultiModalQuickTextTransferObject2.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalQuickTextTransferObject2");

        // CodedValue, DocumentModel, ObjectId and Time reuse the same version-1 transfer classes
        // and reportworkflow names that ReportTemplateProtocol1 registers.
        addTransferClass(CodedValue.class, MultiModalCodedValueTransferObject1.class);
        setNewClassName(MultiModalCodedValueTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalCodedValueTransferObject1");
        
        addTransferClass(DocumentModel.class, MultiModalDocumentModelTransferObject1.class);
        setNewClassName(MultiModalDocumentModelTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalDocumentModelTransferObject1");
        
        addTransferClass(ObjectId.class, MultiModalObjectIdTransferObject1.class);
        setNewClassName(MultiModalObjectIdTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalObjectIdTransferObject1");
        
        addTransferClass(Time.class, MultiModalTimeTransferObject1.class);
        setNewClassName(MultiModalTimeTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTimeTransferObject1");
        
        // The report template query, result and status types, and UpdateStatus, are registered
        // without a setNewClassName call, as in ReportTemplateProtocol1.
        addTransferClass(ReportTemplateServerStatus.UpdateStatus.class, UpdateStatusTransferObject1.class);

        addTransferClass(ReportTemplateQueryParams.class, ReportTemplateQueryParamsTransferObject1.class);

        addTransferClass(ReportTemplateQueryResult.class, ReportTemplateQueryResultTransferObject1.class);

        addTransferClass(ReportTemplateServerStatus.class, ReportTemplateServerStatusTransferObject1.class);
        

        // Owner and OwnerType are registered only by this protocol. Each gets a reportworkflow
        // name, like the other worklistcommon transfer classes.
        addTransferClass(Owner.class, OwnerTransferObject1.class);
        setNewClassName(OwnerTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.OwnerTransferObject1");

        addTransferClass(OwnerType.class, OwnerTypeTransferObject1.class);
        setNewClassName(OwnerTypeTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.OwnerTypeTransferObject1");


        // The exception registrations are identical to ReportTemplateProtocol1's; no quick text
        // exceptions are added.
        addException(DocumentStoreCreationServiceException.class);

        addException(UnknownAuthorServiceException.class);
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    @Override
    public Class getServiceApi()
    {
        // Binds this protocol to ReportTemplateService2, which is what separates it in the code
        // from ReportTemplateProtocol1, since both report minor version "1".
        return ReportTemplateService2.class;
    }

    public static ReportTemplateProtocol2 getInstance()
    {
        return mInstance;
    }
}
