/*
 * Rebuilds a DicomObject in place so that it keeps only its even-numbered groups. When the flag is
 * set, update first reads the IMS institution string. It then copies the even groups into a fresh
 * object, clears the original and adds the copies back, and finally writes the saved string again.
 * The institution must be read before clear, because clear removes the private groups that hold
 * it.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.TagValue;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * This class removes private groups from a DICOM object. Optionally it can preserve the IMS_INSTITUTION Name private
 * element.
 */
public class PrivateGroupStripper implements DicomObjectUpdater {

	private final boolean mPreserveImsInstitution;

	public PrivateGroupStripper(final boolean preserveImsInstitutionName) {
		mPreserveImsInstitution = preserveImsInstitutionName;
	}

	@Override
	public void update(final DicomObject object) throws DicomException {
		String imsInstitution = null;

		if (mPreserveImsInstitution) {
			imsInstitution = PrivateElement.getImsInstitution(object);
		}
		// The copy is built from the source before clear runs, since clear empties the object
		// being read.
		final DicomObject newObject = copyNonPrivateGroups(object);

		object.clear();
		object.addGroups(newObject);
		// Nothing is restored when preservation is off or when no institution was found.
		if (imsInstitution != null) {
			PrivateElement.setImsInstitution(object, imsInstitution, true);
		}
	}

	private DicomObject copyNonPrivateGroups(final DicomObject source) {
		final DicomObject target = new DicomObject();
		// Holds each group number already copied, so a group is copied at most once even when
		// several tag values share it.
		final Set processed = new HashSet();

		for (final Enumeration e = source.enumerateVRs(false); e.hasMoreElements();) {
			final TagValue tv = (TagValue) e.nextElement();
			final Integer group = new Integer(tv.getGroup());

			// odd group numbers are private groups
			if (((group.intValue() & 1) == 0) && !processed.contains(group)) {
				processed.add(group);
				final DicomObject groupObject = source.copyGroup(group.intValue());
				target.addGroups(groupObject);
			}
		}
		return target;
	}
}
