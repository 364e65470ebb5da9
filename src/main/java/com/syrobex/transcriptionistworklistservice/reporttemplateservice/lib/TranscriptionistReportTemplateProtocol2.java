/*
 * Eager singleton for version 2 of the report template protocol, with minor version "0". It names
 * TranscriptionistReportTemplateService2 as its API, which extends the version 1 API. It maps the
 * same five model types as version 1 to the same transfer classes. It adds mappings for
 * TemplateDocumentModel and TemplateSection. Unlike version 1 it sets no alternate class names. It
 * registers three exception types, the two from version 1 plus the document model exception.
 */
package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib;

import com.syrobex.datamodels.worklistcommon.mmr.ContentType;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.NameSpace;
import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateSection;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.ContentTypeTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiMethodQuickTextTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiMethodReportTemplateTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.NameSpaceTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.SharingScopeTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.TemplateDocumentModelTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.TemplateSectionTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistDocumentModelException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistReportTemplateException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistRevisionMismatchException;

@SuppressWarnings("unchecked")
public class TranscriptionistReportTemplateProtocol2 extends AbstractApplicationProtocol {

    /**
     * Built at class load; the private constructor keeps getInstance returning this one object.
     */
    private static final TranscriptionistReportTemplateProtocol2 mInstance = new TranscriptionistReportTemplateProtocol2();

    private static final String MINOR_VERSION = "0";
    
    /**
     * These are the five mappings from version 1 without their setNewClassName calls.
     */
    private TranscriptionistReportTemplateProtocol2() {
        addTransferClass(MultiMethodQuickText.class, MultiMethodQuickTextTransferObject1.class);
        addTransferClass(MultiMethodReportTemplate.class, MultiMethodReportTemplateTransferObject1.class);
        addTransferClass(SharingScope.class, SharingScopeTransferObject1.class);
        addTransferClass(NameSpace.class, NameSpaceTransferObject1.class);
        addTransferClass(ContentType.class, ContentTypeTransferObject1.class);
        // The two document model mappings exist only in this version and support the
        // getDocumentModels call added by Service2.
        addTransferClass(TemplateDocumentModel.class, TemplateDocumentModelTransferObject1.class);
        addTransferClass(TemplateSection.class, TemplateSectionTransferObject1.class);
        addException(TranscriptionistReportTemplateException.class);
        addException(TranscriptionistRevisionMismatchException.class);
        // Only this version registers the document model exception.
        addException(TranscriptionistDocumentModelException.class);
    }

    public Class getServiceApi() {
        // Returns Service2, so a proxy on this protocol also exposes every Service1 call.
        return TranscriptionistReportTemplateService2.class;
    }

    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static TranscriptionistReportTemplateProtocol2 getInstance() {
        return mInstance;
    }
}
