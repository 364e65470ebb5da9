package com.syrobex.datamodels.worklistcommon.mmr;

import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * MultiModal business object used for describe an owner for associated objects.
 * This object is used in contact with OwnedMultiModalEntity interface.
 * 
 * @see OwnedMultiModalEntity
 */
public class Owner implements Serializable {

	private final OwnerType mOwnerType;
	private final String mOwnerId;

	/**
	 * Owner constructor which need to receive a owner type and a owner ID
	 * 
	 * @param ownerType
	 *            The specifier for the type of object which owns this object (e.g. department, author, etc.)
	 * @param ownerId
	 *            The context-specific identifier which describes the specific owner of this object that this attribute is assigned
	 *            to(e.g. if the ownerType is department,
	 *            this attribute would be set to a specific department identifier. If the type is author, it would be set to a
	 *            specific author)
	 */
	public Owner(OwnerType ownerType, String ownerId) {
		// Both parts are required, so the null branches in hashCode and equals never run for
		// instances built through this constructor.
		mOwnerType = Preconditions.checkNotNull(ownerType, "Owner type cannot be null");
		mOwnerId = Preconditions.checkNotNull(ownerId, "Owner ID cannot be null");
	}

	/**
	 * @return the ownerType
	 */
	public OwnerType getOwnerType() {
		return mOwnerType;
	}

	/**
	 * @return the ownerId
	 */
	public String getOwnerId() {
		return mOwnerId;
	}

	/**
	 * For example, owner id "42" of type author prints as 42 ( author ), assuming the registry
	 * prints the type by its name.
	 */
	public String toString() {
		return mOwnerId + " ( " + mOwnerType + " )";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mOwnerId == null) ? 0 : mOwnerId.hashCode());
		result = prime * result + ((mOwnerType == null) ? 0 : mOwnerType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Owner other = (Owner) obj;
		if (mOwnerId == null) {
			if (other.mOwnerId != null) {
				return false;
			}
		}
		else if (!mOwnerId.equals(other.mOwnerId)) {
			return false;
		}
		if (mOwnerType == null) {
			if (other.mOwnerType != null) {
				return false;
			}
		}
		else if (!mOwnerType.equals(other.mOwnerType)) {
			return false;
		}
		return true;
	}
}
