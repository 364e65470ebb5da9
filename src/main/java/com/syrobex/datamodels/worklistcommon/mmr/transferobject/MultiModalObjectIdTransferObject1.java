/*
 * Keeps an ObjectId as its root and extension strings, and creates a new ObjectId(root, extension)
 * from them in readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.mmodal.cds.ObjectId;

public class MultiModalObjectIdTransferObject1 {

	public static final String OLD_MULTI_MODAL_OBJECT_ID_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalObjectIdTransferObject1"; //$NON-NLS-1$
	private String mRoot;
	private String mExtension;
	
	public MultiModalObjectIdTransferObject1() {
	}
	
	/**
	 * A null objectId throws NullPointerException on the first getter call.
	 */
	public MultiModalObjectIdTransferObject1(ObjectId objectId) {
		mRoot = objectId.getRoot();
		mExtension = objectId.getExtension();
	}
	
	public ObjectId readResolve() {
		return new ObjectId(mRoot, mExtension);
	}
}
