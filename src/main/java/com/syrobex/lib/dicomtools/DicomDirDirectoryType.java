package com.syrobex.lib.dicomtools;

import java.util.ArrayList;

/**
 * Class that models type of the hierarchical directory structure used in a DICOM DICOMDIR file.
 */
public class DicomDirDirectoryType {

	/**
	 * Constants are appended in declaration order, which defines the nesting DICOM_ROOT, PATIENT,
	 * STUDY, SERIES used by getNextType. ALL_TYPES must be declared before the constants so it
	 * exists when their constructors run.
	 */
	private static final ArrayList ALL_TYPES = new ArrayList();
	
	/**
	 * Top-level of the DICOM directory structure, directly under the DicomDir file.
	 */
	public static final DicomDirDirectoryType DICOM_ROOT = new DicomDirDirectoryType("DICOM_ROOT", "DICOM"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final DicomDirDirectoryType PATIENT = new DicomDirDirectoryType("PATIENT", "PA"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final DicomDirDirectoryType STUDY = new DicomDirDirectoryType("STUDY", "ST"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final DicomDirDirectoryType SERIES = new DicomDirDirectoryType("SERIES", "SE"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * The human-readable name of this type (for debugging, toString, etc.). 
	 */
	private String mName;
	/**
	 * The directory name prefix for directories in this type. The name is appended
	 * with a zero-padded number.
	 */
	private String mDirectoryNamePrefix;
	
	private DicomDirDirectoryType(String name, String directoryNamePrefix) {
		mName = name;
		mDirectoryNamePrefix = directoryNamePrefix;
		ALL_TYPES.add(this);
	}
	
	/** Get the directory-name prefix */
	public String getDirectoryNamePrefix() { return mDirectoryNamePrefix; }
	/**
	 * @return the next directory type, presumably a directory type nested under this one
	 * or null if this is the lowest type.
	 */
	public DicomDirDirectoryType getNextType() {
		// Returns the type declared after this one; SERIES is last and yields null.
		int i = ALL_TYPES.indexOf(this);
		if (i < 0) throw new IllegalStateException("Unknown DicomDirDirectoryType: " + this);  //$NON-NLS-1$
		i++;
		if (i >= ALL_TYPES.size()) return null;
		return (DicomDirDirectoryType) ALL_TYPES.get(i);
	}
	
	public String toString() {
		return mName;
	}
}
