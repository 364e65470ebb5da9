package com.syrobex.preferences.persistence;

import java.util.Collection;

/**
 * Repository of items that carry a boolean flag.
 */
public interface ListItemRepository
{
    /**
     * Returns only the items whose flag is set.
     */
    Collection getFlaggedItems();

    /**
     * Sets the flag on the preferenceItem.
     *
     * @param preferenceItem PreferenceItem to set the flag.
     * @param value          Value to set the flag.
     */
    void setFlag(PersistentPreferenceItem preferenceItem, boolean value);
}
