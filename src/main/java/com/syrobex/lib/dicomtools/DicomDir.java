package com.syrobex.lib.dicomtools;

import FileUtilities.FileNaming;

import StringUtilities.StringPad;
import StringUtilities.StringSplit;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.garberex.dicom.tools.Sequences;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a DICOMDIR file for a DICOM file set as a tree of directory
 * records. When the DICOMDIR file is written, a new file meta information
 * header is generated and the record offsets are computed.
 * </p><p>
 * Each record has a corresponding DicomObject. If the record describes a
 * file, the file information is stored in the DicomObject. If the
 * record does not point to a file, none of the file elements are set.
 * </p><p>
 * Some elements use the Person name class and this class is used to hold the
 * name value. 
 * </p><p>
 * For the IMAGE, PRESENTATION and SR DOCUMENT records, the file name is
 * specified as a list of path components relative to the fileset root directory.
 * </p>
 */
public class DicomDir {
	public static final String RECORD_TYPE_PATIENT = "PATIENT"; //$NON-NLS-1$
	public static final String RECORD_TYPE_STUDY = "STUDY"; //$NON-NLS-1$
	public static final String RECORD_TYPE_SERIES = "SERIES"; //$NON-NLS-1$
	public static final String RECORD_TYPE_IMAGE = "IMAGE"; //$NON-NLS-1$
	public static final String RECORD_TYPE_PRESENTATION = "PRESENTATION"; //$NON-NLS-1$
	public static final String RECORD_TYPE_SR_DOCUMENT = "SR DOCUMENT"; //$NON-NLS-1$

	/**
	 * Each path component must be built only from upper-case letters, digits, underscore and
	 * space; any other character anywhere in the component makes this pattern match and the
	 * component is rejected.
	 */
	private static final String NON_CS_REGEXP = ".*[^A-Z0-9_ ].*"; // Characters prohibited in filename //$NON-NLS-1$
	/**
	 * Maps a record type string to the tag number that holds that record's ID. The three leaf
	 * types share one tag, so their IDs are looked up in the same element.
	 */
	private static final Map RECORD_ID_TAG = new HashMap(); static {
		RECORD_ID_TAG.put(RECORD_TYPE_PATIENT, new Integer(0x94));
		RECORD_ID_TAG.put(RECORD_TYPE_STUDY, new Integer(0x1A9));
		RECORD_ID_TAG.put(RECORD_TYPE_SERIES, new Integer(0x1AA));
		RECORD_ID_TAG.put(RECORD_TYPE_IMAGE, new Integer(0x35));
		RECORD_ID_TAG.put(RECORD_TYPE_PRESENTATION, new Integer(0x35));
		RECORD_ID_TAG.put(RECORD_TYPE_SR_DOCUMENT, new Integer(0x35));
	}
	
