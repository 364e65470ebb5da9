/*
 * ListItemRepository that delegates to another repository but runs flagged items through a
 * sanitized-item filter when they are read; flag changes go straight to the wrapped repository
 * unfiltered.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.preferences.persistence.ListItemRepository;
import com.syrobex.preferences.persistence.PersistentPreferenceItem;

import java.util.Collection;

public class SanitizedAwareListItemRepository implements ListItemRepository {

    private final SanitizedPreferenceItemRepository mSanitizedPreferenceItemRepository;
    private final ListItemRepository mInactiveRepo;

    public SanitizedAwareListItemRepository(ListItemRepository inactiveRepo,
            SanitizedPreferenceItemRepository sanitizedPreferenceItemRepository) {
        this.mInactiveRepo = inactiveRepo;
        this.mSanitizedPreferenceItemRepository = sanitizedPreferenceItemRepository;
    }

    @Override
    public Collection<PersistentPreferenceItem> getFlaggedItems() {
        // Reads take the wrapped repository's flagged items and return only what the filter
        // returns.
        return mSanitizedPreferenceItemRepository.filter(mInactiveRepo.getFlaggedItems());
    }

    @Override
    public void setFlag(PersistentPreferenceItem item, boolean flagged) {
        mInactiveRepo.setFlag(item, flagged);
    }
}
