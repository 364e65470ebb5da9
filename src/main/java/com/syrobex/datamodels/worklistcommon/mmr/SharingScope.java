/*
 * Open-ended enumeration of sharing scopes, keyed by string in EnumInstanceMap. PRIVATE and SHARED
 * are registered when the class loads. fromString returns the registered instance for a string, or
 * constructs and registers a new one, so unknown strings quietly become new scopes. Equality and
 * hash code depend only on the scope string.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import com.syrobex.tools.lib.EnumInstanceMap;

import java.io.Serializable;
import java.util.Map;

public class SharingScope implements Serializable {

	private final String mSharedScopeString;

	public static final SharingScope PRIVATE = fromString("private");
	public static final SharingScope SHARED = fromString("shared");

	private SharingScope(String sharedScopeString) {
		mSharedScopeString = sharedScopeString;
		// Registration in the constructor makes every instance reachable through later fromString
		// lookups and getValues.
		EnumInstanceMap.register(mSharedScopeString, this);
	}

	public String getSharedScopeName() {
		return mSharedScopeString;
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
		result = prime * result + ((mSharedScopeString == null) ? 0 : mSharedScopeString.hashCode());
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
		// Instances with the same scope string compare equal even when they are distinct objects.
		SharingScope other = (SharingScope) obj;
		if (mSharedScopeString == null) {
			if (other.mSharedScopeString != null) {
				return false;
			}
		}
		else if (!mSharedScopeString.equals(other.mSharedScopeString)) {
			return false;
		}
		return true;
	}


	/**
	 * The argument is the scope string; a lookup miss creates and registers a new scope rather
	 * than returning null.
	 */
	public static SharingScope fromString(String nameSpaceName) {
		SharingScope scope = (SharingScope) EnumInstanceMap.lookup(SharingScope.class, nameSpaceName);
		if (scope == null) {
			scope = new SharingScope(nameSpaceName);
		}
		return scope;
	}

	public static Map getValues() {
		// Includes any scopes added through fromString, not only PRIVATE and SHARED.
		return EnumInstanceMap.getInstanceMap(SharingScope.class);
	}

}
