/*
 * Stores the preference items of one category in two places. Private items live under a relative
 * path in the local user preference tree and are read and written directly through a serializer
 * built once in the constructor. Public items live in a roaming template held by a server. Each
 * public write runs through modifyTemplate, which fetches the template, lets a modifier change it
 * through a fresh serializer and sends it back. When the server reports a concurrent modification
 * it starts over, for up to three rounds, and after a successful send it replaces the local copy
 * of the template. Updates of existing items are optimistic: the caller passes the old item, and
 * the write is refused when the stored content no longer equals it.
 */
package com.syrobex.preferences.persistence;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryException;
import com.syrobex.preferences.roaming.RoamingProfileBackingStore;
import com.syrobex.roamingprofiles.ProfileConflictException;
import com.syrobex.roamingprofiles.RoamingProfileServices2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.NotPredicate;

public class DefaultPreferenceItemRepository implements PreferenceItemRepository {

    /**
     * Timer key shared by every step of modifyTemplate, so each printed elapsed time is measured
     * from the startTimer call of the current round.
     */
    private static final String LOG_TIMER_NAME = "DefaultPreferenceItemRepository.modifyTemplate()";

    /**
     * Number of fetch, modify and send rounds modifyTemplate runs before it throws
     * MaxAttemptsReachedException; only a ProfileConflictException on send leads to another round.
     */
    private static final int MAX_TEMPLATE_TRANSFER_RETRY_ATTEMPTS = 3;
    /**
     * Attempts to write an accepted template into the local preferences; if all of them fail, the
     * failure is only logged.
     */
    private static final int MAX_TEMPLATE_REPLACE_RETRIES = 3;

    /**
     * Source of the local preference root, the template identifier per category, the roaming
     * backing store and the conversion from a fetched template to a preference node.
     */
    private final DefaultPreferenceItemRepositoryUserPreferenceProvider mUserPreferences;
    /**
     * Serializer over the local tree at mPathToItems; it backs private items and the cached public
     * reads, while server operations build their own serializers over each fetched template.
     */
    private final PreferenceItemSerializer mPreferenceItemSerializer;
    /**
     * Kept so that a new serializer can be built over every fetched template root with the same
     * data format as the local one.
     */
    private final PreferenceItemSerializer.PreferenceDataSerializer mPreferenceDataSerializer;
    private final PreferenceItemComparator mPreferenceItemComparator;
    /**
     * Relative path; it is joined under each root and prefixed with "/" only for the privacy
     * check.
     */
    private final String mPathToItems;
    private final Category mCategory;
    private final DefaultPreferenceItemRepositoryPreferenceItemIdGenerator mIdFactory;

    private static final boolean PUBLIC_PROTOCOLS = true;
    private static final boolean PRIVATE_PROTOCOLS = false;


    public DefaultPreferenceItemRepository(final DefaultPreferenceItemRepositoryUserPreferenceProvider userPreferences, final Category category, final PreferenceItemSerializer.PreferenceDataSerializer preferenceDataSerializer, final PreferenceItemComparator preferenceItemComparator, final String pathToProtocols) {
        this(userPreferences, category, preferenceDataSerializer, preferenceItemComparator, pathToProtocols, DefaultPreferenceItemRepositoryUtils.createDefaultIdGenerator());
    }

