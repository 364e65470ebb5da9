/*
 * Saves a NameSpace as its name string and gets a NameSpace back through NameSpace.fromString in
 * readResolve. The result is whatever fromString maps that name to.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.NameSpace;

public class NameSpaceTransferObject1 {
	
	public static final String OLD_NAME_SPACE_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.NameSpaceTransferObject1"; //$NON-NLS-1$

	private String mNameSpaceName;
	
	public NameSpaceTransferObject1() {
	}

	public NameSpaceTransferObject1(NameSpace nameSpace) {
		mNameSpaceName = nameSpace.getNameSpaceName();
	}
	
	public NameSpace readResolve() {
		return NameSpace.fromString(mNameSpaceName);
	}

}
