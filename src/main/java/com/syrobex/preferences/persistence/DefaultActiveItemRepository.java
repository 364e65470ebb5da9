/*
 * Combines the item storage inherited from DefaultPreferenceItemRepository with a
 * DefaultListItemRepository that keeps flags in a separate child node of the preference root. Flag
 * reads and writes are forwarded unchanged to that list repository. It resolves flagged ids
 * through the same item serializer as the parent.
 */
package com.syrobex.preferences.persistence;

import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.Collection;

/**
 * Repository for handling list flags as well as public items.
 * 
 */
public class DefaultActiveItemRepository extends DefaultPreferenceItemRepository implements ActiveItemRepository {

	private final DefaultListItemRepository mDefaultListItemRepository;

	public DefaultActiveItemRepository( final DefaultPreferenceItemRepositoryUserPreferenceProvider preferenceNodeManager, final Category entityCategory,
			final PreferenceItemSerializer.PreferenceDataSerializer itemSerializer, final PreferenceItemComparator preferenceItemSemanticEquality, final String preferencePaveLeaf,
			final String flagPaveNode, final String flagPaveLeaf ) {

		super( preferenceNodeManager, entityCategory, itemSerializer, preferenceItemSemanticEquality, preferencePaveLeaf );

		// The flag repository is built after super so that it can reuse the parent's serializer.
		// Flags are stored under the flagPaveNode child of the root, in the leaf named by
		// flagPaveLeaf.
		final PreferenceNodeInterface rootNodeInterface = preferenceNodeManager.getPreferenceNodeInterfaceRoot();
		final PreferenceNodeInterface nodeInterface = rootNodeInterface.preferenceNodeInterface( flagPaveNode );
		mDefaultListItemRepository = new DefaultListItemRepository( nodeInterface, getPreferenceItemSerializer(), flagPaveLeaf );
	}

	@Override
	public Collection getFlaggedItems() {
		return mDefaultListItemRepository.getFlaggedItems();
	}

	@Override
	public void setFlag( final PersistentPreferenceItem persistentItem, final boolean flag ) {
		mDefaultListItemRepository.setFlag( persistentItem, flag );
	}
}
