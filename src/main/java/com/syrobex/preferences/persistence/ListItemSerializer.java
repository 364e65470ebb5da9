package com.syrobex.preferences.persistence;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeUtilities;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * Persists a list of flagged item IDs as a string list under a single key of a preference node.
 *
 */
public class ListItemSerializer {

	/**
	 * The {@link PreferenceNodeInterface} this persists to 
	 *
	 */
	private final PreferenceNodeInterface mListItemsNode;
	
	/**
	 * The key that points to the list of ID strings on {@link #mListItemsNode}
	 */
	private final String mKeyName;

	/**
	 * @param listItemsNode See {@link #mListItemsNode}
	 * @param keyName See {@link #mKeyName}
	 */
	public ListItemSerializer(PreferenceNodeInterface listItemsNode, String keyName) {
		mListItemsNode = listItemsNode;
		mKeyName = keyName;
	}

	/**
	 * Sets the collection of flagged items
	 * @param flaggedItems The new flagged items.
	 */
	public void setFlaggedItems(Collection flaggedItems) {
		// The stored list is replaced by the IDs converted with ID_TO_STRING; the current stored
		// list is also passed in, so setStringList can compare it with the new one.
		PreferenceNodeUtilities.setStringList(mListItemsNode, mKeyName, CollectionUtilities.collect(flaggedItems, ID_TO_STRING), getFlaggedItemStringIds());
	}
	
	/**
	 * @return The flagged items which belong to this collection.
	 */
	public Collection getFlaggedItems() {
		// Reads the stored strings on every call, so the result follows the node and is never
		// cached here.
		return CollectionUtilities.collect(getFlaggedItemStringIds(), STRING_TO_ID);
	}
	
	private List getFlaggedItemStringIds() {
		return PreferenceNodeUtilities.getStringList(mListItemsNode, mKeyName);
	}

	/**
	 * A function that converts an ID into the string form stored by {@link #setFlaggedItems(Collection)}
	 */
	private static Transformer ID_TO_STRING = new Transformer(){
        @Override
        public Object transform(Object object) {
            // Concatenating with "" turns whatever getId() returns into its string form, the same
            // form encodeAsNodeName uses for node names.
            return ((PersistentPreferenceItemId) object).getId() + "";
        }
    };

	/**
	 * A function that converts a stored string back into an ID for {@link #getFlaggedItems()}
	 */
    private static Transformer STRING_TO_ID = new Transformer(){
        @Override
        public Object transform(Object object) {
            // Must stay the inverse of ID_TO_STRING, or IDs read back will not match the IDs that
            // were saved.
            return PersistanceUtilities.convertStringToId((String) object);
        }
    };
    
}
