package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * {@link DicomObjectUpdater} that updates a string DICOM attribute.
 */
public class StringAttributeUpdater implements DicomObjectUpdater {
	private final int mDicomTag;
	private final String[] mValue;

	/**
	 * @param dicomTag
	 *            the DICOM tag as an integer
	 * @param value
	 *            the new value
	 */
	public StringAttributeUpdater(final int dicomTag, final String value) {
		this(dicomTag, new String[] { value });
	}

	/**
	 * @param dicomTag
	 *            the DICOM tag as an integer
	 * @param value
	 *            the new values
	 */
	public StringAttributeUpdater(final int dicomTag, final String[] value) {
		// At least one value is needed, because the first value is written with a different setter
		// call.
		if (value.length == 0) {
			throw new IllegalArgumentException("Expected array with length > 0");
		}
		mDicomTag = dicomTag;
		mValue = value;
	}

	@Override
	public void update(final DicomObject object) throws DicomException {
		// The first value uses the plain setter; each later value i goes to value index i of the
		// same tag.
		object.set(mDicomTag, mValue[0]);
		for (int i = 1; i < mValue.length; ++i) {
			object.set(mDicomTag, mValue[i], i);
		}
	}

}
