/*
 * Carries a MultiModalTemplate as its CodedValue, DocumentModel and Owner, and rebuilds it in
 * readResolve with the three-argument constructor. Compared with
 * MultiModalTemplateTransferObject1, it also keeps the owner.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;

public class MultiModalTemplateTransferObject2 {
	
	public static final String OLD_MULTI_MODAL_TEMPLATE_TRANSFER_OBJECT2 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTemplateTransferObject2"; //$NON-NLS-1$

	private CodedValue mCodedValue;
	private DocumentModel mDocumentModel;
	private Owner mOwner;

	/**
	 * Leaves all three fields null, so readResolve then passes three nulls to the
	 * MultiModalTemplate constructor.
	 */
	public MultiModalTemplateTransferObject2() {
	}
	
	public MultiModalTemplateTransferObject2(MultiModalTemplate template) {
		mCodedValue = template.getCodedValue();
		mDocumentModel = template.getDocumentModel();
		mOwner = template.getOwner();
	}
	
	public MultiModalTemplate readResolve() {
		return new MultiModalTemplate(mCodedValue, mDocumentModel, mOwner);
	}
}
