package com.syrobex.datamodels.worklistcommon.mmr;

import com.syrobex.tools.lib.EnumInstanceMap;

import java.io.Serializable;
import java.util.Map;

/**
 * Interned string constant like NameSpace: unknown names passed to fromString create and register
 * new types rather than failing.
 */
public class OwnerType implements Serializable {
	/** The quick text is owned by a certain department. */
	public static final OwnerType DEPARTMENT = OwnerType.fromString("department");
	/** The quick text is owned by a certain user. */
	public static final OwnerType AUTHOR = OwnerType.fromString("author");
	/** The quick text is owned by the customer. */
	public static final OwnerType CUSTOMER = OwnerType.fromString("customer");

	private final String mOwnerTypeString;

	private OwnerType(String ownerTypeString) {
		mOwnerTypeString = ownerTypeString;
		EnumInstanceMap.register(mOwnerTypeString, this);
	}

	/**
	 * @return  Returns the string equivalent of this owner type
	 */
	public String getName() {
		return mOwnerTypeString;
	}

	@Override
	public String toString() {
		return EnumInstanceMap.toString(this);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mOwnerTypeString == null) ? 0 : mOwnerTypeString.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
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
		OwnerType other = (OwnerType) obj;
		if (mOwnerTypeString == null) {
			if (other.mOwnerTypeString != null) {
				return false;
			}
		}
		else if (!mOwnerTypeString.equals(other.mOwnerTypeString)) {
			return false;
		}
		return true;
	}

	/**
	 * Called during static initialization for the three constants, so each constant is the
	 * registered instance for its name.
	 */
	public static OwnerType fromString(String nameSpaceName) {
		OwnerType ownerType = (OwnerType) EnumInstanceMap.lookup(OwnerType.class, nameSpaceName);
		if (ownerType == null) {
			ownerType = new OwnerType(nameSpaceName);
		}
		return ownerType;
	}

	public static Map getValues() {
		return EnumInstanceMap.getInstanceMap(OwnerType.class);
	}
}
