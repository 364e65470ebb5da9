package com.syrobex.lib.dicomtools;

import java.io.File;

/**
 * Factory to return DicomDirFilenameProvider for the given patient, study, and series key. The
 * DicomDirFilenameProvider tells where to place the image file.
 */
public class DicomDirFilenameProviderFactory {

	/**
	 * The base directory to put files in.
	 */
	private File mBaseDirectory;
	/**
	 * Top-level directory hash map.
	 */
	private DicomDirDirectoryMap mDicomRootDirectory;
	
	
	public DicomDirFilenameProviderFactory(File baseDirectory) {
		mBaseDirectory = baseDirectory;
		// The root map's directory is "DICOM" under the base directory, so every generated path
		// starts with that component.
		mDicomRootDirectory = new DicomDirDirectoryMap(
				new File(baseDirectory, "DICOM"), //$NON-NLS-1$
				DicomDirDirectoryType.DICOM_ROOT);
	}
	
	/**
	 * Gets the filenameProvider, which tells where to place the image.
	 * @param patientKey
	 * @param studyKey
	 * @param seriesKey
	 * @return the filename provider for the series.
	 */
	public DicomDirFilenameProvider getDicomDirFilenameProvider(String patientKey,String studyKey,String seriesKey) {
		DicomDirDirectoryMap pat = (DicomDirDirectoryMap) mDicomRootDirectory.get(patientKey);
		DicomDirDirectoryMap study = (DicomDirDirectoryMap) pat.get(studyKey);
		return (DicomDirFilenameProvider) study.get(seriesKey);
	}

	/**
	 * Get the base directory for batch-media generation. Does nothing to
	 * verify whether or not the directory exists.
	 * 
	 * @return Root directory of batch media.
	 */
	public File getBaseDirectory() {
		return mBaseDirectory;
	}
	
}
