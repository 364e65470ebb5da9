/*
 * A repository exception that can carry a PersistentPreferenceItem for the caller to inspect
 * through getItemFromPreferences. Only the item-taking constructor stores an item. The other two
 * constructors leave it null.
 */
package com.syrobex.preferences.persistence.exception;

import com.syrobex.preferences.persistence.PersistentPreferenceItem;

public class PersistentPreferenceItemConflictException extends PreferenceItemRepositoryException {

    private final PersistentPreferenceItem mItemFromPreferences;

    /**
     * @param mostRecent latest PreferenceItem from backing store
     */
    public PersistentPreferenceItemConflictException(PersistentPreferenceItem mostRecent) {
        super("PersistentPreferenceItemConflictException");
        mItemFromPreferences = mostRecent;
    }

    public PersistentPreferenceItemConflictException() {
        // The cast selects the item-taking constructor, because a bare null would be ambiguous
        // between it and the String constructor and would not compile.
        this((PersistentPreferenceItem) null);
    }

    public PersistentPreferenceItemConflictException(String msg) {
        super(msg);
        mItemFromPreferences = null;
    }

    /**
     * This may return null, so check before use.
     */
    public PersistentPreferenceItem getItemFromPreferences() {
        return mItemFromPreferences;
    }
}
