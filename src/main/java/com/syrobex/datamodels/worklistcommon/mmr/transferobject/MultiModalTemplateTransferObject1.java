/*
 * Carries a MultiModalTemplate as its CodedValue and DocumentModel, and rebuilds it in readResolve
 * with the two-argument MultiModalTemplate constructor.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalTemplate;
import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;

public class MultiModalTemplateTransferObject1 {
	
	public static final String OLD_MULTI_MODAL_TEMPLATE_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTemplateTransferObject1"; //$NON-NLS-1$

	private CodedValue mCodedValue;
	private DocumentModel mDocumentModel;

	public MultiModalTemplateTransferObject1() {
	}
	
	/**
	 * Both values are read through getters, so a null template throws NullPointerException before
	 * any field is set.
	 */
	public MultiModalTemplateTransferObject1(MultiModalTemplate template) {
		mCodedValue = template.getCodedValue();
		mDocumentModel = template.getDocumentModel();
	}
	
	public MultiModalTemplate readResolve() {
		return new MultiModalTemplate(mCodedValue, mDocumentModel);
	}
}