	/**
	 * Base class representing each record in the DICOM directory.
	 */
	public static class DirectoryRecord {
		private DicomObject mDicomObject;
		/**
		 * Children are kept in insertion order, and that order becomes the order of items in the
		 * written directory record sequence.
		 */
		private List mChildren = new ArrayList();
		DirectoryRecord(DicomObject dicomObject) {
			mDicomObject = dicomObject;
		}
		private void addChild(DirectoryRecord child) {
			mChildren .add(child);
		}
		public DicomObject getDicomObject() { return mDicomObject; }
		private void setDicomObject(DicomObject dicomObject) { mDicomObject = dicomObject; }
		public List getChildren() { return Collections.unmodifiableList(mChildren); }
		public int getNumberOfChildren() { return mChildren .size(); }
		public DirectoryRecord getChild(int index) { return (DirectoryRecord)mChildren .get(index); }
		/**
		 * Returns the first child whose record ID equals the given one, or null if none matches. A
		 * child whose ID is null throws a NullPointerException here, which is why new patient
		 * records get an empty ID.
		 */
		public DirectoryRecord getChild(String recordId) throws DicomException {
			for (Iterator i = mChildren .iterator(); i .hasNext();) {
				DirectoryRecord record = (DirectoryRecord)i.next();
				if (record.getRecordId() .equals(recordId))
					return record;
			}
			return null;
		}
		/**
		 * Tag 48 holds the record type string set by buildBasicDicomObject.
		 */
		public String getRecordType() throws DicomException { return mDicomObject .getS(48); }
		public String getRecordId() throws DicomException {
			int tag = getRecordIdTag();
			if (tag == -1)
				return null;
			return mDicomObject .getS(tag);
		}
		/**
		 * Get the tag which contains this record's ID.
		 * @return the tag number or -1 if none is defined.
		 */
		public int getRecordIdTag() throws DicomException {
			String recordType = getRecordType();
			if (recordType == null)
				return -1;
			Integer tag = (Integer)RECORD_ID_TAG .get(recordType);
			if (tag == null)
				return -1;
			return tag.intValue();
		}
		/**
		 * @return null if this record does not reference a file
		 */
		public File getReferencedFile() throws DicomException {
			// Each value of tag 50 is one path component, so a file "DICOM/PA000001/IM000001" is
			// stored as three values and rebuilt here by nesting File objects in order.
			int size = mDicomObject.getSize(50);
			if (size < 1) return null;
			File file = new File(mDicomObject.getS(50, 0));
			for (int i = 1; i < size; i++)
				file = new File(file, mDicomObject.getS(50, i));
			return file;
		}
		/**
		 * Dump this DirectoryRecord and all sub-records. Intended for debugging.
		 * 
		 * @param out Printstream for output.
		 * @param indentLevel Indentation level, increasing for each level of tree.
		 * @throws DicomException
		 */
		public void dump(PrintStream out, int indentLevel) throws DicomException {
			StringBuffer buf = new StringBuffer();
			buf .append(StringPad.getIndentSpaces(indentLevel));
			// The root record has a null DicomObject, so it prints as an indented blank line
			// instead of calling toString.
			if (mDicomObject != null)
				buf .append(toString());
			out .println(buf);
			for (Iterator i = getChildren() .iterator(); i .hasNext();)
				((DirectoryRecord)i.next()).dump(out, indentLevel + 1);
		}
		public String toString() {
			try {
				return getRecordType() + ": " + getRecordId(); //$NON-NLS-1$
			} catch (DicomException e) {
				return "unknown"; //$NON-NLS-1$
			}
		}
	}

	public static class PatientRecord extends DirectoryRecord {
		PatientRecord(DicomObject dicomObject) {
			super(dicomObject);
		}
		/** @return the patient name, or an empty name if none is set. */
		public Person getPatientName() {
			// Returns a placeholder empty Person instead of null so callers can use the name
			// without a null check.
			Person patientName = (Person)getDicomObject().get(147);
			if (patientName == null)
				return new Person(""); //$NON-NLS-1$
			return patientName;
		}
		public String getPatientId() {
			return (String)getDicomObject().get(148);
		}
	}

	public static class StudyRecord extends DirectoryRecord {
		StudyRecord(DicomObject dicomObject) {
			super(dicomObject);
		}
	}

	public static class SeriesRecord extends DirectoryRecord {
		SeriesRecord(DicomObject dicomObject) {
			super(dicomObject);
		}
	}

	public static class ImageRecord extends DirectoryRecord {
		ImageRecord(DicomObject dicomObject) {
			super(dicomObject);
		}
	}

	public static class PresentationRecord extends DirectoryRecord {
		PresentationRecord(DicomObject dicomObject) {
			super(dicomObject);
		}
	}

	public static class SrRecord extends DirectoryRecord {
		SrRecord(DicomObject dicomObject) {
			super(dicomObject);
		}
	}
	
	private File mFilename;
	private DicomObject mDicomObject;
	private DirectoryRecord mRoot;

	/**
	 * The DicomObject passed here is kept only for getDicomObject; write builds a fresh
	 * DicomObject from the record tree.
	 */
	public DicomDir(File filename, DicomObject dicomObject) {
		mFilename = filename;
		mDicomObject = dicomObject;
		// The root record has no DicomObject of its own.
		mRoot = new DirectoryRecord(null);
	}
	
	public DicomDir(File filename) {
		this(filename, new DicomObject());
	}
	
	/**
	 * Get the file set root directory for this DICOMDIR file. This is the
	 * parent directory of the DICOMDIR file.
	 */
	public File getFilesetRoot() {
		// Returns null when the DICOMDIR path has no parent, in which case setReferencedFileId
		// stores the file path without making it relative.
		return mFilename .getParentFile();
	}
	public DicomObject getDicomObject() { return mDicomObject; }

