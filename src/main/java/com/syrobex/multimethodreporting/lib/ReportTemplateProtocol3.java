/*
 * Describes, as a single shared instance, the application protocol for the report template service
 * at API level ReportTemplateService3. Its constructor registers the transfer object class that
 * carries each domain type, the alternate names for the shared data model transfer objects, and
 * the service exceptions. The instance is built once when the class loads, so all registration is
 * done before getInstance can hand it out. The two overridden accessors return fixed values.
 */
package com.syrobex.multimethodreporting.lib;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.datamodels.worklistcommon.mmr.OwnerType;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalCodedValueTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalDocumentModelTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalObjectIdTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalQuickTextTransferObject3;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalTemplateTransferObject2;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiModalTimeTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.OwnerTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.OwnerTypeTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.multimethodreporting.lib.transferobject.QuickTextQueryParamsTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateQueryParamsTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateQueryResultTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.ReportTemplateServerStatusTransferObject1;
import com.syrobex.multimethodreporting.lib.transferobject.UpdateStatusTransferObject1;
import com.mmodal.cds.ObjectId;
import com.mmodal.cds.Time;
import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;

public class ReportTemplateProtocol3 extends AbstractApplicationProtocol
{
    /**
     * Fixed minor version string returned by getMinorVersion; it stays the same whatever is
     * registered in the constructor.
     */
    private static final String MINOR_VERSION = "1";

    /**
     * Created eagerly in the static initializer; because the constructor is private, this is the
     * only instance, and every caller of getInstance gets it.
     */
    private static final ReportTemplateProtocol3 mInstance = new ReportTemplateProtocol3();

    private ReportTemplateProtocol3()
    {
        super();
        // Each addTransferClass call pairs a domain class with the transfer object class that
        // stands for it during serialization.
        addTransferClass(MultiModalTemplate.class, MultiModalTemplateTransferObject2.class);
        // Gives the transfer class a name under the reportworkflow package, while the imported
        // class sits in the worklistcommon package; the same pattern repeats for every shared data
        // model type, including Owner and OwnerType below.
        setNewClassName(
                MultiModalTemplateTransferObject2.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTemplateTransferObject2");
        addTransferClass(MultiModalQuickText.class, MultiModalQuickTextTransferObject3.class);
        setNewClassName(
                MultiModalQuickTextTransferObject3.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalQuickTextTransferObject3");
        addTransferClass(CodedValue.class, MultiModalCodedValueTransferObject1.class);
        setNewClassName(
                MultiModalCodedValueTransferObject1.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalCodedValueTransferObject1");
        addTransferClass(DocumentModel.class, MultiModalDocumentModelTransferObject1.class);
        setNewClassName(
                MultiModalDocumentModelTransferObject1.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalDocumentModelTransferObject1");
        addTransferClass(ObjectId.class, MultiModalObjectIdTransferObject1.class);
        setNewClassName(
                MultiModalObjectIdTransferObject1.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalObjectIdTransferObject1");
        addTransferClass(Time.class, MultiModalTimeTransferObject1.class);
        setNewClassName(
                MultiModalTimeTransferObject1.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTimeTransferObject1");
        // These five pairs map this library's own types and, unlike the shared data model types
        // around them, get no setNewClassName entry.
        addTransferClass(ReportTemplateServerStatus.UpdateStatus.class, UpdateStatusTransferObject1.class);
        addTransferClass(ReportTemplateQueryParams.class, ReportTemplateQueryParamsTransferObject1.class);
        addTransferClass(QuickTextQueryParams.class, QuickTextQueryParamsTransferObject1.class);
        addTransferClass(ReportTemplateQueryResult.class, ReportTemplateQueryResultTransferObject1.class);
        addTransferClass(ReportTemplateServerStatus.class, ReportTemplateServerStatusTransferObject1.class);
        addTransferClass(Owner.class, OwnerTransferObject1.class);
        setNewClassName(
                OwnerTransferObject1.class, "com.syrobex.datamodels.reportworkflow.mmr.transferobject.OwnerTransferObject1");
        addTransferClass(OwnerType.class, OwnerTypeTransferObject1.class);
        setNewClassName(
                OwnerTypeTransferObject1.class, "com.syrobex.datamodels.reportworkflow.mmr.transferobject.OwnerTypeTransferObject1");

        // Registers nine service exception types; all except DocumentStoreCreationServiceException
        // appear in the throws clauses of ReportTemplateService3.
        addException(DocumentStoreCreationServiceException.class);
        addException(UnknownAuthorServiceException.class);
        addException(DuplicateQuickTextNameServiceException.class);
        addException(InvalidQuickTextServiceException.class);
        addException(InvalidQuickTextIdServiceException.class);
        addException(QuickTextConflictServiceException.class);
        addException(RefreshInProgressServiceException.class);
        addException(TemporarilyUnavailableServiceException.class);
        addException(UnknownOwnerServiceException.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    /**
     * Returns the instance built at class load; TemplateServiceClient lists it first among its
     * application protocols.
     */
    public static ReportTemplateProtocol3 getInstance()
    {
        return mInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class getServiceApi()
    {
        // Ties this protocol to ReportTemplateService3, which adds quick text add, update, delete
        // and parameterised query on top of ReportTemplateService2.
        return ReportTemplateService3.class;
    }
}
