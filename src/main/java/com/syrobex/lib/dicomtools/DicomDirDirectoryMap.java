package com.syrobex.lib.dicomtools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DicomDirDirectoryMap {

	/** Name format has 6 digits of zero-padding. */
	private static final NumberFormat DIRECTORY_NUMBER_FORMAT = new DecimalFormat("000000"); //$NON-NLS-1$
	
	/**
	 * The type of DicomDir directory 
	 */
	private DicomDirDirectoryType mType;
	/**
	 * The directory for this level.
	 */
	private File mDirectory;
	
	/**
	 * Map of this node's keyed-identifiers and corresponding child directory.
	 */
	private Map mDirectoryMap;
	
	/**
	 * Indicating the next value that will be used as the entry-name index.
	 */
	private int mNextIndex;
	
	public DicomDirDirectoryMap(File directory, DicomDirDirectoryType type) {
		mDirectory = directory;
		mType = type;
		mDirectoryMap = new LinkedHashMap();
		// Indexes start at 1, so the first child directory is numbered 000001.
		mNextIndex = 1;
	}
	
	/**
	 * Gets the child entry for a key, creating a new child directory
	 * if this key hasn't been seen before.
	 * @param uid
	 * @return a DicomDirDirectoryMap, or a DicomDirFilenameProvider at the series level.
	 */
	public Object get(String uid) {
		
		if (mDirectoryMap.containsKey(uid)) {
			return mDirectoryMap.get(uid);
		} else {
			return addNewEntry(uid);
		}
	}
	
	/**
	 * Get the directory used by this level.
	 * @return the directory
	 */
	public File getDirectory() { return mDirectory; }

	/**
	 * Get the name of a directory at this level.
	 * @return the directory name
	 */
	private String getDirectoryName(String prefix, int directoryIndex) {
		return prefix + DIRECTORY_NUMBER_FORMAT .format(directoryIndex);
	}

	private Object addNewEntry(String uid) {
		DicomDirDirectoryType childType = mType.getNextType();
		File childDir;
		String directoryName;
		// Skips names that already exist on disk, so a name is never reused for a new key; the
		// index consumed by skipped names is not returned.
		while (true) {
			directoryName = getDirectoryName(childType.getDirectoryNamePrefix(), mNextIndex++);
			childDir = new File(mDirectory, directoryName);
			if (!childDir.exists())
				break;
		}
		Object childObj;
		// If the next type is the lowest type (SERIES), the child provides the file names.
		if (childType == DicomDirDirectoryType.SERIES)
			childObj = new DicomDirFilenameProvider(childDir);
		else
			childObj = new DicomDirDirectoryMap(childDir, childType);
		mDirectoryMap.put(uid, childObj);
		return childObj;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(mDirectory + "\n"); //$NON-NLS-1$
		for (Iterator i = mDirectoryMap.values() .iterator(); i .hasNext();)
		{
			Object element = i.next();
			sb.append(element);
		}
		
		return sb.toString();
	}

}
