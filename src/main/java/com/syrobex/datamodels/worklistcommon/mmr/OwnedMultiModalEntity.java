package com.syrobex.datamodels.worklistcommon.mmr;

/**
 * MultiModal business concept used to describe an element that has an owner for business specific rules.
 */
public interface OwnedMultiModalEntity {
	/**
	 * Implemented by entities whose visibility or rules depend on who owns them; null means no
	 * owner.
	 */
	public Owner getOwner();
}
