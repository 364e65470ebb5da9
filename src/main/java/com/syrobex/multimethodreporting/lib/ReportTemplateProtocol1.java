/*
 * Eagerly created singleton application protocol for ReportTemplateService1 at minor version "1".
 * Its private constructor fills the protocol's tables in one pass. Each domain type that crosses
 * the wire is paired with a version-1 transfer object class, most of those transfer classes are
 * also given a fully qualified name under a reportworkflow package, and two service exceptions are
 * registered. getServiceApi and getMinorVersion report the fixed interface and version, and
 * getInstance hands out the single instance.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalCodedValueTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalDocumentModelTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalObjectIdTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalQuickTextTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalTemplateTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalTimeTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateQueryParamsTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateQueryResultTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateServerStatusTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.UpdateStatusTransferObject1;
import com.mmodal.cds.ObjectId;
import com.mmodal.cds.Time;
import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;

public class ReportTemplateProtocol1
    extends AbstractApplicationProtocol
{
    /**
     * Built when the class loads, and the constructor is private, so all registrations below run
     * once before getInstance can return anything.
     */
    private static final ReportTemplateProtocol1 mInstance = new ReportTemplateProtocol1();

    private static final String MINOR_VERSION = "1";
    
    private ReportTemplateProtocol1()
    {
        // Each domain class is paired with its transfer class. The setNewClassName call that
        // follows attaches a name under com.syrobex.datamodels.reportworkflow, while the transfer
        // class itself is imported from the worklistcommon package.
        addTransferClass(MultiModalTemplate.class, MultiModalTemplateTransferObject1.class);
        setNewClassName(MultiModalTemplateTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTemplateTransferObject1");

        addTransferClass(MultiModalQuickText.class, MultiModalQuickTextTransferObject1.class);
        setNewClassName(MultiModalQuickTextTransferObject1.class,
            "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalQuickTextTransferObject1");

        // The com.mmodal.cds types CodedValue, DocumentModel, ObjectId and Time get MultiModal
        // transfer classes and the same reportworkflow naming.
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
        
        // The four report template types from this package are registered with no setNewClassName
        // call, so no alternative name is attached to their transfer classes.
        addTransferClass(ReportTemplateServerStatus.UpdateStatus.class, UpdateStatusTransferObject1.class);

        addTransferClass(ReportTemplateQueryParams.class, ReportTemplateQueryParamsTransferObject1.class);

        addTransferClass(ReportTemplateQueryResult.class, ReportTemplateQueryResultTransferObject1.class);

        addTransferClass(ReportTemplateServerStatus.class, ReportTemplateServerStatusTransferObject1.class);

        // DocumentStoreCreationServiceException and UnknownAuthorServiceException are the only
        // exceptions this protocol registers. The quick text exceptions in this package are not
        // among them.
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
        // Ties this protocol to the ReportTemplateService1 interface; ReportTemplateProtocol2
        // returns ReportTemplateService2 here instead.
        return ReportTemplateService1.class;
    }

    public static ReportTemplateProtocol1 getInstance()
    {
        return mInstance;
    }
}