	/** Get the root node of the directory record tree. */
	public DirectoryRecord getRoot() { return mRoot; }
	
	/** 
	 * Get the top-level child with a given record ID.
	 * @throws DicomException */
	public DirectoryRecord getChild(String recordId) throws DicomException { return mRoot .getChild(recordId); }
	
	/**
	 * Add a record for the specified record type.
	 * The record must have a key corresponding
	 * to the specified record type.
	 * @param parent The parent record.
	 * @param record the child record.
	 * @return The newly created record, same as the record parameter.
	 * @throws NullPointerException if record ID is null.
	 */
	private DirectoryRecord addRecord(DirectoryRecord parent, DirectoryRecord record) {
		try {
			// A DicomException while reading the ID is turned into an IllegalArgumentException
			// naming the missing ID element; if even that description cannot be built, a generic
			// message is used.
			if (record.getRecordId() == null)
				throw new NullPointerException();
			parent .addChild(record);
			return record;
		} catch (DicomException e) {
			try {
				throw new IllegalArgumentException(
						"Child (" + record.getRecordType() + ") record does not have a " + DDict.getDescription(record.getRecordIdTag())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (DicomException descriptionFailure) {
				throw new IllegalArgumentException("Child record does not have a record ID tag."); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Write the DICOMDIR file to disk.
	 * @param dicomdir The file set ID.
	 * @throws DicomException
	 * @throws IOException
	 */
	public void write(String dicomdir) throws DicomException, IOException {
		// The argument is passed through as the file set ID, not a file name; the output file is
		// always the one given to the constructor.
		new DicomDirBuilder(mFilename, dicomdir, mRoot) .write();
	}

	/**
	 * Finds and returns all the patient records in the dicomdir.
	 * @return A list containing zero or more PatientRecords.
	 */
	public List getPatientRecords() {
		List patients = new ArrayList();

		// Only direct children of the root are examined, so the result holds top-level patient
		// records only.
		for (Iterator i = mRoot.getChildren().iterator(); i .hasNext();) {
			DirectoryRecord record = (DirectoryRecord) i.next();
			if (record instanceof PatientRecord)
				patients.add(record);
		}

		return patients;
	}

	/**
	 * Finds and returns all the study records in the dicomdir.
	 * @return A list containing zero or more StudyRecords. Note that the list
	 *         is flattened.
	 */
	public List getStudyRecords() {
		List studies = new ArrayList();

		// Walks exactly two levels, root then each top-level record, and flattens every study
		// found there into one list in tree order.
		for (Iterator i = mRoot.getChildren().iterator(); i .hasNext();) {
			DirectoryRecord patRec = (DirectoryRecord) i.next();

			for (Iterator j = patRec.getChildren().iterator(); j .hasNext();) {
				DirectoryRecord studyRec = (DirectoryRecord) j.next();
				if (studyRec instanceof StudyRecord)
					studies.add(studyRec);
			}
		}
		return studies;
	}

	/**
	 * Dump the full DicomDir data to System.out. Intended only for debugging.
	 * @throws DicomException
	 */
	public void dump() throws DicomException {
		mRoot.dump(System.out, 0);
	}

	// ------- Builder APIs used to create records -------
	//
	/**
	 * Builds a basic directory record DicomObject that will work if written in a dicom directory record sequence. 
	 * @param recordType The record type as a string: e.g. "PATIENT", "SERIES", "IMAGE".
	 * @throws DicomException
	 */
	private DicomObject buildBasicDicomObject(final String recordType) throws DicomException {
		final DicomObject dicomObject = new DicomObject();

		// Tags 45 and 47 are sibling and child offsets; they start at 0 and are overwritten by
		// DicomDirBuilder once the final item positions are known.
		dicomObject.set(45, new Long(0L)); //Will be filled when written to a DICOMDIR file.
		dicomObject.set(46, new Integer(0xffff));
		dicomObject.set(47, new Long(0L)); //Will be filled when written to a DICOMDIR file.
		dicomObject.set(48, recordType);

		return dicomObject;
	}
	
	/**
	 * Create a patient record. 
	 * @param patientRecord The existing record to modify; its DicomObject is
	 * replaced by the newly built one. This parameter can be null, in which
	 * case a new record is added.
	 * @param patientName The patient name.
	 * @param patientId The patient ID.
	 * @return the modified DirectoryRecord.
	 * @throws DicomException
	 */
	public PatientRecord addPatientRecord(PatientRecord patientRecord, Person patientName, String patientId) 
			throws DicomException {
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_PATIENT);
		// The new DicomObject replaces the old one entirely, so an existing record loses any
		// elements not set here while keeping its children.
		dicomObject.set(147, patientName);
		dicomObject.set(148, patientId);

		if (patientRecord == null) 
			return addPatientRecord(dicomObject);
		return (PatientRecord)swapDicomObject(patientRecord, dicomObject);
		
	}

	/**
	 * Add a patient record, when adding a new record after building it.
	 * If the object has no patient ID, an empty one is set.
	 * @param dicomObject
	 * @return the added record
	 * @throws DicomException if the record ID cannot be read.
	 */
	public PatientRecord addPatientRecord(DicomObject dicomObject) throws DicomException {
		DirectoryRecord patientRecord = new PatientRecord(dicomObject);
		// Insert an empty ID so that the record has consistent behaviour when querying for it later
		if (patientRecord.getRecordId() == null)
			patientRecord.getDicomObject().set(148, "");

		addRecord(mRoot, patientRecord);
		return (PatientRecord)patientRecord;
	}

	/**
	 * Create a study record. 
	 * @param patientRecord The PatientRecord to use as the parent.
	 * @param existingRecord The existing study record to modify; its DicomObject is
	 * replaced by the newly built one. This parameter can be null, in which
	 * case a new record is added.
	 * @param studyId The study ID.
	 * @param studyDate The study date.
	 * @param studyTime The study time.
	 * @param reportingPath Path for reports.
	 * @param description A short description of the study.
 	 * @param accessionNumber The accession number.
	 * @return the modified DirectoryRecord.
	 * @throws DicomException
	 */
	public StudyRecord addStudyRecord(PatientRecord patientRecord, final StudyRecord existingRecord, final String studyId, 
			DDate studyDate, final String studyTime, final String reportingPath, final String description, final String accessionNumber) 
			throws DicomException {
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_STUDY);
		dicomObject.set(64, studyDate);
		dicomObject.set(70, studyTime);
		dicomObject.set(95, reportingPath);
		dicomObject.set(425, studyId);
		dicomObject.set(427, description);
		dicomObject.set(77, accessionNumber);

		if (existingRecord == null) 
			return addStudyRecord(patientRecord, dicomObject);
		return (StudyRecord)swapDicomObject(existingRecord, dicomObject);	
	}

	public StudyRecord addStudyRecord(PatientRecord parent, DicomObject dicomObject) {
		DirectoryRecord studyRecord = new StudyRecord(dicomObject);
		addRecord(parent, studyRecord);
		return (StudyRecord)studyRecord;
	}

	/**
	 * Create a series record. 
	 * @param studyRecord The StudyRecord to use as the parent.
	 * @param existingRecord The existing series record to modify; its DicomObject is
	 * replaced by the newly built one. This parameter can be null, in which
	 * case a new record is added.
	 * @param modality The modality of the study.
	 * @param seriesId The series id.
	 * @param instance The series instance number.
	 * @return the modified DirectoryRecord.
	 * @throws DicomException
	 */
	public SeriesRecord addSeriesRecord(StudyRecord studyRecord,
			final SeriesRecord existingRecord, final String modality, final String seriesId, final int instance) 
		throws DicomException {
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_SERIES);
		dicomObject.set(81, modality);
		dicomObject.set(426, seriesId);
		dicomObject.set(428, new Integer(instance));
		
		if (existingRecord == null) 
			return addSeriesRecord(studyRecord, dicomObject);
		return (SeriesRecord)swapDicomObject(existingRecord, dicomObject);	
	}

	/**
	 * Replaces the DicomObject of an existing record.
	 * @param oldRecord the record on the tree.
	 * @param newDicomObject the new DicomObject for the record.
	 * @return the modified record.
	 */
	private DirectoryRecord swapDicomObject(DirectoryRecord oldRecord, DicomObject newDicomObject) {
		oldRecord.setDicomObject(newDicomObject);
		return oldRecord;
	}

	public SeriesRecord addSeriesRecord(StudyRecord parent, DicomObject dicomObject) {
		DirectoryRecord seriesRecord = new SeriesRecord(dicomObject);
		addRecord(parent, seriesRecord);
		return (SeriesRecord)seriesRecord;
	}

	/**
	 * Create a image record. 
	 * @param seriesRecord The series record, used as the parent
	 * @param existingRecord The existing image record to modify; its DicomObject is
	 * replaced by the newly built one. This parameter can be null, in which
	 * case a new record is added.
	 * @param instanceNumber Instance number of the file.
	 * @param sopUidIndex The index number of the SOP UID to create (will call JdtUtil.getUid)
	 * @param file The absolute file name of the image file to add.
	 * @return the modified DirectoryRecord.
	 * @throws DicomException
	 */
	public ImageRecord addImageRecord(SeriesRecord seriesRecord, final ImageRecord existingRecord,
			String dateStudy, String timeStudy, final int instanceNumber, 
			final int sopUidIndex, File file) throws DicomException {
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_IMAGE);
		// Placeholder value at index 0 so the element exists; setReferencedFileId then overwrites
		// index 0 and adds one value per further path component.
		dicomObject.set(50, ""); // Required, even if empty //$NON-NLS-1$
		dicomObject.set(52, dateStudy); 
		dicomObject.set(53, timeStudy);
		dicomObject.set(54, JdtUtil.getUid(sopUidIndex));
		dicomObject.set(430, new Integer(instanceNumber));
		
		// Throws IllegalArgumentException if the file lies outside the file set root or its path
		// breaks the component rules.
		setReferencedFileId(dicomObject, file);
		
		if (existingRecord == null) 
			return addImageRecord(seriesRecord, dicomObject);
		return (ImageRecord)swapDicomObject(existingRecord, dicomObject);
	}

	public PresentationRecord addPresentationRecord(SeriesRecord seriesRecord, final PresentationRecord existingRecord,
			DicomObject copyObject, final int sopUidIndex, File file) throws DicomException {
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_PRESENTATION);
		// Elements are copied from copyObject into the new record; the two-argument form copies
		// from the first tag into the second, e.g. 62 into 52.
		DicomObjectCopier copier = new DicomObjectCopier(copyObject, dicomObject);
		copier.copyElement(62, 52);
		copier.copyElement(63, 53);
		dicomObject.set(54, JdtUtil.getUid(sopUidIndex));
		copier.copyElement(430);
		copier.copyElement(1403);
		copier.copyElement(1404);
		copier.copyElement(1405);
		copier.copyElement(1406);
		copier.copyElement(1407);
		// Only selected elements of each Referenced Series Sequence item and its nested items are
		// copied, not whole items.
		copyReferencedSeriesSequence(copyObject, dicomObject);

		setReferencedFileId(dicomObject, file);
		
		if (existingRecord == null) 
			return addPresentationRecord(seriesRecord, dicomObject);
		return (PresentationRecord)swapDicomObject(existingRecord, dicomObject);
	}

