/*
 * Keeps an Owner as its id string and OwnerType, and creates a new Owner from them in readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.Owner;
import com.syrobex.datamodels.worklistcommon.mmr.OwnerType;

public class OwnerTransferObject1 {
	
	public static final String OLD_OWNER_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.OwnerTransferObject1"; //$NON-NLS-1$

	private String mOwnerId;
	private OwnerType mOwnerType;
	
	public OwnerTransferObject1() {
	}

	public OwnerTransferObject1(Owner owner) {
		mOwnerId = owner.getOwnerId();
		mOwnerType = owner.getOwnerType();
	}
	
	public Owner readResolve() {
		// The Owner constructor takes the type first and the id second, the reverse of the field
		// order.
		return new Owner(mOwnerType, mOwnerId);
	}
}