    public DefaultPreferenceItemRepository(final DefaultPreferenceItemRepositoryUserPreferenceProvider userPreferences, final Category category, final PreferenceItemSerializer.PreferenceDataSerializer preferenceDataSerializer, final PreferenceItemComparator preferenceItemComparator, String pathToProtocols, final DefaultPreferenceItemRepositoryPreferenceItemIdGenerator preferenceItemIdGenerator) {
        // The path must be relative, so "prefs/items" is accepted and "/prefs/items" throws; a
        // null path fails here with NullPointerException.
        if( pathToProtocols.startsWith("/") ) {
            throw new IllegalArgumentException("param pathToItems must be a relative path.");
        }
        mPreferenceDataSerializer = preferenceDataSerializer;
        mPathToItems = pathToProtocols;
        mUserPreferences = userPreferences;
        mPreferenceItemComparator = preferenceItemComparator;
        mCategory = category;
        // Built last because it reads mPreferenceDataSerializer, mUserPreferences and
        // mPathToItems, which must already be assigned.
        mPreferenceItemSerializer = PersistanceUtilities.createProtocolSerializerFromRootNode(mPreferenceDataSerializer, mUserPreferences.getPreferenceNodeInterfaceRoot(), mPathToItems);
        mIdFactory = preferenceItemIdGenerator;
    }

    @Override
    public void deletePrivateItem(final PersistentPreferenceItem persistentPreferenceItem) {
        // Works only on the local tree: no server call and no check that the item exists or is
        // private.
        this.mPreferenceItemSerializer.removePreferenceItemContent(persistentPreferenceItem.getId());
    }

