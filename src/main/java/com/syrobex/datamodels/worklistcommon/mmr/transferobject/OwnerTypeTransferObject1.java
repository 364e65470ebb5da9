/*
 * Stores an OwnerType as the string from getName, and looks it up again with OwnerType.fromString
 * in readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.OwnerType;

public class OwnerTypeTransferObject1 {

	public static final String OLD_OWNER_TYPE_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.OwnerTypeTransferObject1"; //$NON-NLS-1$

	private String mOwnerTypeString;
	
	public OwnerTypeTransferObject1() {
	}

	public OwnerTypeTransferObject1(OwnerType ownerType) {
		// The round trip works only while fromString accepts the value that getName produces;
		// changing either side breaks it.
		mOwnerTypeString = ownerType.getName();
	}
	
	public OwnerType readResolve() {
		return OwnerType.fromString(mOwnerTypeString);
	}
}
