/*
 * Open-ended enumeration of namespace names. Each instance registers itself in EnumInstanceMap
 * under its string. fromString returns the registered instance for a string, or creates and
 * registers a new one. SYROBEX and MMODAL exist from class load, and any new string passed to
 * fromString adds another value to getValues.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import com.syrobex.tools.lib.EnumInstanceMap;

import java.io.Serializable;
import java.util.Map;

public class NameSpace implements Serializable {

	private final String mNameSpaceString;

	public static final NameSpace SYROBEX = NameSpace.fromString("syrobex");
	public static final NameSpace MMODAL = NameSpace.fromString("mmodal");

	private NameSpace(String nameSpaceName) {
		mNameSpaceString = nameSpaceName;
		// Registering in the constructor makes each new instance visible to later lookups and to
		// getValues.
		EnumInstanceMap.register(mNameSpaceString, this);
	}

	public String getNameSpaceName() {
		return mNameSpaceString;
	}

	@Override
	public String toString() {
		return EnumInstanceMap.toString(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Yields 31 + the string's hash, or 31 when the string is null.
		result = prime * result + ((mNameSpaceString == null) ? 0 : mNameSpaceString.hashCode());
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
		// Equality depends only on the name string, so two instances with the same name compare
		// equal even if they are distinct objects.
		NameSpace other = (NameSpace) obj;
		if (mNameSpaceString == null) {
			if (other.mNameSpaceString != null) {
				return false;
			}
		}
		else if (!mNameSpaceString.equals(other.mNameSpaceString)) {
			return false;
		}
		return true;
	}

	public static NameSpace fromString(String nameSpaceName) {
		// Looking up first means repeated calls with the same string return the same registered
		// instance.
		NameSpace nameSpace = (NameSpace) EnumInstanceMap.lookup(NameSpace.class, nameSpaceName);
		if (nameSpace == null) {
			nameSpace = new NameSpace(nameSpaceName);
		}
		return nameSpace;
	}

	public static Map getValues() {
		// Includes namespaces added at run time through fromString, not only the two constants.
		return EnumInstanceMap.getInstanceMap(NameSpace.class);
	}
}