	public SrRecord addSrRecord(SeriesRecord seriesRecord, final SrRecord existingRecord,
			DicomObject copyObject, final int sopUidIndex, File file) throws DicomException {
		DicomObject dicomObject = buildBasicDicomObject(RECORD_TYPE_SR_DOCUMENT);
		DicomObjectCopier copier = new DicomObjectCopier(copyObject, dicomObject);
		copier.copyElement(62, 52);
		copier.copyElement(63, 53);
		dicomObject.set(54, JdtUtil.getUid(sopUidIndex));
		copier.copyElement(57);
		copier.copyElement(430);
		copier.copyElement(1446);
		copier.copyElement(1448);
		copier.copyElement(67);
		copier.copyElement(73);
		copier.copyElement(1427);
		copier.copyElement(1322);
		copier.copyElement(1451);

		setReferencedFileId(dicomObject, file);
		
		if (existingRecord == null) 
			return addSrRecord(seriesRecord, dicomObject);
		return (SrRecord)swapDicomObject(existingRecord, dicomObject);
	}

	public PresentationRecord addPresentationRecord(SeriesRecord parent, DicomObject dicomObject) {
		DirectoryRecord presentationRecord = new PresentationRecord(dicomObject);
		addRecord(parent, presentationRecord);
		return (PresentationRecord)presentationRecord;
	}

