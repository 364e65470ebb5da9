package com.syrobex.preferences.persistence;

/**
 * A public item repository which can set and get active items.
 * 
 */
public interface ActiveItemRepository extends PreferenceItemRepository, ListItemRepository {
	// empty
}
