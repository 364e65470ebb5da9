package com.syrobex.lib.dicomtools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DicomDirFilenameProvider extends BasicFilenameProvider{

	/**
	 * File names are fixed prefix + number, padded to 6 digits
	 */
	private static final String IMAGE_FILE_PREFIX = "IM"; //$NON-NLS-1$
	private static final NumberFormat IMAGE_FILE_NUMBER_FORMAT = new DecimalFormat("000000"); //$NON-NLS-1$
	
	/**
	 * Map of key to the file base name assigned to it in this directory.
	 */
	private Map mFilenameMap;
	/**
	 * The next filename number to use.
	 */
	private int mNextIndex;
	
	public DicomDirFilenameProvider(File directory) {
		super(directory);
		mFilenameMap = new LinkedHashMap();
		mNextIndex = 1;
	}
	
	/**
	 * Gets the file base name for a image, increasing the filename counter
	 * if this key hasn't been seen before.
	 * @param uid
	 * @return the file base name for the key.
	 */
	public String getFileBasename(String uid) {
		
		// A repeated key returns the name assigned earlier instead of allocating a new number.
		if (mFilenameMap.containsKey(uid)) {
			return (String) mFilenameMap.get(uid);
		} else {
			// Names are "IM" plus six digits, e.g. the third new key gets "IM000003", which fits
			// the 8-character limit on path components.
			String num = IMAGE_FILE_PREFIX + IMAGE_FILE_NUMBER_FORMAT .format(mNextIndex);
			mFilenameMap.put(uid, num);
			mNextIndex++;
			return num;
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getDirectory() + "\n"); //$NON-NLS-1$
		for (Iterator i = mFilenameMap.values() .iterator(); i .hasNext();)
		{
			Object element = i.next();
			sb.append(element + "\n"); //$NON-NLS-1$
		}
		
		return sb.toString();
	}

}