	public SrRecord addSrRecord(SeriesRecord parent, DicomObject dicomObject) {
		DirectoryRecord srRecord = new SrRecord(dicomObject);
		addRecord(parent, srRecord);
		return (SrRecord)srRecord;
	}

	public ImageRecord addImageRecord(SeriesRecord parent, DicomObject dicomObject) {
		DirectoryRecord imageRecord = new ImageRecord(dicomObject);
		addRecord(parent, imageRecord);
		return (ImageRecord)imageRecord;
	}

	/**
	 * Sets a referenced file ID.
	 * @param dicomObject The object in which to set the file ID.
	 * @param f The file to get the ID from.
	 * @throws DicomException
	 */
	private void setReferencedFileId(DicomObject dicomObject, File f) throws DicomException {
		File relativeFile;
		File root = getFilesetRoot();
		if (root == null) {
			relativeFile = f;
		} else {
			// A null result means the file is not below the file set root, which is rejected
			// below.
			relativeFile = FileNaming.getRelativePath(root, f);
			if (relativeFile == null)
				throw new IllegalArgumentException("File [" + f + "] is not inside file set root [" + root + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// The path is split on the platform separator; the boolean flags are passed to StringSplit
		// as they stand.
		List fileParts = StringSplit.split(relativeFile.getPath(), File.separator, true, true); 
		String[] filePath = (String[])fileParts.toArray(new String[0]);
		
		// Allows 1 to 8 path components, each 1 to 8 characters long, e.g.
		// "DICOM/PA000001/ST000001/SE000001/IM000001" is 5 components of at most 8 characters.
		if (filePath.length < 1 || filePath.length > 8)
			throw new IllegalArgumentException("Expecting filePath with 1-8 components; has: " + filePath.length); //$NON-NLS-1$
		for (int i = 0; i < filePath.length; i++) {
			int length = filePath[i].length();
			if (length < 1 || length > 8)
				throw new IllegalArgumentException(
						"Expecting filePath components of length 1-8, but component " + i + " has length: " + length + ": " + filePath[i]); //$NON-NLS-1$ //$NON-NLS-2$
			if (filePath[i].matches(NON_CS_REGEXP))
				throw new IllegalArgumentException("filePath component [" + filePath[i] + "] uses illegal character."); //$NON-NLS-1$ //$NON-NLS-2$
			// The component index becomes the value index of tag 50, so components are stored in
			// path order.
			dicomObject.set(50, filePath[i], i);
		}
	}

	/**
	 * Create a new DicomDir object by reading from a file.
	 * @param filename
	 * @return DicomDir object.
	 * @throws DicomException
	 * @throws IOException
	 */
	public static DicomDir readDicomDir(File filename) throws DicomException, IOException {
		return new DicomDirReader(filename).read();
	}

	/**
	 * Copies the specified elements within a Referenced Series Sequence from a DicomObject to another DicomObject.
	 * Elements of the sequence items that aren't specified are not copied.
	 * @param fromDO The object that contains the source elements to be copied.
	 * @param toDO The Object to copy the specified elements into.
	 */
	private static void copyReferencedSeriesSequence(DicomObject fromDO, DicomObject toDO) throws DicomException {
		Sequences source = new Sequences(fromDO);
		Sequences dest = new Sequences(toDO);
		// Outer loop over Referenced Series items; for each, tag 426 is copied, then tags 115 and
		// 116 of every nested item under tag 113.
		int refSeriesSequenceSize = fromDO.getSize(109);
		
		for (int i = 0; i < refSeriesSequenceSize; i++) {
			dest.set(109, i, 426, source.get(109,
					i, 426));
			int refImageSequenceSize = source.getSize(109, i, 113);
			for (int j = 0; j < refImageSequenceSize; j++) {
				dest.set(109, i, 113, j,
						115, source.get(109, i, 113, j, 115));
				dest.set(109, i, 113, j,
						116, source.get(109, i, 113, j, 116));
			}
		}
	}

}
