/*
 * Static shortcuts that read or write one private element on a DicomObject. Each builds a
 * throwaway PrivateElement from the given VR and value count, then calls its typed accessor at
 * index 0. The sequence methods size that PrivateElement to the number of objects instead of 1.
 * Any DicomException from PrivateElement passes to the caller unchanged.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.util.List;

public class PrivateElementUtils {
	public static String readText(final DicomObject object, final PrivateElementEntry imsEntry) throws DicomException {
		return PrivateElement.getPrivateString(object, imsEntry);
	}

	public static double readDouble(final DicomObject object, final PrivateElementEntry imsEntry,
			final double defaultValue, final int dicomVr) throws DicomException {
		final double value = (new PrivateElement(dicomVr, 1)).getPrivateDouble(object, imsEntry, 0);

		// Double.MAX_VALUE is taken to mean "no value" and is swapped for defaultValue, so a
		// genuinely stored Double.MAX_VALUE also comes back as the default.
		if (value == Double.MAX_VALUE) {
			return defaultValue;
		}
		return value;
	}

	public static List readDicomObjects(final DicomObject object, final PrivateElementEntry imsEntry, final int nbObjects,
			final int dicomVr) throws DicomException {
		final List dicomObjects = (new PrivateElement(dicomVr, nbObjects)).getPrivateSequence(object, imsEntry);
		// The count must match exactly; for example, expecting 3 objects and reading 2 throws
		// rather than returning the short list.
		if (dicomObjects.size() != nbObjects) {
			throw new DicomException("The number of expected DicomObjects ("
					+ nbObjects + ") does not match the number of actual objects ("
					+ dicomObjects.size() + ")");
		}
		return dicomObjects;
	}

	public static int readInteger(final DicomObject object, final PrivateElementEntry imsEntry, final int dicomVr)
			throws DicomException {
		// Unlike readDouble, there is no default, so whatever PrivateElement returns for a missing
		// value reaches the caller.
		return (new PrivateElement(dicomVr, 1)).getPrivateSignedInteger(object, imsEntry, 0);
	}

	public static int readUnsignedShort(final DicomObject object, final PrivateElementEntry imsEntry,
			final int dicomVr) throws DicomException {
		return (new PrivateElement(dicomVr, 1)).getPrivateUnsignedShort(object, imsEntry, 0);
	}

	public static void writeText(final DicomObject object, final PrivateElementEntry imsEntry, final String text)
			throws DicomException {
		PrivateElement.setPrivateString(object, imsEntry, text, true);
	}

	public static void writeDouble(final DicomObject object, final PrivateElementEntry imsEntry,
			final double doubleValue, final int dicomVr) throws DicomException {
		(new PrivateElement(dicomVr, 1)).setPrivateDouble(object, imsEntry, doubleValue, 0);
	}

	/**
	 * The value count is taken from the list size, so an empty list builds a PrivateElement with a
	 * count of 0.
	 */
	public static void writeDicomObjects(final DicomObject object, final PrivateElementEntry imsEntry,
			final List dicomObject, final int dicomVr) throws DicomException {
		(new PrivateElement(dicomVr, dicomObject.size())).setPrivateSequence(object, imsEntry, dicomObject);
	}

	public static void writeInteger(final DicomObject object, final PrivateElementEntry imsEntry, final int integerValue,
			final int dicomVr) throws DicomException {
		(new PrivateElement(dicomVr, 1)).setPrivateSignedInteger(object, imsEntry, integerValue, 0);
	}

	public static void writeUnsignedShort(final DicomObject object, final PrivateElementEntry imsEntry,
			final int integerValue, final int dicomVr) throws DicomException {
		(new PrivateElement(dicomVr, 1)).setPrivateUnsignedShort(object, imsEntry, integerValue, 0);
	}
}
