/*
 * Eager singleton for version 1 of the report template protocol, with minor version "1". It names
 * TranscriptionistReportTemplateService1 as the remote API. It maps five model types (quick text,
 * report template, sharing scope, namespace and content type) to their transfer objects. Each
 * transfer class also gets an alternate class name in a reportworkflow package. Two exception
 * types are registered, the general template exception and the revision mismatch exception.
 * Version 2 keeps the same five mappings but adds more, registers no alternate names and has its
 * own version string.
 */
package com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib;

import com.syrobex.datamodels.worklistcommon.mmr.ContentType;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.NameSpace;
import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.ContentTypeTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiMethodQuickTextTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.MultiMethodReportTemplateTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.NameSpaceTransferObject1;
import com.syrobex.datamodels.worklistcommon.mmr.transferobject.SharingScopeTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistReportTemplateException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.exception.TranscriptionistRevisionMismatchException;

@SuppressWarnings({ "unchecked" })
public class TranscriptionistReportTemplateProtocol1 extends AbstractApplicationProtocol {

    // Built at class load; the private constructor makes this the only instance returned by
    // getInstance.
    private static final TranscriptionistReportTemplateProtocol1 mInstance = new TranscriptionistReportTemplateProtocol1();

    private static final String MINOR_VERSION = "1";
    
    // Each addTransferClass call is followed by setNewClassName for the same transfer class. A new
    // model type needs both calls to match the others.
    private TranscriptionistReportTemplateProtocol1() {
        addTransferClass(MultiMethodQuickText.class, MultiMethodQuickTextTransferObject1.class);
        setNewClassName(MultiMethodQuickTextTransferObject1.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiMethodQuickTextTransferObject1");
        addTransferClass(MultiMethodReportTemplate.class, MultiMethodReportTemplateTransferObject1.class);
        setNewClassName(MultiMethodReportTemplateTransferObject1.class, 
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiMethodReportTemplateTransferObject1");
        addTransferClass(SharingScope.class, SharingScopeTransferObject1.class);
        setNewClassName(SharingScopeTransferObject1.class,
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.SharingScopeTransferObject1");
        addTransferClass(NameSpace.class, NameSpaceTransferObject1.class);
        setNewClassName(NameSpaceTransferObject1.class, 
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.NameSpaceTransferObject1");
        addTransferClass(ContentType.class, ContentTypeTransferObject1.class);
        setNewClassName(ContentTypeTransferObject1.class, 
                "com.syrobex.datamodels.reportworkflow.mmr.transferobject.ContentTypeTransferObject1");
        // Only these exception types are registered with this protocol; the document model
        // exception appears only in version 2.
        addException(TranscriptionistReportTemplateException.class);
        addException(TranscriptionistRevisionMismatchException.class);
    }

    // Returns the narrower version 1 API, which lacks the document model and template update and
    // delete calls.
    public Class getServiceApi() {
        return TranscriptionistReportTemplateService1.class;
    }

    // Minor versions are set per protocol, so this "1" is separate from version 2's "0".
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static TranscriptionistReportTemplateProtocol1 getInstance() {
        return mInstance;
    }
}
