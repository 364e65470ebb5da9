/*
 * Wraps another preference repository and filters what its three collection reads return, while
 * every write, delete, promotion, single-item lookup and availability check passes straight
 * through. Each collection read is grouped by the key that TemplateAssociation.toIds() derives
 * from an item. Groups whose key the WorktypeChecker rejects are dropped, and groups with several
 * items are reduced to one. filter() builds on those sanitized reads to keep only items whose ids
 * survived. The wrapper keeps no state beyond the delegate and the checker, so every read asks the
 * underlying repository again.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.syrobex.preferences.persistence.BatchablePublicItemRepository;
import com.syrobex.preferences.persistence.PersistentPreferenceItem;
import com.syrobex.preferences.persistence.PersistentPreferenceItemId;
import com.syrobex.preferences.persistence.PreferenceItemRepository;
import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.WorktypeChecker;
import com.syrobex.rwl.integration.multimethodreporting.template.PersistencePreferenceItemIdComparator;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper around a PreferenceItemRepository which sanitizes the results of getPublicItems(),
 * getCachedPublicItems() and getPrivateItems(). That is, before returning the list of preferences
 * to the client, only legal preferences are chosen from this list.
 */
public class SanitizedPreferenceItemRepository implements PreferenceItemRepository<TemplateAssociation> {
    /**
     * Raw-typed delegate: the collections it returns are sanitized here, and every other call goes
     * to it unchanged.
     */
    private final PreferenceItemRepository mUnderlyingRepository;
    /**
     * Decides for each grouping key whether that group of items is kept at all.
     */
    private final WorktypeChecker mChecker;

    public SanitizedPreferenceItemRepository(PreferenceItemRepository underlyingRepository, WorktypeChecker checker) {
        mUnderlyingRepository = underlyingRepository;
        mChecker = checker;
    }

    @Override
    public PersistentPreferenceItem newPublicItem(TemplateAssociation association)
    throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException {
        return mUnderlyingRepository.newPublicItem(association);
    }

    @Override
    public void setPublicItem(PersistentPreferenceItem oldItem, PersistentPreferenceItem updatedItem)
    throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException {
        mUnderlyingRepository.setPublicItem(oldItem, updatedItem);
    }

    @Override
    public void deletePublicItem(PersistentPreferenceItem item)
    throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException {
        mUnderlyingRepository.deletePublicItem(item);
    }

    /**
     * Filtered the same way as the private and cached reads; a communication failure from the
     * delegate propagates before any filtering happens.
     */
    @Override
    public Collection getPublicItems() throws PreferenceItemRepositoryCommunicationException {
        return this.<TemplateAssociation>sanitize(mUnderlyingRepository.getPublicItems());
    }

    @Override
    public Collection getPrivateItems() {
        return this.<TemplateAssociation>sanitize(mUnderlyingRepository.getPrivateItems());
    }

    @Override
    public PersistentPreferenceItem newPrivateItem(TemplateAssociation object) throws PersistentPreferenceItemConflictException {
        return mUnderlyingRepository.newPrivateItem(object);
    }

    @Override
    public void setPrivateItem(PersistentPreferenceItem oldItem, PersistentPreferenceItem updatedItem)
    throws PersistentPreferenceItemConflictException {
        mUnderlyingRepository.setPrivateItem(oldItem, updatedItem);
    }

    @Override
    public PersistentPreferenceItem promoteToPublic(PersistentPreferenceItem item) throws PreferenceItemRepositoryCommunicationException,
    MaxAttemptsReachedException, PersistentPreferenceItemConflictException {
        return mUnderlyingRepository.promoteToPublic(item);
    }

    @Override
    public void deletePrivateItem(PersistentPreferenceItem item) {
        mUnderlyingRepository.deletePrivateItem(item);
    }
    
    /**
     * Sanitizes the cached public snapshot; filter() takes its public ids from this result.
     */
    @Override
    public Collection getCachedPublicItems() {
        return sanitize(mUnderlyingRepository.getCachedPublicItems());
    }
    
    @Override
    public boolean isPublicRepoAvailable() {
        return mUnderlyingRepository.isPublicRepoAvailable();
    }

