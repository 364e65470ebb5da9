/*
 * Stores a MultiModalQuickText's name, description, content and owner, and rebuilds it in
 * readResolve through the four-argument constructor. Unlike MultiModalQuickTextTransferObject1, it
 * also keeps the Owner object.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;

public class MultiModalQuickTextTransferObject2 {

	public static final String OLD_MULTI_MODAL_QUICK_TEXT_TRANSFER_OBJECT2 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalQuickTextTransferObject2"; //$NON-NLS-1$

	private String mName;
	private String mDescription;
	private String mContent;
	private Owner mOwner;
	
	public MultiModalQuickTextTransferObject2() {
	}
	
	/**
	 * A null quickText fails with NullPointerException at the first getter, getName, before any
	 * field is set.
	 */
	public MultiModalQuickTextTransferObject2(MultiModalQuickText quickText) {
		mName = quickText.getName();
		mDescription = quickText.getDescription();
		mContent = quickText.getContent();
		mOwner = quickText.getOwner();
	}
	
	public MultiModalQuickText readResolve() {
		return new MultiModalQuickText(mName, mDescription, mContent, mOwner);
	}
}
