/*
 * Keeps a MultiModalQuickText as three strings (name, description and content) and rebuilds it in
 * readResolve with the three-argument constructor. MultiModalQuickTextTransferObject2 and 3 store
 * more fields than this class.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;

public class MultiModalQuickTextTransferObject1 {

	public static final String OLD_MULTI_MODAL_QUICK_TEXT_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalQuickTextTransferObject1"; //$NON-NLS-1$

	private String mName;
	private String mDescription;
	private String mContent;
	
	public MultiModalQuickTextTransferObject1() {
	}
	
	public MultiModalQuickTextTransferObject1(MultiModalQuickText quickText) {
		mName = quickText.getName();
		mDescription = quickText.getDescription();
		mContent = quickText.getContent();
	}
	
	public MultiModalQuickText readResolve() {
		return new MultiModalQuickText(mName, mDescription, mContent);
	}
}
