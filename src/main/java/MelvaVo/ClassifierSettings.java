package MelvaVo;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

/**
 * A store of protocol library items (protocols, steps or views) kept on the server. The library
 * panels save, rename, duplicate, share and delete items through it and listen to it for changes.
 * Each change runs asynchronously and reports to the AsyncReturn it is given.
 */
public interface ClassifierSettings {

    /**
     * False while the server cannot be reached; the library then allows no change that has to be
     * stored.
     */
    boolean isOnline();

    /**
     * The underlying repository of the stored items, used for bulk import.
     */
    PreferenceRepository getRepository();

    /**
     * The stored items by UUID.
     */
    LayoutStateChecker getLayoutChecker();

    /**
     * Stores a new item.
     */
    void saveItem(Identified item, AsyncReturn done);

    /**
     * Stores a changed version of an item that is already stored.
     */
    void updateItem(Identified item, AsyncReturn done);

    /**
     * Removes a stored item; like the other changes, it runs asynchronously and reports through
     * done.
     */
    void deleteItem(Identified item, AsyncReturn done);

    /**
     * Makes a private item public.
     */
    void publishItem(Identified item, AsyncReturn done);

    /**
     * True when the item cannot be changed in place and a copy has to be changed instead.
     */
    boolean needsDuplicate(Identified item);

    /**
     * Reloads the items from the server.
     */
    void refresh(AsyncReturn done);

    /**
     * Stores the rule's flag (the checkbox of its row in the rule table).
     */
    void setRuleFlag(StudyViewDefinition rule, boolean flag);

    /**
     * Whether the definition is enabled in this store.
     */
    boolean isEnabledFor(KeyedSet definition);

    /**
     * Whether the item is one of the stored items.
     */
    boolean contains(Identified item);

    /**
     * Registers a listener for changes to the stored items; the library panels hear changes
     * through it.
     */
    void addRepositoryListener(ProtocolItemRepositoryListener listener);

    /**
     * Removes a listener added with addRepositoryListener.
     */
    void removeRepositoryListener(ProtocolItemRepositoryListener listener);
}
