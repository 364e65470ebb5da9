/*
 * Supplies a preference repository with the root preference node, the roaming template identifier
 * of a category, a template's root node and the roaming profile backing store, and answers whether
 * a key path's value is local. It also takes work through runAtomicCommit and template
 * replacements through replaceTemplate, which may throw BackingStoreException.
 */
package com.syrobex.preferences.persistence;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;

import java.util.prefs.BackingStoreException;

public interface DefaultPreferenceItemRepositoryUserPreferenceProvider {
    PreferenceNodeInterface getPreferenceNodeInterfaceRoot();

    RoamingTemplateIdentifier getRoamingTemplateIdentifier(Category category);

    PreferenceNodeInterface getTemplateRoot(RoamingTemplate template);

    RoamingProfileBackingStore getRoamingProfileBackingStore();

    boolean isKeyValueLocal(KeyPath keyPath);

    void runAtomicCommit(java.lang.Runnable runnable);

    void replaceTemplate(final RoamingTemplate template) throws BackingStoreException;
}
