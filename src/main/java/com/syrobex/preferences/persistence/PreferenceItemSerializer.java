package com.syrobex.preferences.persistence;

import static com.syrobex.preferences.persistence.PersistanceUtilities.DATA_KEY_PREFIX;
import static com.syrobex.preferences.persistence.PersistanceUtilities.MAJOR_VERSION_KEY;
import static com.syrobex.preferences.persistence.PersistanceUtilities.NUMBER_OF_DATA_SEGMENTS;
import static com.syrobex.preferences.persistence.PersistanceUtilities.PROTOCOL_VERSION_KEY;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A class that knows how to persist a 1-x collection of {@link PersistentPreferenceItem}s on a single {@link PreferenceNodeInterface}.
 * This class is responsible for converting the byte array into something the {@link PreferenceNodeInterface} implementation can deal with.
 * The serialized data is cut into segments of {@link #SEGMENT_SIZE} bytes.
 *
 *
 */
public class PreferenceItemSerializer {

	/**
	 * The size of a data segment split out of the item's serialized data. 
	 */
	public static final int SEGMENT_SIZE = 6*1024;
	/**
	 * Just enough segments to fill up 6MB.  If we find ourself with
	 * more than this many segments, there is something incorrect in the saved data.
	 */
	public static final int MAX_NUMBER_OF_SEGMENTS = 1000;

	/**
	 * A preference node whose child nodes are named after the items' persistent IDs.  Each child node holds
	 * the version keys and the data segments of one item.
	 */
	private final PreferenceNodeInterface mPreferenceItemPreferenceNode;

	/**
	 * Knows how to serialize and deserialize data.
	 */
	private final PreferenceDataSerializer mPreferenceDataSerializer;

	public PreferenceItemSerializer(PreferenceDataSerializer dataSerializer, PreferenceNodeInterface preferenceItemPreferenceNode) {
		mPreferenceDataSerializer = dataSerializer;
		mPreferenceItemPreferenceNode = preferenceItemPreferenceNode;
	}

	/**
	 * @return The IDs of all items stored as {@link PreferenceNodeInterface#childrenNames()} of {@link #mPreferenceItemPreferenceNode}
	 * that are not deleted.  Each item can be retrieved with {@link #getPreferenceItem(PersistentPreferenceItemId)}
	 */
	public Collection<PersistentPreferenceItemId> getAllPrefenceNodes() {
		// Child nodes that are cleared still show up in childrenNames(), so they are filtered out
		// with isDeleted.
		List<PersistentPreferenceItemId> ids = new ArrayList<PersistentPreferenceItemId>();
		for (String protocolIdString : mPreferenceItemPreferenceNode.childrenNames()) {
			if (!isDeleted(mPreferenceItemPreferenceNode.preferenceNodeInterface(protocolIdString))) {
				ids.add(PersistanceUtilities.convertStringToId(protocolIdString));
			}
		}
		return ids;
	}

	/**
	 * Given an ID that was established using a previous {@link #getAllPrefenceNodes()}, retrieve the item 
	 * @param persistentId The ID to get the item for.
	 * @return The item corresponding to {@code persistentId}, or null if it is deleted or cannot be read
	 */
	public Object getPreferenceItem(PersistentPreferenceItemId persistentId) {
		PreferenceNodeInterface protocolNode = getPreferenceItemPreferenceNode(mPreferenceItemPreferenceNode, persistentId);
		
		if (isDeleted(protocolNode)) {	
			return null;
		}		
		
		// When no protocol version is stored, the item is treated as written in the serializer's
		// backward-compatible protocol.
		String protocolVersion = protocolNode.get(PROTOCOL_VERSION_KEY, (String)null);
		if (protocolVersion == null) {
			protocolVersion = mPreferenceDataSerializer.getBackwardCompatibleProtocol();
		}
		if (protocolVersion == null) {
			DebugManager.getDefault().printWarning("Preference Item contains no version.");
			return null;
		}
		
		// A null result means the segment count is out of range or a segment is missing; the
		// reason is logged inside extractBytes.
		final byte[] serializedBytes = extractBytes(protocolNode);
		if (serializedBytes == null) {
			return null;
		}
		
		if (serializedBytes.length == 0) {
			DebugManager.getDefault().printWarning("Preference Item contains no bytes: " + persistentId);
			return null;
		}
		
		final String finalProtocolVersion = protocolVersion;
		return mPreferenceDataSerializer.deserialize(
				persistentId,
				new SerializedItem(){
					
					// Both the stored copy and every returned copy are clones, so the deserializer
					// cannot change the bytes it is given.
					private final byte[] mSerializedData = serializedBytes.clone();
					private final String mProtocolVersion = finalProtocolVersion;
					
					public byte[] getSerializedProtocolData(){
						return mSerializedData.clone();
					}

					public String getProtocolVersion() {
						return mProtocolVersion;
					}
				});
	}

	/**
	 * Replace the stored content of an item with the serialized form of the given object.
	 * @param preferenceItemId The persistent ID of a {@link PersistentPreferenceItem}
	 * @param protocolDefinitionWrapper The protocol to put as content here
	 */
	public void setPreferenceItemContent(final PersistentPreferenceItemId preferenceItemId,
			final Object protocolDefinitionWrapper) {
		mPreferenceItemPreferenceNode. runAtomicCommit(new Runnable() {
			
			@Override
			public void run() {
				PreferenceNodeInterface protocolDefinitionNode = getPreferenceItemPreferenceNode(mPreferenceItemPreferenceNode, preferenceItemId);

				// The node is cleared first so that segments left over from a larger earlier
				// version do not stay behind; clearing, writing the versions and writing the
				// segments all happen in one atomic commit.
				protocolDefinitionNode.clear();
				
				SerializedItem serializedData = mPreferenceDataSerializer.serialize(protocolDefinitionWrapper);	
				// Writing the major version key as well lets readers that check only that key
				// still find items in the backward-compatible protocol.
				writeBackwardCompatibleMajorVersion(protocolDefinitionNode, serializedData);
				protocolDefinitionNode.put(PROTOCOL_VERSION_KEY, serializedData.getProtocolVersion(), (String)null);
				writeSegments(protocolDefinitionNode,
						serializedData.getSerializedProtocolData());
			}
		});
	}

	/**
	 * Delete the stored data from the {@link PreferenceNodeInterface} for a particular {@link PersistentPreferenceItemId}
	 * @param persistentItemId The id of the {@link PersistentPreferenceItem} whose content should be deleted.
	 */
	public void removePreferenceItemContent(final PersistentPreferenceItemId persistentItemId){
		mPreferenceItemPreferenceNode. runAtomicCommit(new Runnable() {
			
			@Override
			public void run() {
				PreferenceNodeInterface pni = getPreferenceItemPreferenceNode(mPreferenceItemPreferenceNode, persistentItemId);
				// After clearing, the node has no version keys, so isDeleted reports it as
				// deleted; the child node itself stays.
				pni.clear();
			}
		});
	}

	/////////////////////////////////
	// Static helper methods
	/////////////////////////////////
	
	/**
	 * Retrieve previously stored data from a {@link PreferenceNodeInterface}.
	 * @param storedNode The node whose chunks to retrieve
	 * @return The concatenated byte array of all data segments or null if expected chunks cannot be found.
	 */
	public static byte[] extractBytes(PreferenceNodeInterface storedNode) {
		// A missing count reads as 0, which gives an empty array that getPreferenceItem rejects as
		// an item with no bytes.
		int numberOfSegments = storedNode.getInt(NUMBER_OF_DATA_SEGMENTS, 0);
		// Reject segment counts outside the valid range.
		if (numberOfSegments > MAX_NUMBER_OF_SEGMENTS) {
			DebugManager.getDefault().printDebug("number of segments (" + numberOfSegments  + ") in the preferences for this preference item > " + MAX_NUMBER_OF_SEGMENTS);
			return null;
		} else if (numberOfSegments < 0) {
			DebugManager.getDefault().printDebug("number of segments (" + numberOfSegments + ") in the preferences for this item is < 0.");
			return null;
		}
		
		ByteArrayOutputStream result = new ByteArrayOutputStream();

		for (int i = 0; i < numberOfSegments; i++) {
			// Segments are numbered from 0 up to the count minus one. A single missing segment
			// fails the whole read, because partial data would deserialize into something wrong.
			byte[] segment = storedNode.getByteArray(buildDataKeyName(i), null);
			if (segment == null) {
				DebugManager.getDefault().printDebug("Could not read preference item content. Segment missing: " + i + " of " + numberOfSegments);
				return null;
			}
			try {
				result.write(segment);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		return result.toByteArray();
	}

	/**
	 * Write the serialized protocol data into a {@link PreferenceNodeInterface}, breaking into chunks for easy storage.
	 * Any existing data on the {@link PreferenceNodeInterface} should have been removed prior to this call
	 * @param protocolNode The node to write the data to
	 * @param serializedProtocolData The data to break into components.
	 */
	public static void writeSegments(PreferenceNodeInterface protocolNode, byte[] serializedProtocolData) {
		// This is the ceiling of length divided by SEGMENT_SIZE. For example, 13000 bytes gives 2
		// full segments of 6144 bytes plus an extra 712 bytes, for 3 segments in total.
		int numberOfSegments = serializedProtocolData.length / SEGMENT_SIZE;
		int extra = serializedProtocolData.length % SEGMENT_SIZE;
		
		if (extra != 0) {
			numberOfSegments++;
		}
		
		// The limit is checked with >=, so writes stop at 999 segments while reads accept up to
		// 1000.
		if (numberOfSegments >= MAX_NUMBER_OF_SEGMENTS) {
			throw new IllegalArgumentException("Preference item is huge: "
					+ serializedProtocolData.length + " bytes,"
					+ numberOfSegments + " segments.");
		}
		
		if (serializedProtocolData.length == 0) {
			throw new IllegalArgumentException("Can't write a preference item whose serialized form contains 0 bytes.");
		}
		// The count is written before the segments, inside the caller's atomic commit.
		protocolNode.put(NUMBER_OF_DATA_SEGMENTS, numberOfSegments + "",(String)null);

		byte[] buffer = new byte[SEGMENT_SIZE];
		// The same buffer is reused for every full segment, so putByteArray has to use its
		// contents before the next copy overwrites them.
		for (int i = 0; i < serializedProtocolData.length / SEGMENT_SIZE; i++) {
			
			System.arraycopy(serializedProtocolData, SEGMENT_SIZE * i, buffer, 0, SEGMENT_SIZE);
			protocolNode.putByteArray(buildDataKeyName(i), buffer,(byte[])null);
		}
		
		if (extra == 0) {
			return; 
		}
		// The last segment holds only the remaining bytes and is not padded, so reading the
		// segments back gives exactly the original length.
		byte[] lastSegmentData = Arrays.copyOfRange(serializedProtocolData, serializedProtocolData.length-extra, serializedProtocolData.length);
		protocolNode.putByteArray(buildDataKeyName(numberOfSegments-1), lastSegmentData, (byte[])null);
	}

	private static String buildDataKeyName(int i) {
		// Key names take the form of the prefix, a space, then the index, such as "definitions
		// bytes 0". Reads and writes must build them the same way.
		return DATA_KEY_PREFIX + " " + i;
	}

	/**
	 * Get the {@link PreferenceNodeInterface} of an item.  It is a sub-node of {@code preferenceNodeRoot},
	 * named after {@code persistentItemId}
	 * @param preferenceNodeRoot The root node that will have this node hanging off it
	 * @param persistentItemId The id of the node (and protocol) to get
	 * @return The preference node whose 'parent' is {@code preferenceNodeRoot} and whose node name is the encoded {@code persistentItemId}
	 */
	public static PreferenceNodeInterface getPreferenceItemPreferenceNode(PreferenceNodeInterface preferenceNodeRoot, PersistentPreferenceItemId persistentItemId) {
		return preferenceNodeRoot.preferenceNodeInterface(PersistanceUtilities.encodeAsNodeName(persistentItemId));
	}
	
	/**
	 * Determine whether a protocol was "deleted" from a {@link PreferenceNodeInterface}.
	 * A node counts as deleted when it has neither a protocol version nor a major version.
	 * @param protocolNode The node whose content to check
	 * @return True if and only if the node is marked as deleted
	 */
	private static boolean isDeleted(PreferenceNodeInterface protocolNode) {
		// A node counts as present if it has either version key, so cleared nodes and nodes never
		// written both count as deleted.
		return null == protocolNode.get(PROTOCOL_VERSION_KEY, null) && null == protocolNode.get(MAJOR_VERSION_KEY, null);
	}

	private void writeBackwardCompatibleMajorVersion(PreferenceNodeInterface preferenceNode, SerializedItem serializedItem) {
		String backwardCompatibleProtocol = mPreferenceDataSerializer.getBackwardCompatibleProtocol();
		if (backwardCompatibleProtocol == null) {
			return;
		}
		
		String serializedVersion = serializedItem.getProtocolVersion();
		// The major version is marked only when the item was serialized in exactly the
		// backward-compatible protocol.
		if (serializedVersion.equals(backwardCompatibleProtocol)) {
			preferenceNode.put(MAJOR_VERSION_KEY, "1", null);
		}		
	}

	/**
	 * Converts between item objects and their serialized form.
	 *
	 */
	public interface PreferenceDataSerializer {

		/**
		 * @param persistentId The id being deserialized
		 * @param serializedItem The data to convert back to a protocol
		 * @return The protocol deserialized from {@code serializedItem}.
		 */
		public Object deserialize(PersistentPreferenceItemId persistentId, SerializedItem serializedItem);
		
		/**
		 * Convert a protocol into its serialized form.
		 * @param protocolObject A protocol value to be stored.
		 * @return The serialized data together with its protocol version.
		 */
		public SerializedItem serialize(Object protocolObject);

		/**
		 * Returns the protocol version to assume for items stored without a protocol version key,
		 * or null if there is none. When it returns null, such items cannot be read and no major
		 * version key is written.
		 */
		public String getBackwardCompatibleProtocol();
		
	}
	
}
