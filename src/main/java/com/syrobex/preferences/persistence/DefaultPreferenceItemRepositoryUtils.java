/*
 * Builds the template modifiers that DefaultPreferenceItemRepository runs inside its retry loop,
 * plus the default id generator and a helper that narrows repository exceptions. Each modifier
 * captures its arguments and acts on whatever serializer it is handed, so it can run again on a
 * freshly fetched template every round. The modifiers check and write content through that
 * serializer only.
 */
package com.syrobex.preferences.persistence;

import com.syrobex.preferences.persistence.exception.MaxAttemptsReachedException;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryCommunicationException;
import com.syrobex.preferences.persistence.exception.PreferenceItemRepositoryException;

import java.util.UUID;

public class DefaultPreferenceItemRepositoryUtils
{
    /**
     * The caller must pass an array with at least one slot; the created item is stored in slot 0.
     */
    public static DefaultPreferenceItemRepositoryTemplateModifier createNewItemModifier(
            final DefaultPreferenceItemRepositoryPreferenceItemIdGenerator idFactory, final Object publicItem,
            final PersistentPreferenceItem[] persistedItem)
    {
        return new DefaultPreferenceItemRepositoryTemplateModifier()
        {
            @Override
            public void modify(PreferenceItemSerializer serializer) throws PersistentPreferenceItemConflictException
            {
                // A new id is generated on every call, so each retry round works with a different
                // id.
                PersistentPreferenceItemId id = DefaultPreferenceItemRepositoryUtils.generateId(idFactory, serializer, publicItem);
                // An existing id is refused rather than overwritten, and nothing is written in
                // that round.
                if (serializer.getPreferenceItem(id) != null)
                {
                    throw new PersistentPreferenceItemConflictException(
                            "PersistencePreferenceItem already exists for this id: " + id);
                }
                serializer.setPreferenceItemContent(id, publicItem);
                // The slot is set only after the content was written, so a conflict leaves the
                // slot as it was.
                persistedItem[0] = new PersistentPreferenceItem(publicItem, id);
            }
        };
    }

    public static DefaultPreferenceItemRepositoryTemplateModifier createDeleteItemModifer(
            final PersistentPreferenceItem persistentPreferenceItem)
    {
        return new DefaultPreferenceItemRepositoryTemplateModifier()
        {
            @Override
            public void modify(final PreferenceItemSerializer protocolSerializer)
            {
                // Removes by id without first checking that the item exists in the template.
                protocolSerializer.removePreferenceItemContent(persistentPreferenceItem.getId());
            }
        };
    }

    public static DefaultPreferenceItemRepositoryPreferenceItemIdGenerator createDefaultIdGenerator()
    {
        return new DefaultPreferenceItemRepositoryPreferenceItemIdGenerator()
        {
            @Override
            public String generateNewId(Object protocol)
            {
                // The content is ignored; each call returns a new random UUID string.
                return UUID.randomUUID().toString();
            }
        };
    }

    public static DefaultPreferenceItemRepositoryTemplateModifier createUpdateModifier(
            final PreferenceItemComparator preferenceItemComparator,
            final PersistentPreferenceItem persistentPreferenceItem,
            final PersistentPreferenceItem oldPersistentPreferenceItem)
    {
        return new DefaultPreferenceItemRepositoryTemplateModifier()
        {
            @Override
            public void modify(PreferenceItemSerializer serializer)
                    throws PersistentPreferenceItemConflictException
            {
                // Ensure the protocol has not changed in the meantime.
                Object serverItem = serializer.getPreferenceItem(persistentPreferenceItem.getId());
                // An item deleted on the server since the caller read it is a conflict carrying no
                // item.
                if (serverItem == null)
                {
                    throw new PersistentPreferenceItemConflictException();
                }

                // Example: the caller read content A but the template now holds B. The conflict
                // then carries B under the same id, so the caller can see the current version.
                if (!preferenceItemComparator.equalItems(oldPersistentPreferenceItem.getContent(), serverItem))
                {
                    PersistentPreferenceItem latestPersistentPreferenceItem = new PersistentPreferenceItem(serverItem,
                            persistentPreferenceItem.getId());
                    throw new PersistentPreferenceItemConflictException(latestPersistentPreferenceItem);
                }
                // Written only after both checks passed, within the same round, so the content
                // sent is the one checked.
                serializer.setPreferenceItemContent(persistentPreferenceItem.getId(), persistentPreferenceItem.getContent());
            }
        };
    }

    /**
     * @param finalIdFactory  An object that can generate a PersistentPreferenceItemId
     * @param protocolSerializer A PreferenceItemSerializer
     * @param content        The public item to serialize
     * @return a new PersistentPreferenceItemId built from the id generated for the content.
     */
    public static PersistentPreferenceItemId generateId(DefaultPreferenceItemRepositoryPreferenceItemIdGenerator finalIdFactory,
                                                        PreferenceItemSerializer protocolSerializer, Object content)
    {
        // Wraps the generator's string for the content in a new id object.
        return new PersistentPreferenceItemId(finalIdFactory.generateNewId(content));
    }


    public static void rethrowException(PreferenceItemRepositoryException e)
            throws PreferenceItemRepositoryCommunicationException, MaxAttemptsReachedException, IllegalStateException
    {
        // Every branch throws, so the method never returns normally. Any type other than the two
        // declared ones becomes an IllegalStateException.
        if (e instanceof PreferenceItemRepositoryCommunicationException)
        {
            throw (PreferenceItemRepositoryCommunicationException) e;
        } else if (e instanceof MaxAttemptsReachedException)
        {
            throw (MaxAttemptsReachedException) e;
        } else
        {
            throw new IllegalStateException("UnexpectedException", e);
        }
    }
}
