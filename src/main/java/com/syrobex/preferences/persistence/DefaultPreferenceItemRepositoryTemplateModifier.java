/*
 * Callback that changes a template through the given serializer; it may throw
 * PreferenceItemRepositoryException.
 */
package com.syrobex.preferences.persistence;

import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryException;

public interface DefaultPreferenceItemRepositoryTemplateModifier
{
    void modify(PreferenceItemSerializer protocolSerializer)
            throws PreferenceItemRepositoryException;
}
