/*
 * Stores the ids of flagged items as a set in one preference node and resolves them back to items
 * through a PreferenceItemSerializer. Reading maps each stored id to a PersistentPreferenceItem. A
 * flag change rewrites the whole id set inside an atomic commit on the same node.
 */
package com.syrobex.preferences.persistence;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.Transformer;

/**
 * A preference item repository which tracks flags. The item serializer handles all preference item serialization.
 * 
 */
public class DefaultListItemRepository implements ListItemRepository {

	private final ListItemSerializer mListItemSerializer;
	private final AtomicCommitter mAtomicCommitter;
	private final PreferenceItemSerializer mItemSerializer;

	/**
	 * The node serves both as the atomic committer and as the storage behind the
	 * ListItemSerializer, so flag reads and writes act on one node.
	 */
	public DefaultListItemRepository( final PreferenceNodeInterface atomicCommitter, final PreferenceItemSerializer itemSerializer, final String flagPaveLeaf ) {
		mAtomicCommitter = atomicCommitter;
		mListItemSerializer = new ListItemSerializer( atomicCommitter, flagPaveLeaf );
		mItemSerializer = itemSerializer;
	}

	@Override
	public Collection getFlaggedItems() {
		final Collection idList = mListItemSerializer.getFlaggedItems();

		// Ids whose item the serializer no longer finds map to null and are left out, so stale
		// flags never show up as items.
		return CollectionUtilities.collectIgnoreNull( idList, new Transformer() {
			@Override
			public Object transform( final Object input ) {
				final PersistentPreferenceItemId persistentPreferenceItemId = (PersistentPreferenceItemId)input;
				final Object preferenceItem = mItemSerializer.getPreferenceItem( persistentPreferenceItemId );
				if( preferenceItem == null ) { return null; }
				return new PersistentPreferenceItem( preferenceItem, persistentPreferenceItemId );
			}
		} );
	}

	@Override
	public void setFlag( final PersistentPreferenceItem persistentItem, final boolean flag ) {
		mAtomicCommitter.runAtomicCommit( new Runnable() {
			@Override
			public void run() {
				// The read, the edit and the write of the full set all happen inside one
				// runAtomicCommit call, so they are committed as a single change.
				final Collection flaggedItems = mListItemSerializer.getFlaggedItems();

				// Copying into a HashSet makes setting an existing flag, or clearing an absent
				// one, a no-op, and it drops duplicate ids. The stored order is not kept.
				final Set flagSet = new HashSet( flaggedItems );

				if( flag ) {
					flagSet.add( persistentItem.getId() );
				} else {
					flagSet.remove( persistentItem.getId() );
				}

				mListItemSerializer.setFlaggedItems( flagSet );
			}
		} );
	}

}
