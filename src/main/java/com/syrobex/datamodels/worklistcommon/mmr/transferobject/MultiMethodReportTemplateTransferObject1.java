/*
 * Carries a MultiMethodReportTemplate as nine plain fields and rebuilds one in readResolve. The
 * copying constructor reads each value through the template's getters, so a null template throws
 * NullPointerException. The no-argument constructor leaves every field null for readResolve to
 * pass on.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.ContentType;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.NameSpace;
import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;

public class MultiMethodReportTemplateTransferObject1 {

	/**
	 * Name of the class with the same name in the reportworkflow package.
	 */
	public static final String OLD_MULTI_METHOD_REPORT_TEMPLATE_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiMethodReportTemplateTransferObject1"; //$NON-NLS-1$

	private NameSpace mNameSpace;
	private String mId;
	private String mName;
	private String mContent;
	private ContentType mContentType;
	private String mOwner;
	private SharingScope mSharingScope;
	private String mRevisionId;
	private String mDocumentModelId;
	
	public MultiMethodReportTemplateTransferObject1() {
	}

	public MultiMethodReportTemplateTransferObject1(MultiMethodReportTemplate reportTemplate) {
		mNameSpace = reportTemplate.getNameSpace();
		// The template id is stored in mId and passed back as the second constructor argument in
		// readResolve.
		mId = reportTemplate.getTemplateId();
		mName = reportTemplate.getName();
		mContent = reportTemplate.getContent();
		mContentType = reportTemplate.getContentType();
		mOwner = reportTemplate.getOwner();
		mSharingScope = reportTemplate.getSharingScope();
		mRevisionId = reportTemplate.getRevisionId();
		mDocumentModelId = reportTemplate.getDocumentModelId();	
	}
	
	public MultiMethodReportTemplate readResolve() {
		// Arguments follow the field declaration order, ending with the document model id.
		return new MultiMethodReportTemplate(mNameSpace, mId, mName, mContent, mContentType, mOwner, mSharingScope, mRevisionId, mDocumentModelId);
	}
	
}
