/*
 * Describes the report-template protocol to the serialization library. The constructor uses the
 * inherited addTransferClass and addException to register seven domain-to-transfer-object class
 * pairs and three exception classes. getServiceApi names RadiologistReportTemplateService1, and
 * getMinorVersion returns a fixed string. A shared instance is built eagerly and handed out by
 * getInstance, which RadiologistReportTemplateClient places in its supported-protocol list.
 */
package com.syrobex.reporttemplateservice.lib;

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
import com.syrobex.reporttemplateservice.lib.exception.RadiologistDocumentModelException;
import com.syrobex.reporttemplateservice.lib.exception.RadiologistReportTemplateException;
import com.syrobex.reporttemplateservice.lib.exception.RadiologistRevisionMismatchException;

public class RadiologistReportTemplateProtocol1 extends AbstractApplicationProtocol {

    /**
     * This instance is created during class initialisation, so getInstance never returns null. The
     * public constructor still lets callers build separate instances with the same registrations.
     */
    private static final RadiologistReportTemplateProtocol1 mInstance = new RadiologistReportTemplateProtocol1();
    /**
     * getMinorVersion returns this value as a string, not a number.
     */
    private static final String MINOR_VERSION = "0";

    /**
     * Each call pairs a domain class with its TransferObject1 counterpart. The registrations
     * happen per instance, so every new instance repeats all of them.
     */
    public RadiologistReportTemplateProtocol1() {
        addTransferClass(MultiMethodQuickText.class, MultiMethodQuickTextTransferObject1.class);
        addTransferClass(MultiMethodReportTemplate.class, MultiMethodReportTemplateTransferObject1.class);
        addTransferClass(SharingScope.class, SharingScopeTransferObject1.class);
        addTransferClass(NameSpace.class, NameSpaceTransferObject1.class);
        addTransferClass(ContentType.class, ContentTypeTransferObject1.class);
        addTransferClass(TemplateDocumentModel.class, TemplateDocumentModelTransferObject1.class);
        addTransferClass(TemplateSection.class, TemplateSectionTransferObject1.class);
        // RadiologistRevisionMismatchException extends RadiologistReportTemplateException, yet
        // each class is registered separately by its own class object.
        addException(RadiologistDocumentModelException.class);
        addException(RadiologistReportTemplateException.class);
        addException(RadiologistRevisionMismatchException.class);
    }

    @Override
    public Class getServiceApi() {
        // This ties the protocol to the same interface the client casts its proxy to, so the two
        // must change together.
        return RadiologistReportTemplateService1.class;
    }

    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static RadiologistReportTemplateProtocol1 getInstance() {
        return mInstance;
    }
}
