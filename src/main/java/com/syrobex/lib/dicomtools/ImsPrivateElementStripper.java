package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.TagValue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Removes the IMS private blocks (their creator element and every element of the block) from a
 * DICOM object, leaving other private blocks in place.
 */
public class ImsPrivateElementStripper implements DicomObjectUpdater {

	@Override
	public void update(final DicomObject object) throws DicomException {
		strip(object);
	}

	public static void strip(final DicomObject object) throws DicomException {
		// Every private tag is gathered first, so no element is deleted while enumerateVRs is
		// walking the object.
		final List creators = new ArrayList();
		final List elements = new ArrayList();
		for (final Enumeration e = object.enumerateVRs(false); e.hasMoreElements();) {
			final TagValue tv = (TagValue) e.nextElement();
			// odd group numbers are private groups
			if ((tv.getGroup() & 1) == 1) {
				elements.add(new int[] { tv.getGroup(), tv.getElement() });
				// the creators of a group's blocks stand at elements 0x10 to 0xFF
				if (tv.getElement() >= 0x10 && tv.getElement() <= 0xFF && isImsBlockName(object.getS_ge(tv.getGroup(), tv.getElement()))) {
					creators.add(new int[] { tv.getGroup(), tv.getElement() });
				}
			}
		}
		for (final Iterator i = elements.iterator(); i.hasNext();) {
			final int[] element = (int[]) i.next();
			for (final Iterator c = creators.iterator(); c.hasNext();) {
				final int[] creator = (int[]) c.next();
				// a block's elements are creator element * 0x100 + 0x00 to 0xFF
				if (element[0] == creator[0] && (element[1] == creator[1] || element[1] >> 8 == creator[1])) {
					object.deleteItem_ge(element[0], element[1]);
				}
			}
		}
	}

	/**
	 * Only the IMS and IV block names match; other private blocks are left alone.
	 */
	private static boolean isImsBlockName(final String creator) {
		return creator != null && (creator.trim().equals(PrivateElement.IMS_BLOCK_NAME) || creator.trim().equals(PrivateElement.IV_BLOCK_NAME));
	}
}
