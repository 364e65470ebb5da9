package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a DicomDir by walking the directory records of a DICOMDIR file, starting from the root
 * offset and following child and sibling offsets.
 */
public class DicomDirReader {

  private File mFilename; // the DICOMDIR file
  private DicomObject mDicomObject;
  private DicomDir mDicomDir;
  /**
   * Once set, read() returns the DicomDir it already built instead of parsing again.
   */
  private boolean mReadDone = false; // read() is idempotent, so we can call it again to get the
                                     // DicomDir once it has been parsed once.

  private DicomDir.PatientRecord mCurrentPatient = null;
  /**
   * Records added below attach to the most recently seen parent, so these fields carry state
   * between recursive readNodes calls.
   */
  private DicomDir.StudyRecord mCurrentStudy = null;
  private DicomDir.SeriesRecord mCurrentSeries = null;

  /**
   * Creates a new DicomDirReader.
   * @param filename - the DICOMDIR file.
   */
  public DicomDirReader(File filename) {
    mFilename = filename;
    // Gives read() callers a DicomDir to fall back on. mDicomObject is still null at this point,
    // and read() replaces this DicomDir once parsing succeeds.
    mDicomDir = new DicomDir(mFilename, mDicomObject);
  }

  /**
   * reads the DICOMDIR file and returns a DicomDir object. Does not verify existence of Image*.dcm
   * files.
   * @return a DicomDir object.
   */
  public DicomDir read() throws DicomException, IOException {
    if (!mReadDone) {
      // Must run first: the root offset and the record sequence below both come from mDicomObject.
      readIndexFile();

      // offset of the first directory record
      Long rootOffset = (Long) mDicomObject.get(41);
      mDicomDir = new DicomDir(mFilename, mDicomObject);
      // The map is rebuilt on every call to read(), but read() parses only once because of
      // mReadDone.
      Map offsetMap = buildOffsetMap();
      readNodes(rootOffset, offsetMap);
      mReadDone = true;
    }
    return mDicomDir;
  }

  /**
   * Fill mDicomObject with the contents of the DICOMDIR file, unless it has already been read.
   */
  private void readIndexFile() throws IOException, DicomException {
    if (mDicomObject != null) {
      // already read
      return;
    }

    // The stream is closed in the finally block even if parsing throws. A failed read leaves
    // mDicomObject non-null, so later calls will not retry.
    FileInputStream dicomdir = new FileInputStream(mFilename);
    try {
      mDicomObject = new DicomObject();
      mDicomObject.read(dicomdir);
    } finally {
      dicomdir.close();
    }
  }

  /**
   * Maps the offset of each directory record to its index in the directory record sequence.
   */
  private Map buildOffsetMap() {
    Map<Long, Integer> offsetMap = new HashMap<Long, Integer>();
    int numberOfRecords = mDicomObject.getSize(44);
    for (int i = 0; i < numberOfRecords; i++) {
      // Each record's byte offset is the key, so child and sibling links, which are stored as
      // offsets, can be resolved to an index in the sequence.
      long offset = mDicomObject.getOffset(44, i);
      offsetMap.put(new Long(offset), new Integer(i));
    }
    return offsetMap;
  }

  /**
   * Not implemented; always throws {@link UnsupportedOperationException}.
   */
  public List getPatientRecords() {
    throw new UnsupportedOperationException("not implemented!");
  }

  // ------------------------- private methods --------------------------
  private void readNodes(Long currentOffset, Map offsetMap) throws DicomException, IOException {

    // Offsets are expected to be keys from buildOffsetMap; an offset that is not in the map gives
    // a null index and fails on unboxing.
    Integer index = (Integer) offsetMap.get(currentOffset);
    DicomObject node = (DicomObject) mDicomObject.get(44, index.intValue());
    String recordType = node.getS(48);
    // A record type not listed here is still walked for its children and siblings but is not added
    // to the DicomDir.
    if (recordType.equals("PATIENT")) {
      mCurrentPatient = mDicomDir.addPatientRecord(node);
    } else if (recordType.equals("STUDY")) {
      mCurrentStudy = mDicomDir.addStudyRecord(mCurrentPatient, node);
    } else if (recordType.equals("SERIES")) {
      mCurrentSeries = mDicomDir.addSeriesRecord(mCurrentStudy, node);
    } else if (recordType.equals("IMAGE")) {
      mDicomDir.addImageRecord(mCurrentSeries, node);
    } else if (recordType.equals("PRESENTATION")) {
      mDicomDir.addPresentationRecord(mCurrentSeries, node);
    } else if (recordType.equals("SR DOCUMENT")) {
      mDicomDir.addSrRecord(mCurrentSeries, node);
    }

    // first the lower level records, then the next record on the same level
    Long firstChildOfleAsOfset = (Long) node.get(47);
    // A zero offset means there is no child.
    if (firstChildOfleAsOfset.longValue() != 0) {
      readNodes(firstChildOfleAsOfset, offsetMap);
    }
    Long nextSibling = (Long) node.get(45);
    // A zero offset means this is the last record on its level. Each sibling adds one level of
    // recursion, so very long levels deepen the call stack.
    if (nextSibling.longValue() != 0) {
      readNodes(nextSibling, offsetMap);
    }
  }
}
