/*
 * Stores a MultiModalQuickText's name, description, content, owner, object id and revision id, and
 * rebuilds it with the six-argument constructor in readResolve. Compared with
 * MultiModalQuickTextTransferObject2, it adds the ObjectId and a numeric revision.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.mmodal.cds.ObjectId;

public class MultiModalQuickTextTransferObject3 {

	public static final String OLD_MULTI_MODAL_QUICK_TEXT_TRANSFER_OBJECT3 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalQuickTextTransferObject3"; //$NON-NLS-1$

	private String mName;
	private String mDescription;
	private String mContent;
	private Owner mOwner;
	private ObjectId mObjectId;
	/**
	 * This is a primitive long, so an instance from the no-argument constructor gives readResolve
	 * a revision of 0, not null.
	 */
	private long mRevisionId;
	
	public MultiModalQuickTextTransferObject3() {
	}
	
	public MultiModalQuickTextTransferObject3(MultiModalQuickText quickText) {
		mName = quickText.getName();
		mDescription = quickText.getDescription();
		mContent = quickText.getContent();
		mOwner = quickText.getOwner();
		mObjectId = quickText.getObjectId();
		mRevisionId = quickText.getRevisionId();
	}
	
	public MultiModalQuickText readResolve() {
		return new MultiModalQuickText(mName, mDescription, mContent, mOwner, mObjectId, mRevisionId);
	}
}
