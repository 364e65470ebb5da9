/*
 * Pairs a DDictEntry for a private element with its block name, and keeps a static registry of
 * every instance keyed by DicomUtils.makeGroupElementKey. Instances can only be made through
 * createImsEntry or createIvEntry, which register each one so that findEntry and getAllEntries can
 * see it. A second entry with the same group and element replaces the first in the map. The
 * registry is a plain HashMap with no synchronization.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DDictEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PrivateElementEntry is an instance of a Dicom DataDictionary entry.
 */
public class PrivateElementEntry {
	/**
	 * A map containing a key built using the GroupElement given as an integer and a PrivateElementEntry value
	 */
	private static final Map mInstances = new HashMap();

	private final DDictEntry mEntry;
	private final String mBlockName;

	static {
		// The condition is evaluated only to touch PrivateElement; the branch body is empty.
		if (PrivateElement.IMS_ATTRIBUTE_HISTORY == null) {
			// make sure the static maps are previously initialized before instantiating new iPrivateElementEntries
		}
	}

	private PrivateElementEntry(final int group, final int element, final int type, final String description,
			final String blockName) {
		mEntry = new DDictEntry(group, element, type, description, null);
		mBlockName = blockName;
	}

	public int getGroupElement() {
		// The group goes in the high 16 bits and the element in the low 16, so group 0x0029 with
		// element 0x1010 gives 0x00291010.
		return (getGroup() << 16) | getElement();
	}

	public int getGroup() {
		return mEntry.getGroup();
	}

	public int getElement() {
		return mEntry.getElement();
	}

	public int getType() {
		return mEntry.getType();
	}

	public String getDescription() {
		return mEntry.getDescription();
	}

	public String getBlockName() {
		return mBlockName;
	}

	@Override
	public String toString() {
		final StringBuffer elementString = new StringBuffer();

		elementString.append("(");
		// Hex digits are not zero-padded, so group 0x0029 prints as "29".
		elementString.append(Integer.toHexString(getGroup()));
		elementString.append(",");
		elementString.append(Integer.toHexString(getElement()));
		elementString.append(")");
		elementString.append(" ");
		elementString.append(getDescription());
		return elementString.toString();
	}

	public static PrivateElementEntry createImsEntry(final int group, final int element, final int type,
			final String description) {
		// Both factories differ only in the block name stored with the entry.
		return createEntry(group, element, type, description, "SYROBEX MEDICAL SYSTEMS");
	}

	public static PrivateElementEntry createIvEntry(final int group, final int element, final int type,
			final String description) {
		return createEntry(group, element, type, description, "SYROBEX MEDICAL SYSTEMS MELVAVO");
	}

	private static PrivateElementEntry createEntry(final int group, final int element, final int type,
			final String description, final String blockName) {
		final PrivateElementEntry instance = new PrivateElementEntry(group, element, type, description, blockName);

		addInstance(instance);
		return instance;
	}

	private static void addInstance(final PrivateElementEntry entry) {
		// A key that is already present is overwritten, so findEntry returns the most recently
		// created entry.
		mInstances.put(DicomUtils.makeGroupElementKey(entry.getGroup(), entry.getElement()), entry);
	}

	public static PrivateElementEntry findEntry(final int group, final int element) {
		return (PrivateElementEntry) mInstances.get(DicomUtils.makeGroupElementKey(group, element));
	}

	public static List getAllEntries() {
		// Returns a fresh list, so callers can modify it without touching the registry; its order
		// follows the HashMap.
		return new ArrayList(mInstances.values());
	}
}
