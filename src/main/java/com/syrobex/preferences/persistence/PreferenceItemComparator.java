package com.syrobex.preferences.persistence;

/**
 * Decides whether two items are the same. 
 *
 */
public interface PreferenceItemComparator {

	/**
	 * Returns true when the two objects count as the same item.
	 */
	boolean equalItems(Object object1, Object object2);

}
