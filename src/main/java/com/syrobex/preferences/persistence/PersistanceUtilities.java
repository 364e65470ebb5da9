package com.syrobex.preferences.persistence;

import com.syrobex.lib.preferences.KeyPath;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.UUID;

/**
 * Utilities relating to persistance 
 *
 */
public class PersistanceUtilities {

	
	/**
	 * Key that contains the version of the model for this node.
	 */
	@Deprecated
	public static final String MAJOR_VERSION_KEY = "Major Version";
	/**
	 * The key in a preference node for a version of the protocol.
	 */
	public static final String PROTOCOL_VERSION_KEY = "Protocol Version";
	/**
	 * The common key name prefix for all keys in a preferences node containing data.  Each data segment
	 * is stored under this prefix with its segment number appended. 
	 */
	public static final String DATA_KEY_PREFIX = "definitions bytes";
	/**
	 * The key for the number of data segments.
	 */
	public static final String NUMBER_OF_DATA_SEGMENTS = "Number of Data Segments";


	/**
	 * Convert a String ID into a {@link PersistentPreferenceItem} compatible one. 
	 * @param stringId The stored string value 
	 * @return The ID reconstructed from the string value
	 */
	public static PersistentPreferenceItemId convertStringToId(String stringId) {
		// Wraps the string as it stands, so the string must be in the same form that getId() + ""
		// produced when the ID was written.
		return new PersistentPreferenceItemId(stringId);
	}

	/**
	 * Generates a random ID.
	 * ONLY use this for tests, where guaranteeing that the ID is unique is
	 * not all that important.
	 * 
	 * @return A {@link PersistentPreferenceItemId} built from a random UUID
	 */
	public static PersistentPreferenceItemId generateTestProtocolDefinitionId() {
		// A random UUID string gives a different ID on each call with no check against existing
		// IDs.
		return new PersistentPreferenceItemId(UUID.randomUUID().toString());
	}

	/**
	 * Encodes an ID as the name of the preference node holding its item.
	 * @param persistentPreferenceItemId The ID to get the node name for 
	 * @return The node name
	 */
	public static String encodeAsNodeName(PersistentPreferenceItemId persistentPreferenceItemId) {
		// The node name is the ID's string form, so convertStringToId applied to a child node name
		// gives back an ID that compares equal to the original.
		return persistentPreferenceItemId.getId() + "";
	}


	/**
	 * Returns true if the provider holds the {@link #MAJOR_VERSION_KEY} or the {@link #PROTOCOL_VERSION_KEY}
	 * of the item's node locally.  The item's node is found by appending the encoded ID to {@code pathToRoot}.
	 * @param pathToRoot Path to the root of the preference item
	 * @param provider The preference provider that has the path to the protocol
	 * @param persistentPreferenceItemId The persistent ID
	 * @return True if either version key of the item is stored locally
	 */
	public static boolean isNodePrivate(String pathToRoot,
			DefaultPreferenceItemRepositoryUserPreferenceProvider provider,
			PersistentPreferenceItemId persistentPreferenceItemId) {
		// Both keys are checked so that items written only with the deprecated major version key
		// still count as held locally. The node path is pathToRoot, a slash, then the encoded ID.
		return provider.isKeyValueLocal(new KeyPath(pathToRoot + "/" + encodeAsNodeName(persistentPreferenceItemId), MAJOR_VERSION_KEY)) || provider.isKeyValueLocal(new KeyPath(pathToRoot
				+ "/" + encodeAsNodeName(persistentPreferenceItemId), PROTOCOL_VERSION_KEY));
	}


	/**
	 * Build a {@link PreferenceItemSerializer} from a {@link PreferenceItemSerializer.PreferenceDataSerializer} and a {@link PreferenceNodeInterface}.
	 * @param dataSerializer Used to do the actual serialization
	 * @param preferenceNodeRoot The preference node to base your {@link PreferenceItemSerializer} on.
	 * @param protocolSerializerName The name of the child node of {@code preferenceNodeRoot} to read from.
	 * @return A serializer working on the named child node
	 */
	public static PreferenceItemSerializer createProtocolSerializerFromRootNode(
			PreferenceItemSerializer.PreferenceDataSerializer dataSerializer,
			PreferenceNodeInterface preferenceNodeRoot,
			String protocolSerializerName) {
		// The child node named protocolSerializerName becomes the node whose own children hold the
		// items.
		return new PreferenceItemSerializer(dataSerializer, preferenceNodeRoot.preferenceNodeInterface(protocolSerializerName));
	}
	
}
