/*
 * Presents an ActiveItemRepository as a store keyed by item content. Callers get back content
 * objects and pass them in as keys, while itemsByContent maps each content to its
 * PersistentPreferenceItem. Reads that return items register them; updates, fetches and promotions
 * replace the old mapping with the new item's content, and deletes remove it. A key must be
 * content this adapter has returned and not since replaced, or getItem throws
 * IllegalArgumentException. Private operations wrap the checked exceptions meant for public items
 * in RuntimeException.
 */
package MelvaVo;

import com.syrobex.preferences.persistence.ActiveItemRepository;
import com.syrobex.preferences.persistence.PersistentPreferenceItem;
import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceRepositoryAdapter implements PreferenceItemStore {
    /**
     * Readable names for the isPublic flag passed to saveItem and deleteItem.
     */
    private static final boolean PRIVATE = false;
    private static final boolean PUBLIC = true;

    private final ActiveItemRepository repository;
    /**
     * A HashMap keyed by content equality, so two items with equal content share one entry and the
     * later registration wins.
     */
    private Map itemsByContent;

    public PreferenceRepositoryAdapter(ActiveItemRepository repository) {
        itemsByContent = new HashMap();

        this.repository = repository;
    }

    public Collection getFlaggedItems() {
        // Each returned element is content and is registered as a key as it is wrapped.
        return wrapItems(repository.getFlaggedItems());
    }

    public void setFlag(Object key, boolean flag) {
        repository.setFlag(getItem(key), flag);
    }

    public Collection getPublicItems() throws PreferenceItemRepositoryCommunicationException {
        return wrapItems(repository.getPublicItems());
    }

    public Collection getPrivateItems() {
        return wrapItems(repository.getPrivateItems());
    }

    public Object createPrivateItem(Object content) {
        try {
            // An id conflict on creation is treated as a programming error and rethrown unchecked.
            return registerItem(repository.newPrivateItem(content));
        } catch (PersistentPreferenceItemConflictException e) {
            // There should be no conflicts in generating new IDs.
            throw new IllegalStateException("Id generated was not unique.", e);
        }
    }

    public Object createPublicItem(Object content) throws PreferenceItemRepositoryCommunicationException,
                                                          MaxAttemptsReachedException {
        try {
            // There should be no conflict when generating new IDs.
            return registerItem(repository.newPublicItem(content));
        } catch (PersistentPreferenceItemConflictException e) {
            throw new IllegalStateException("Preference item already exists. " +
                                            "This means the id it generated is not unique!", e);
        }
    }

    public void setPrivateItem(Object content, Object key) throws PersistentPreferenceItemConflictException {
        try {
            saveItem(content, key, PRIVATE);
        } catch (PreferenceItemRepositoryCommunicationException e) {
            // This is not possible with a private item store.
            throw new RuntimeException(e);
        } catch (MaxAttemptsReachedException e) {
            // This is not possible with a private item store.
            throw new RuntimeException(e);
        }
    }

    public void setPublicItem(Object content, Object key) throws PreferenceItemRepositoryCommunicationException,
                                                                 MaxAttemptsReachedException,
                                                                 PersistentPreferenceItemConflictException {
        saveItem(content, key, PUBLIC);
    }

    /**
     * setContent yields the updated item, and the repository receives both new and old versions.
     * The mapping is swapped only after the repository call returns, so if it throws, the old key
     * stays valid.
     */
    private void saveItem(Object content, Object key, boolean isPublic) throws PreferenceItemRepositoryCommunicationException,
                                                                               MaxAttemptsReachedException,
                                                                               PersistentPreferenceItemConflictException {
        PersistentPreferenceItem itemToUpdate = getItem(key);
        PersistentPreferenceItem updatedItem = itemToUpdate.setContent(content);
        if (isPublic) {
            repository.setPublicItem(updatedItem, itemToUpdate);
        } else {
            repository.setPrivateItem(updatedItem, itemToUpdate);
        }
        releaseItem(itemToUpdate, updatedItem);
    }

    /**
     * Returns the new item's content, which is the key for later calls; the old content stops
     * working unless it is equal to the new one.
     */
    private Object releaseItem(PersistentPreferenceItem oldItem, PersistentPreferenceItem newItem) {
        unregisterItem(oldItem);
        return registerItem(newItem);
    }

    /**
     * Fetches the item again by id and returns its current content, which callers should use as
     * the key from then on.
     */
    public Object getPublicItem(Object key) throws PreferenceItemRepositoryCommunicationException {
        PersistentPreferenceItem itemToGet = getItem(key);
        return releaseItem(itemToGet, repository.getPublicItem(itemToGet.getId()));
    }

    public Object getPrivateItem(Object key) {
        PersistentPreferenceItem itemToGet = getItem(key);
        return releaseItem(itemToGet, repository.getPrivateItem(itemToGet.getId()));
    }

    public Object getCachedPublicItem(Object key) {
        PersistentPreferenceItem itemToGet = getItem(key);
        return releaseItem(itemToGet, repository.getCachedPublicItem(itemToGet.getId()));
    }


    /**
     * Replaces the key in the same way as saveItem; a conflict is treated as an id generation
     * error.
     */
    public Object promoteToPublic(Object key) throws PreferenceItemRepositoryCommunicationException,
                                                     MaxAttemptsReachedException {
        PersistentPreferenceItem itemToPromote = getItem(key);
        PersistentPreferenceItem promotedItem;
        try {
            promotedItem = repository.promoteToPublic(itemToPromote);
        } catch (PersistentPreferenceItemConflictException e) {
            throw new IllegalStateException("Id generator is not generating unique ids.", e);
        }
        unregisterItem(itemToPromote);
        return registerItem(promotedItem);
    }

    public void deletePublicItem(Object key) throws PreferenceItemRepositoryCommunicationException,
                                                    MaxAttemptsReachedException,
                                                    PreferenceItemRepositoryCommunicationException {
        deleteItem(key, PUBLIC);
    }

    public void deletePrivateItem(Object key) {
        try {
            deleteItem(key, PRIVATE);
        } catch (PreferenceItemRepositoryCommunicationException e) {
            // This is not possible with a private item store.
            throw new RuntimeException(e);
        } catch (MaxAttemptsReachedException e) {
            // This is not possible with a private item store.
            throw new RuntimeException(e);
        }
    }

    /**
     * The mapping is removed only after the repository delete succeeds, so a failed delete leaves
     * the key usable.
     */
    private void deleteItem(Object key, boolean isPublic) throws PreferenceItemRepositoryCommunicationException,
                                                        MaxAttemptsReachedException {
        PersistentPreferenceItem itemToRemove = getItem(key);
        if (isPublic) {
            repository.deletePublicItem(itemToRemove);
        } else {
            repository.deletePrivateItem(itemToRemove);
        }
        unregisterItem(itemToRemove);
    }

    public Collection getCachedPublicItems() {
        return wrapItems(repository.getCachedPublicItems());
    }

    public boolean isPublicAvailable() {
        return repository.isPublicRepoAvailable();
    }

    /**
     * Throws for content that this adapter never registered or has already replaced or deleted.
     */
    private PersistentPreferenceItem getItem(Object key) {
        if (!itemsByContent.containsKey(key)) {
            throw new IllegalArgumentException("Item is not in the repository: " + key);
        } else {
            return (PersistentPreferenceItem) itemsByContent.get(key);
        }
    }

    /**
     * Registers every item as a side effect, so each element of the returned collection can be
     * used as a key straight away.
     */
    private Collection wrapItems(Collection items) {
        List wrappedItems = new ArrayList();
        for (PersistentPreferenceItem item : (Collection<PersistentPreferenceItem>) items) {
            wrappedItems.add(registerItem(item));
        }
        return wrappedItems;
    }

    // Put the item in the item table and return the content.
    public Object registerItem(PersistentPreferenceItem item) {
        // Public, so items obtained elsewhere can be registered; registering equal content again
        // overwrites the earlier item.
        Object content = item.getContent();
        itemsByContent.put(content, item);
        return content;
    }

    // Remove the item from the item table.
    private void unregisterItem(PersistentPreferenceItem itemToDelete) {
        // Removes by the item's current content, so if another item with equal content was
        // registered later, that newer mapping is removed instead.
        itemsByContent.remove(itemToDelete.getContent());
    }
}
