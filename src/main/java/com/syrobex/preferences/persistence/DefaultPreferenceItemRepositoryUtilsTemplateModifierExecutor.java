/*
 * Callback that applies a DefaultPreferenceItemRepositoryTemplateModifier; it may throw
 * PreferenceItemRepositoryException.
 */
package com.syrobex.preferences.persistence;

import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryException;

public interface DefaultPreferenceItemRepositoryUtilsTemplateModifierExecutor
{
    void modifyTemplate(DefaultPreferenceItemRepositoryTemplateModifier template) throws PreferenceItemRepositoryException;
}
