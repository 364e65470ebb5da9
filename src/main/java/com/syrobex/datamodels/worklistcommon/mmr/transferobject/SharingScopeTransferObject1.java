/*
 * Saves a SharingScope as the string from getSharedScopeName, and turns it back into a
 * SharingScope with SharingScope.fromString in readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;

public class SharingScopeTransferObject1 {
	
	public static final String OLD_SHARING_SCOPE_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.SharingScopeTransferObject1"; //$NON-NLS-1$

	private String mSharingScopeName;;

	public SharingScopeTransferObject1() {
	}

	public SharingScopeTransferObject1(SharingScope sharingScope) {
		// getSharedScopeName and fromString must agree on the string form, or a stored scope
		// cannot be read back.
		mSharingScopeName = sharingScope.getSharedScopeName();
	}
	
	public SharingScope readResolve() {
		return SharingScope.fromString(mSharingScopeName);
	}
}
