/*
 * Stores a TemplateDocumentModel's name and a new ArrayList of its sections, then rebuilds the
 * model from them in readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;

import java.util.ArrayList;
import java.util.List;

public class TemplateDocumentModelTransferObject1 {
	private String mName;
	private List mSections;
	
	public TemplateDocumentModelTransferObject1() {
	}
	
	public TemplateDocumentModelTransferObject1(TemplateDocumentModel model) {
		mName = model.getName();
		mSections = new ArrayList(model.getSections());
	}
	
	public TemplateDocumentModel readResolve() {
		// TemplateDocumentModel rejects a null name or list, so calling this on an instance from
		// the no-argument constructor throws NullPointerException.
		return new TemplateDocumentModel(mName, mSections);
	}
}
