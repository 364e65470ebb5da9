/*
 * Mutable builder for MultiMethodReportTemplate that starts from defaults and overrides fields
 * through chained setters. build passes the current state to the constructor and leaves the
 * builder unchanged, so one builder can produce several templates. from pre-fills all nine fields
 * from an existing template, so building straight away yields a template equal to the source under
 * MultiMethodReportTemplate.equals. Setters accept nulls without checks.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

public class MultiMethodReportTemplateBuilder {

    private NameSpace mNameSpace;
    private String mTemplateId;
    private String mName;
    private String mContent;
    private ContentType mContentType;
    private String mOwner;
    private SharingScope mSharingScope;
    private String mRevisionId;
    private String mDocumentModelId;

    /**
     * Defaults give an HTML, PRIVATE template in the SYROBEX name space with null template and
     * revision ids and empty name, content, owner and document model id.
     */
    public MultiMethodReportTemplateBuilder() {
        mNameSpace = NameSpace.SYROBEX;
        mTemplateId = null;
        mContentType = ContentType.HTML;
        mSharingScope = SharingScope.PRIVATE;
        mRevisionId = null;
        mName = "";
        mContent = "";
        mOwner = "";
        // The empty string is used here; MultiMethodReportTemplate.DEFAULT_DOCUMENT_MODEL_ID is
        // only stored when set explicitly.
        mDocumentModelId = "";
    }

    public MultiMethodReportTemplate build() {
        // Arguments follow the constructor's order, with name before content and owner before
        // scope; several are Strings, so a swap would still compile.
        return new MultiMethodReportTemplate(mNameSpace, mTemplateId, mName, mContent, mContentType, mOwner, mSharingScope, mRevisionId, mDocumentModelId);
    }

    /**
     * Each setter touches one field, so the order of these calls does not change the result.
     */
    public static MultiMethodReportTemplateBuilder from(MultiMethodReportTemplate inTemplate) {
        return new MultiMethodReportTemplateBuilder()
            .setContent(inTemplate.getContent())
            .setContentType(inTemplate.getContentType())
            .setName(inTemplate.getName())
            .setNameSpace(inTemplate.getNameSpace())
            .setOwner(inTemplate.getOwner())
            .setRevisionId(inTemplate.getRevisionId())
            .setSharingScope(inTemplate.getSharingScope())
            .setTemplateId(inTemplate.getTemplateId())
            .setDocumentModelId(inTemplate.getDocumentModelId());
    }

    public MultiMethodReportTemplateBuilder setNameSpace(NameSpace inNameSpace) {
        mNameSpace = inNameSpace;
        return this;
    }

    public MultiMethodReportTemplateBuilder setTemplateId(String inTemplateId) {
        mTemplateId = inTemplateId;
        return this;
    }

    public MultiMethodReportTemplateBuilder setName(String inName) {
        mName = inName;
        return this;
    }

    public MultiMethodReportTemplateBuilder setContent(String inContent) {
        mContent = inContent;
        return this;
    }

    public MultiMethodReportTemplateBuilder setContentType(ContentType inContentType) {
        mContentType = inContentType;
        return this;
    }

    public MultiMethodReportTemplateBuilder setOwner(String inOwner) {
        mOwner = inOwner;
        return this;
    }

    public MultiMethodReportTemplateBuilder setSharingScope(SharingScope inSharingScope) {
        mSharingScope = inSharingScope;
        return this;
    }

    public MultiMethodReportTemplateBuilder setRevisionId(String inRevisionId) {
        mRevisionId = inRevisionId;
        return this;
    }

    public MultiMethodReportTemplateBuilder setDocumentModelId(String inDocumentModelId) {
        mDocumentModelId = inDocumentModelId;
        return this;
    }

}