    @Override
    public void deletePublicItem(final PersistentPreferenceItem persistentPreferenceItem) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException {
        try {
            // Deletion runs through the retry loop; communication and max-attempt failures pass
            // through unchanged, and any other repository exception becomes an
            // IllegalStateException.
            this.modifyTemplate(DefaultPreferenceItemRepositoryUtils.createDeleteItemModifer(persistentPreferenceItem));
        } catch (PreferenceItemRepositoryCommunicationException | MaxAttemptsReachedException e) {
            throw e;
        } catch (PreferenceItemRepositoryException e) {
            //Unknown exception
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    @Override
    public Collection getCachedPublicItems() {
        // Local read only; nothing is fetched from the server, so the result may lag behind the
        // template.
        return extractProtocolDefinitionsFromUserPreferences(PUBLIC_PROTOCOLS);
    }

    @Override
    public PersistentPreferenceItem getCachedPublicItem(final PersistentPreferenceItemId id) {
        // Reads the id from the local serializer exactly like getPrivateItem, without checking
        // whether the node is public or private.
        return getPrivateItem(id);
    }

    @Override
    public Collection getPrivateItems() {
        return extractProtocolDefinitionsFromUserPreferences(PRIVATE_PROTOCOLS);
    }

    @Override
    public PersistentPreferenceItem getPrivateItem(final PersistentPreferenceItemId id) {
        return convertToPersistentPreferenceItem(id, mPreferenceItemSerializer);
    }

    /**
     * Lists every id under the local path, keeps those accepted by the predicate, and converts
     * them to items, dropping any id whose content reads as null.
     */
    private Collection extractProtocolDefinitionsFromUserPreferences(final boolean listPublic) {
        Predicate isPrivate = new Predicate() {
            @Override
            public boolean evaluate(final Object object) {
                PersistentPreferenceItemId id = (PersistentPreferenceItemId) object;
                // The node is looked up from the preference root, which is why the relative path
                // gets a leading "/".
                return PersistanceUtilities.isNodePrivate("/" + mPathToItems, mUserPreferences, id);
            }
        };

        if (listPublic) {
            // Inverted for public listing, so it keeps exactly the ids that are not private.
            isPrivate = new NotPredicate(isPrivate);
        }

        return convertToPersistentPreferenceItems(CollectionUtilities.filter(mPreferenceItemSerializer.getAllPrefenceNodes(), isPrivate), mPreferenceItemSerializer);
    }

    /**
     * Reads from a freshly fetched template, not from the local cache. With an id it returns at
     * most one item, and with null it returns every item found in the template. A ServiceException
     * while fetching becomes a communication exception.
     */
    private List getPublicItems(final PersistentPreferenceItemId id) throws PreferenceItemRepositoryCommunicationException {
        final PreferenceNodeInterface templateRoot;
        try {
            templateRoot = getTemplateRoot();
        } catch (ServiceException e) {
            throw new PreferenceItemRepositoryCommunicationException("Exception while getting the template.", e);
        }

        DebugUtilities.printDebug("Reading preference items from -> " + mPathToItems);
        PreferenceItemSerializer publicProtocolSerializer = PersistanceUtilities.createProtocolSerializerFromRootNode(mPreferenceDataSerializer, templateRoot, mPathToItems);

        final Collection ids;
        if (id != null) {
            //Create List containing only the specified id
            ids = CollectionUtilities.finalList(new PersistentPreferenceItemId[] { id });
        } else {
            //Use all the ids
            ids = publicProtocolSerializer.getAllPrefenceNodes();
        }
        return convertToPersistentPreferenceItems(ids, publicProtocolSerializer);
    }

    @Override
    public Collection getPublicItems() throws PreferenceItemRepositoryCommunicationException {
        return this.getPublicItems(null);
    }

    @Override
    public PersistentPreferenceItem getPublicItem(final PersistentPreferenceItemId persistentPreferenceItemId) throws PreferenceItemRepositoryCommunicationException {
        List items = getPublicItems(persistentPreferenceItemId);
        // An empty list means the template holds no content for the id, so null is returned rather
        // than an exception.
        if (items.isEmpty()) {
            return null;
        }
        return (PersistentPreferenceItem) items.get(0);
    }

    @Override
    public void setPrivateItem(final PersistentPreferenceItem preferenceItem, final PersistentPreferenceItem oldPreferenceItem) throws PersistentPreferenceItemConflictException {
        //Check arguments
        checkArguments(preferenceItem, oldPreferenceItem);
        //Get existing item
        Object currentPreferenceItem = mPreferenceItemSerializer.getPreferenceItem(preferenceItem.getId());

        // An item deleted since the caller read it counts as a conflict.
        if (currentPreferenceItem == null) {
            //The item no longer exists
            throw new PersistentPreferenceItemConflictException();
        }

        // Optimistic check: if the caller read content A and the store now holds B, the comparator
        // reports a difference and nothing is written.
        if (!mPreferenceItemComparator.equalItems(oldPreferenceItem.getContent(), currentPreferenceItem)) {
            //The content has changed.
            throw new PersistentPreferenceItemConflictException();
        }
        //Update private protocol
        mPreferenceItemSerializer.setPreferenceItemContent(preferenceItem.getId(), preferenceItem.getContent());
    }

    @Override
    public void setPublicItem(final PersistentPreferenceItem persistentPreferenceItem, final PersistentPreferenceItem oldPersistentPreferenceItem) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException {
        //Check arguments
        checkArguments(persistentPreferenceItem, oldPersistentPreferenceItem);
        // Reads every local private item to refuse an id stored privately; only after this check
        // is the template touched.
        if (containsId(getPrivateItems(), persistentPreferenceItem)) {
            throw new IllegalArgumentException("This is a private preference item. Use promoteToPublic() to promote a preference item to public.");
        }

        //Update the template
        try {
            // A conflict is passed on unchanged and may carry the server's latest item.
            // rethrowException rethrows communication and max-attempt failures and turns anything
            // else into IllegalStateException.
            modifyTemplate(DefaultPreferenceItemRepositoryUtils.createUpdateModifier(mPreferenceItemComparator, persistentPreferenceItem, oldPersistentPreferenceItem));
        } catch (PersistentPreferenceItemConflictException e) {
            throw e;
        } catch (PreferenceItemRepositoryException e) {
            //Unknown error
            DefaultPreferenceItemRepositoryUtils.rethrowException(e);
        }
    }

    @Override
    public PersistentPreferenceItem newPrivateItem(final Object content) throws PersistentPreferenceItemConflictException {
        // The default generator gives random UUIDs. A generator that derives ids from content can
        // return an id already in use, and that case is refused instead of overwriting.
        PersistentPreferenceItemId id = DefaultPreferenceItemRepositoryUtils.generateId(this.mIdFactory, this.mPreferenceItemSerializer, content);
        if (this.mPreferenceItemSerializer.getPreferenceItem(id) != null) {
            throw new PersistentPreferenceItemConflictException("PersistencePreferenceItem already exists for this id: " + id);
        }
        PersistentPreferenceItem persistentPreferenceItem = new PersistentPreferenceItem(content, id);
        this.mPreferenceItemSerializer.setPreferenceItemContent(persistentPreferenceItem.getId(), persistentPreferenceItem.getContent());
        return persistentPreferenceItem;
    }

    /**
     * Promotes a private PreferenceItem to a public PreferenceItem.
     *
     * @param persistentPreferenceItem Private persistentPreferenceItem to promote to public.
     */
    @Override
    public PersistentPreferenceItem promoteToPublic(final PersistentPreferenceItem persistentPreferenceItem) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, PersistentPreferenceItemConflictException {
        // The public item gets a new id, not the private one's. The private copy is removed only
        // after newPublicItem returns, so any exception from it leaves the private item in place.
        PersistentPreferenceItem newPersistentPreferenceItem = this.newPublicItem(persistentPreferenceItem.getContent());
        this.mPreferenceItemSerializer.removePreferenceItemContent(persistentPreferenceItem.getId());
        return newPersistentPreferenceItem;
    }

    /**
     * @return the new PersistentPreferenceItem created
     * @throws PreferenceItemRepositoryCommunicationException if there is a communication error with the server.
     * @throws MaxAttemptsReachedException                    if the template could not be sent back to the server after several attempts.
     * @throws IllegalStateException                          if there is no template for the category or no RoamingProfileBackingStore.
     * @throws PersistentPreferenceItemConflictException                 if an item already exists for the generated id.
     */
    @Override
    public PersistentPreferenceItem newPublicItem(final Object content) throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, IllegalStateException, PersistentPreferenceItemConflictException {
        //Holder filled in by the modifier with the created item
        final PersistentPreferenceItem[] preferenceItem = new PersistentPreferenceItem[1];

        //Update the template
        try {
            modifyTemplate(DefaultPreferenceItemRepositoryUtils.createNewItemModifier(this.mIdFactory, content, preferenceItem));
        } catch (PersistentPreferenceItemConflictException e) {
            throw e;
        } catch (PreferenceItemRepositoryException e) {
            DefaultPreferenceItemRepositoryUtils.rethrowException(e);
        }
        // Reached only when modifyTemplate returned normally, so the modifier has run at least
        // once and the slot is filled.
        return preferenceItem[0];
    }

    @Override
    public boolean isPublicRepoAvailable() {
        // Non-throwing form of assertPublicRepoAvailable; both the template identifier and the
        // backing store must be present.
        return mUserPreferences.getRoamingTemplateIdentifier(mCategory) != null && mUserPreferences.getRoamingProfileBackingStore() != null;
    }


    private RoamingTemplateIdentifier getRoamingTemplateId() {
        // Fails with IllegalStateException before any server access when the category has no
        // template or there is no backing store.
        assertPublicRepoAvailable();
        return mUserPreferences.getRoamingTemplateIdentifier(mCategory);
    }

    private void assertPublicRepoAvailable() {
        // Checked first, so a missing template is reported even when the backing store is missing
        // too.
        if (mUserPreferences.getRoamingTemplateIdentifier(mCategory) == null) {
            throw new IllegalStateException("There's no template for this category " + mCategory.getName() + "!");
        } else if (mUserPreferences.getRoamingProfileBackingStore() == null) {
            throw new IllegalStateException("We can't access public profiles directly as there is no RoamingProfileBackingStore.");
        }
    }

    public DefaultPreferenceItemRepositoryUserPreferenceProvider getUserPreferencesProvider() {
        return mUserPreferences;
    }

    public PreferenceItemSerializer getPreferenceItemSerializer() {
        return mPreferenceItemSerializer;
    }

    /**
     * A single fetch with no retry and no send; the caller only reads the returned root.
     */
    private PreferenceNodeInterface getTemplateRoot() throws UnsupportedProtocolException, ServiceException {
        RoamingTemplateIdentifier roamingTemplateId = getRoamingTemplateId();
        RoamingProfileBackingStore roamingProfileManager = mUserPreferences.getRoamingProfileBackingStore();
        RoamingProfileServices2 roamingProfileServices = roamingProfileManager.createRoamingProfileService();
        RoamingTemplate template = roamingProfileServices.getTemplate(roamingTemplateId);
        return mUserPreferences.getTemplateRoot(template);
    }

    /**
     * Keeps the input order and skips ids without content; an empty collection gives an empty
     * list.
     */
    private static List convertToPersistentPreferenceItems(Collection persistentPreferenceItemIds, PreferenceItemSerializer preferenceItemSerializer) {
        List persistentContents = new ArrayList();
        for (Iterator iter = persistentPreferenceItemIds.iterator(); iter.hasNext(); ) {
            PersistentPreferenceItemId id = (PersistentPreferenceItemId) iter.next();
            PersistentPreferenceItem persistentPreferenceItem = convertToPersistentPreferenceItem(id, preferenceItemSerializer);
            if (persistentPreferenceItem != null) {
                persistentContents.add(persistentPreferenceItem);
            }
        }

        return persistentContents;
    }

    private static PersistentPreferenceItem convertToPersistentPreferenceItem(PersistentPreferenceItemId id, PreferenceItemSerializer preferenceItemSerializer) {
        Object protocol = preferenceItemSerializer.getPreferenceItem(id);
        if (protocol == null) {
            return null;
        }

        return new PersistentPreferenceItem(protocol, id);
    }

    /**
     * Both items are required and must share an id; the old item is checked first.
     */
    private static void checkArguments(final PersistentPreferenceItem persistentPreferenceItem, final PersistentPreferenceItem oldPersistentPreferenceItem) throws IllegalArgumentException {
        if (oldPersistentPreferenceItem == null) {
            throw new IllegalArgumentException("param oldPreferenceItem cannot be null.");
        }

        if (persistentPreferenceItem == null) {
            throw new IllegalArgumentException("param preferenceItem cannot be null.");
        }

        if (!persistentPreferenceItem.sameId(oldPersistentPreferenceItem)) {
            throw new IllegalArgumentException("preferenceItem and oldPreferenceItem must have the same id.");
        }
    }

    /**
     * Linear scan comparing ids with equals; content is ignored.
     */
    private static boolean containsId(Collection persistentPreferenceItemCollection, PersistentPreferenceItem persistentPreferenceItem) {
        for (Iterator iterator = persistentPreferenceItemCollection.iterator(); iterator.hasNext(); ) {
            PersistentPreferenceItem candidate = (PersistentPreferenceItem) iterator.next();
            if (candidate.getId().equals(persistentPreferenceItem.getId())) {
                return true;
            }
        }
        return false;
    }

    private void modifyTemplate(DefaultPreferenceItemRepositoryTemplateModifier templateModifier) throws PreferenceItemRepositoryException {
        try {
            // Throws IllegalStateException when the public repository is unavailable; it is not
            // caught below and reaches the caller as is.
            RoamingTemplateIdentifier templateId = getRoamingTemplateId();
            RoamingProfileServices2 roamingProfileServices = mUserPreferences.getRoamingProfileBackingStore()
                .createRoamingProfileService();
            boolean modifiedTemplate = false;
            int nbOfTry = 0;
            //Retry when the server reports a concurrent modification (ProfileConflictException).
            while (!modifiedTemplate && nbOfTry < MAX_TEMPLATE_TRANSFER_RETRY_ATTEMPTS) {
                nbOfTry++;
                DebugManager.getDefault().startTimer(LOG_TIMER_NAME, "Getting template from server.");
                // Fetched again every round so the modifier sees the server's latest state rather
                // than the template whose send was just refused.
                RoamingTemplate packedTemplate = roamingProfileServices.getTemplate(templateId);
                DebugManager.getDefault().printElapsedTime(LOG_TIMER_NAME, "Transfered the template server -> client.");
                PreferenceNodeInterface prefNode = mUserPreferences.getTemplateRoot(packedTemplate);

                // The modifier writes through a serializer over the fetched template's root, and
                // the same packedTemplate object is sent next.
                PreferenceItemSerializer protocolSerializer = PersistanceUtilities.createProtocolSerializerFromRootNode(mPreferenceDataSerializer, prefNode, mPathToItems);
                // A modifier exception, such as a conflict, leaves the loop at once with nothing
                // sent, and it is not retried.
                templateModifier.modify(protocolSerializer);

                DebugManager.getDefault().printElapsedTime(LOG_TIMER_NAME, "Modified template.");
                try {
                    roamingProfileServices.setTemplate(packedTemplate);
                    DebugManager.getDefault().printElapsedTime(LOG_TIMER_NAME, "Template transfered successfully client -> server");
                    modifiedTemplate = true;
                } catch (ProfileConflictException e) {
                    DebugManager.getDefault().printTrace("Could not send template back to server due to a concurrent modification (aka ProfileConflictException). ");
                    modifiedTemplate = false;
                }

                if (modifiedTemplate) {
                    // The local copy is replaced only after the server accepted the template.
                    // Failure there is logged, not thrown, so the operation still counts as done.
                    replaceTemplate(packedTemplate);
                    DebugManager.getDefault().printElapsedTime(LOG_TIMER_NAME, "Replaced the template int the local prefs.");
                }
            }

            if (!modifiedTemplate) {
                throw new MaxAttemptsReachedException("Tried to get templates " + MAX_TEMPLATE_TRANSFER_RETRY_ATTEMPTS + " times and failed.");
            }

        } catch (ServiceException e) {
            throw new PreferenceItemRepositoryCommunicationException("Error communicating with server.", e);
        }
    }

    /**
     * Returns on the first successful replace; after three BackingStoreExceptions it logs the last
     * one and returns without throwing.
     */
    private void replaceTemplate(final RoamingTemplate packedTemplate) {
        BackingStoreException lastException = null;
        for (int i = 0; i < MAX_TEMPLATE_REPLACE_RETRIES; i++) {
            try {
                mUserPreferences.replaceTemplate(packedTemplate);
                return;
            } catch (BackingStoreException ex) {
                lastException = ex;
                DebugManager.getDefault().printWarning("Could not replace the template in the preferences due to a:" + ex + " someone might be concurrently modifying the template preferences node.");
            }
        }
        DebugManager.getDefault().printException("Could not replace the template in the local user preferences.", lastException);
    }

    /**
     * Lets the batch repository run its modifiers through this object's retry and local-replace
     * logic.
     */
    private DefaultPreferenceItemRepositoryUtilsTemplateModifierExecutor createTemplateModifierExecutor() {
        return new DefaultPreferenceItemRepositoryUtilsTemplateModifierExecutor() {
            @Override
            public void modifyTemplate(DefaultPreferenceItemRepositoryTemplateModifier template) throws PreferenceItemRepositoryException {
                DefaultPreferenceItemRepository.this.modifyTemplate(template);
            }
        };
    }

    @Override
    public BatchablePublicItemRepository createBatchablePublicItemRepository() throws UnsupportedOperationException {
        // The batch repository shares this repository's comparator and id generator, so its
        // conflict checks and new ids behave the same.
        return new DefaultBatchablePublicRepository(createTemplateModifierExecutor(), this.mPreferenceItemComparator, this.mIdFactory);
    }
}