    /**
     * Lookups by id skip sanitize, so they can return an item that the collection reads would drop
     * or replace with another item of the same group.
     */
    @Override
    public PersistentPreferenceItem getPublicItem(PersistentPreferenceItemId id)
    throws PreferenceItemRepositoryCommunicationException {
        return mUnderlyingRepository.getPublicItem(id);
    }

    @Override
    public PersistentPreferenceItem getCachedPublicItem(PersistentPreferenceItemId id) {
        return mUnderlyingRepository.getCachedPublicItem(id);
    }
    
    @Override
    public PersistentPreferenceItem getPrivateItem(PersistentPreferenceItemId id) {
        return mUnderlyingRepository.getPrivateItem(id);
    }

    @Override
    public BatchablePublicItemRepository createBatchablePublicItemRepository() throws UnsupportedOperationException {
        return mUnderlyingRepository.createBatchablePublicItemRepository();
    }

    /**
     * Returns a filtered view of the given items, holding only those whose id belongs to a
     * sanitized cached public or private item. The id set is captured once per call, so later
     * repository changes don't alter the view, while changes to the passed collection do.
     * Membership relies on PersistentPreferenceItemId equality and hashing.
     */
    public Collection filter(Collection preferences) {
        final Set validIds = Sets.newHashSet();
        // transform is only a view, but addAll copies the ids into the set, so both reads run here
        // and not on each later membership check.
        validIds.addAll(Collections2.transform(getCachedPublicItems(), createToIdFunction()));
        validIds.addAll(Collections2.transform(getPrivateItems(), createToIdFunction()));

        return Collections2.filter(preferences, new Predicate<PersistentPreferenceItem>() {
            @Override public boolean apply(PersistentPreferenceItem preference) {
                return validIds.contains(preference.getId());
            }
        });
    }

    private Function<PersistentPreferenceItem, PersistentPreferenceItemId> createToIdFunction() {
        return new Function<PersistentPreferenceItem, PersistentPreferenceItemId>() {
            @Override public PersistentPreferenceItemId apply(PersistentPreferenceItem preference) {
                return preference.getId();
            }
        };
    }

    /**
     * Builds a new list with at most one item per grouping key, in the order the keys first appear
     * in the input; the input collection itself is not changed.
     */
    private Collection sanitize(Collection preferences) {
        List result = Lists.newArrayList();

        Multimap<String, PersistentPreferenceItem> preferencesById = Multimaps.index(preferences, TemplateAssociation.toIds());
        for (Map.Entry<String, Collection<PersistentPreferenceItem>> idAndPreferences : preferencesById.asMap().entrySet()) {
            String id = idAndPreferences.getKey();
            Collection preferencesForId = idAndPreferences.getValue();

            // A key the checker does not accept removes every item of its group, so if no key is
            // accepted the result is an empty list.
            if (!mChecker.exists(id)) {
                continue;
            }
            // A group taken from asMap is never empty, so this branch keeps a lone item as it is.
            if (preferencesForId.size() <= 1) {
                result.addAll(preferencesForId);
            } else {
                result.add(pickBestPreference(id, preferencesForId));
            }
        }
        return result;
    }
    
    /**
     * Prefers the item whose own id equals the given id; otherwise takes the first item in id order.
     */
    private static PersistentPreferenceItem pickBestPreference(String id, Collection preferencesForId) {
        // First pass: an item whose own id string equals the group key wins. For example, key "A"
        // with items whose ids are "B" and "A" yields the "A" item.
        for (PersistentPreferenceItem item : (Collection<PersistentPreferenceItem>) preferencesForId) {
            if (item.getId().getId().equals(id)) {
                return item;
            }
        }
        // Fallback when no id matches the key: sort a copy, leaving the group untouched, and take
        // the first item in PersistencePreferenceItemIdComparator order. For example, with ids "C"
        // and "B" under key "A", whichever of the two that comparator puts first is returned.
        List list = Lists.newArrayList(preferencesForId);
        Collections.sort(list, new PersistencePreferenceItemIdComparator());
        return (PersistentPreferenceItem)list.get(0);
    }

}
