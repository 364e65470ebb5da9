package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class DicomDirBuilder {
	/**
	 * The same transfer syntax is used for writing and for offset calculation; both must agree or
	 * the stored offsets will not match the written bytes.
	 */
	private static int TRANSFER_SYNTAX = 8194;
	private static final boolean SEQUENCE_UNDEFINED = true;
	private static final boolean GROUP_LENGTHS = true;
	
	private DicomDir.DirectoryRecord mRoot;
	private final File mDicomDirFile;
	private final String mFileSetId;
	
	public DicomDirBuilder(File dicomDirFile, String fileSetId, DicomDir.DirectoryRecord root) {
		mDicomDirFile = dicomDirFile;
		mFileSetId = fileSetId;
		mRoot = root;
	}
	
	public void write() throws DicomException, IOException {
		DicomObject dicomDir = createDicomDir();
		FileOutputStream out = new FileOutputStream(mDicomDirFile);
		// Sequence, transfer syntax and group length settings here must equal the ones passed to
		// calculateOffset, since offsets depend on the exact encoding.
		dicomDir.write(out, SEQUENCE_UNDEFINED, TRANSFER_SYNTAX, GROUP_LENGTHS, true);
		out.close();		
	}
	
	public DicomObject createDicomDir() throws DicomException {
		DicomObject dicomDir = new DicomObject();

		dicomDir.set(38, mFileSetId);

		// Offset and flag elements are set to 0 first so they exist when the offsets are computed;
		// their later values keep the same element types.
		dicomDir.set(41, new Long(0L));
		dicomDir.set(42, new Long(0L));
		dicomDir.set(43, new Integer(0));

		FileMetaInformation.setFileMetaInformation(dicomDir, JdtUtil.getUid(4098), 
				Uid.getRandomUid(),
				JdtUtil.getUid(TRANSFER_SYNTAX),
				"1.2.840.114202.5.1"); //$NON-NLS-1$

		// Records must all be in the sequence before computing offsets, since each offset depends
		// on the encoding of every item before it.
		createDirectoryRecordSequence(dicomDir);
		computeOffsets(dicomDir);
		
		return dicomDir;
	}

	/**
	 * Relies on addToDirectory and populateChildOffsets walking the tree in the same depth-first
	 * order, so sequence index seq matches the record being visited.
	 */
	private void computeOffsets(DicomObject dicomDir) throws DicomException {
		populateChildOffsets(dicomDir, mRoot, 0);
	}
	/**
	 * Computes the offsets of the DirectoryRecordSequence items for the
	 * children of the given record, recursively. An
	 * OffsetOfTheNextDirectoryRecord of 0 indicates the last sibling.
	 * 
	 * Each node of the tree is visited once, in the same order
	 * as it was added to the DirectoryRecordSequence.
	 * @param dicomDir The DicomObject containing the DirectoryRecordSequence.
	 * @param dicomDirRecord The DirectoryRecord in which to place the offset.
	 * @param seq The sequence index of the first child of dicomDirRecord.
	 * @return The updated sequence number after processing all children.
	 */
	private int populateChildOffsets(DicomObject dicomDir, DicomDir.DirectoryRecord dicomDirRecord, int seq) throws DicomException {
		long offset1stSibling = 0L;
		DicomObject prevDicomObject = null;
		// Offset of last sibling stored (result from calculateOffset) stored here.
		// Needed to calculate offset from root.
		long offsetLastSibling = 0L;
		for (Iterator i = dicomDirRecord.getChildren().iterator(); i.hasNext();) {
			DicomDir.DirectoryRecord subRec = (DicomDir.DirectoryRecord) i.next();
			
			// The offset always points to sequence item, not including metadata or heading.
			offsetLastSibling = calculateOffset(dicomDir, seq);
			
			// An offset of 0 marks "not yet set"; a real item offset is never 0 because header
			// elements precede the sequence.
			if (offset1stSibling == 0L) {
				// First iteration: Remember offset to list of children
				offset1stSibling = offsetLastSibling;
			}
			
			if (prevDicomObject != null) {
				// Link the previous sibling to this one
				// (skipped first time through loop)
				prevDicomObject.set(45, new Long(offsetLastSibling));
			}
			
			// Remember the current so the next time through the loop, we can populate 
			// the sibling link
			prevDicomObject = subRec.getDicomObject();
			// The index advances past this record before its children are processed, since
			// children directly follow their parent in the sequence.
			seq++;

			// Process children, recursively. 
			seq = populateChildOffsets(dicomDir, subRec, seq);
		} // end of all children.
		
		// All siblings done. Select which dicomdirRecord we are in and set the first and last offsets appropriately.
		if (dicomDirRecord == mRoot) {
			// At root, set the top-level directory.
			dicomDir.set(41, new Long(offset1stSibling));
			// For a root with no children, both top-level offsets stay 0.
			dicomDir.set(42, new Long(offsetLastSibling));
		} else {
			// At current-level, set the low-level directory.
			dicomDirRecord.getDicomObject().set(47,
					new Long(offset1stSibling));
		}

		return seq;
	} 
	
	/**
	 * Calculate the offset to the given record sequence item in this
	 * DicomObject. The offset is measured in bytes from the beginning of the
	 * encoding.
	 * 
	 * @param dicomDirIndexOfSeq The DicomObject containing the DirectoryRecordSequence.
	 * @param x The sequence item index (0-based).
	 * @return The offset.
	 */
	private long calculateOffset(final DicomObject dicomDirIndexOfSeq, final int x) {
		return dicomDirIndexOfSeq.calculateOffset(44, x, TRANSFER_SYNTAX, SEQUENCE_UNDEFINED, GROUP_LENGTHS);
	}

	/**
	 * Populate the directory records sequence from the data in the given
	 * DicomDir object.
	 * @throws DicomException
	 */
	private void createDirectoryRecordSequence(DicomObject dicomDir) throws DicomException {
		// Add all records to sequence, populating the offsets last.
		addToDirectory(dicomDir, mRoot, 0);
	}

	/**
	 * Recursive add method to directory record sequence of all nodes (except
	 * the invisible root node).
	 * @param dicomDir The dicomObject.
	 * @param dicomDirRecord The record to add to the set. The record's children
	 *               will be added too.
	 * @param dirSeq The index the current dicomDirRecord will be added to.
	 * @return The updated index after adding all children of root.
	 */
	private int addToDirectory(DicomObject dicomDir, DicomDir.DirectoryRecord dicomDirRecord, int dirSeq) throws DicomException {

		// Add all nodes to flattened DirectoryRecordSequence
		// except the root (that is what DicomDir is in Java).
		if (dicomDirRecord != mRoot) {
			// Records are stored depth-first: a parent item is followed by all of its descendants
			// before the next sibling.
			dicomDir.set(44, dicomDirRecord.getDicomObject(), dirSeq);
			dirSeq++;
		}
		for (Iterator it = dicomDirRecord.getChildren().iterator(); it .hasNext();) {
			DicomDir.DirectoryRecord element = (DicomDir.DirectoryRecord) it.next();
			dirSeq = addToDirectory(dicomDir, element, dirSeq);
		}
		
		return dirSeq;
	}

}
