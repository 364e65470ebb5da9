/*
 * Builds, once per instance, a fixed table of print-related DIMSE status entries, each pairing a
 * SOP class UID with a numeric status code, a warning or failure type and a text. The constructor
 * creates the list and fills it through addEntries, which calls addStatus once per entry.
 * getStatusList then hands that same list to callers. A status code alone does not identify an
 * entry: the same number recurs under several SOP classes, sometimes with a different meaning, so
 * any lookup has to match on both the class UID and the code.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DimseStatus;
import com.syrobex.datamodels.dicom.DimseStatus.StatusType;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the DIMSE status codes known for the DICOM print SOP classes.
 */
public class DicomPrintDimseStatusList {

	/**
	 * Holds DimseStatus objects in the order addEntries adds them. It is filled only during
	 * construction and, because getStatusList returns it directly, it is shared with every caller
	 * of that method.
	 */
	private final List mStatusList;

	/**
	 * Each entry is filed under one of these UIDs, and they are the only class keys used anywhere
	 * in the table.
	 */
	private static final String BASIC_FILM_SESSION_SOP_CLASS = "1.2.840.10008.5.1.1.1";
	private static final String BASIC_FILM_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.2";
	private static final String BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.4";
	/**
	 * The color image box UID extends the grayscale one by a trailing component, so the two must
	 * be compared as whole strings, not by prefix.
	 */
	private static final String BASIC_COLOR_IMAGE_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.4.1";
	private static final String PRESENTATION_LUT_SOP_CLASS = "1.2.840.10008.5.1.1.23";
	private static final String PULL_PRINT_REQUEST_SOP_CLASS = "1.2.840.10008.5.1.1.31";
	private static final String BASIC_PRINT_IMAGE_OVERLAY_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.24.1";

	/**
	 * Each new instance builds its own full table. The list must exist before addEntries runs,
	 * since addStatus appends to it.
	 */
	public DicomPrintDimseStatusList() {
		mStatusList = new ArrayList();
		addEntries();
	}

	/**
	 * Returns the internal list itself, not a copy, so anything a caller adds or removes changes
	 * the table that later callers of this instance see.
	 */
	public List getStatusList() {
		return mStatusList;
	}

	/**
	 * Wraps the four values in a DimseStatus and appends it. There is no check for a repeated
	 * class and code pair, so each call yields its own entry.
	 */
	private void addStatus(final String sopClass,
						   final int status,
						   final StatusType type,
						   final String description) {
		final DimseStatus code = new DimseStatus(sopClass, status, type, description);
		mStatusList.add(code);
	}

	/**
	 * Entries are grouped by SOP class. In every call, a code in the 0xB6xx block is typed WARNING
	 * and one in the 0xC6xx block is typed FAILURE, so a new entry should keep that split.
	 */
	private void addEntries() {
		// Film session codes come first. Several of the image size warnings and failures here are
		// repeated word for word under the film box class below.
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xB600, DimseStatus.WARNING,
				"Memory allocation not supported");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xB601, DimseStatus.WARNING,
				"Film session printing (collation) is not supported");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xB602, DimseStatus.WARNING,
				"Film Session SOP Instance hierarchy does not contain Image Box SOP Instances (empty page)");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xB604, DimseStatus.WARNING,
				"Image size is larger than image box size, the image has been demagnified.");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xB609, DimseStatus.WARNING,
				"Image size is larger than the Image Box size. The Image has been cropped to fit.");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xB60A, DimseStatus.WARNING,
				"Image size or Combined Print Image size is larger than the Image Box size. " +
						"Image or Combined Print Image has been decimated to fit.");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xC600, DimseStatus.FAILURE,
				"Film Session SOP Instance hierarchy does not contain Film Box SOP Instances");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xC601, DimseStatus.FAILURE,
				"Unable to create Print Job SOP Instance; print queue is full");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xC603, DimseStatus.FAILURE,
				"Image size is larger than image box size");
		addStatus(BASIC_FILM_SESSION_SOP_CLASS, 0xC613, DimseStatus.FAILURE,
				"Combined Print Image size is larger than the Image Box size");

		// Film box entries. Here 0xC616 means an unprinted Film Box blocks creating a new one,
		// while the same code under the image overlay box class at the end means cropping is not
		// supported.
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xB605, DimseStatus.WARNING,
				"Requested Min Density or Max Density outside of printer's operating range. " +
						"The printer will use its respective minimum or maximum density value instead.");
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xC616, DimseStatus.FAILURE,
				"There is an existing Film Box that has not been printed and N-ACTION at " +
						"the Film Session level is not supported. A new Film Box will not be created when a " +
						"previous Film Box has not been printed.");

		// 0xB603 is the empty page warning for the film box class, whereas the film session class
		// uses 0xB602 for its own empty page.
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xB603, DimseStatus.WARNING,
				"Film Box SOP Instance hierarchy does not contain Image Box SOP Instances (empty page)");
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xB604, DimseStatus.WARNING,
				"Image size is larger than image box size, the image has been demagnified.");
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xB609, DimseStatus.WARNING,
				"Image size is larger than the Image Box size. The Image has been cropped to fit.");
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xB60A, DimseStatus.WARNING,
				"Image size or Combined Print Image size is larger than the Image Box size. " +
						"Image or Combined Print Image has been decimated to fit.");
		// The film box class files the full print queue text under 0xC602, while the film session
		// class uses 0xC601 for the same text.
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xC602, DimseStatus.FAILURE,
				"Unable to create Print Job SOP Instance; print queue is full");
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xC603, DimseStatus.FAILURE,
				"Image size is larger than image box size");
		addStatus(BASIC_FILM_BOX_SOP_CLASS, 0xC613, DimseStatus.FAILURE,
				"Combined Print Image size is larger than the Image Box size");

		// Grayscale and color image box entries carry the same codes, except 0xB605, the density
		// range warning, which only the grayscale class has.
		addStatus(BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS, 0xB604, DimseStatus.WARNING,
				"Image size larger than image box size, the image has been demagnified.");
		addStatus(BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS, 0xB605, DimseStatus.WARNING,
				"Requested Min Density or Max Density outside of printer's operating range. " +
						"The printer will use its respective minimum or maximum density value instead.");
		addStatus(BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS, 0xB609, DimseStatus.WARNING,
				"Image size is larger than the Image Box size. The Image has been cropped to fit.");
		addStatus(BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS, 0xB60A, DimseStatus.WARNING,
				"Image size or Combined Print Image size is larger than the Image Box size. " +
						"The Image or Combined Print Image has been decimated to fit.");
		addStatus(BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS, 0xC603, DimseStatus.FAILURE,
				"Image size is larger than image box size");
		addStatus(BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS, 0xC605, DimseStatus.FAILURE,
				"Insufficient memory in printer to store the image");
		addStatus(BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS, 0xC613, DimseStatus.FAILURE,
				"Combined Print Image size is larger than the Image Box size");

		addStatus(BASIC_COLOR_IMAGE_BOX_SOP_CLASS, 0xB604, DimseStatus.WARNING,
				"Image size larger than image box size, the image has been demagnified.");
		addStatus(BASIC_COLOR_IMAGE_BOX_SOP_CLASS, 0xB609, DimseStatus.WARNING,
				"Image size is larger than the Image Box size. The Image has been cropped to fit.");
		addStatus(BASIC_COLOR_IMAGE_BOX_SOP_CLASS, 0xB60A, DimseStatus.WARNING,
				"Image size or Combined Print Image size is larger than the Image Box size. " +
						"The Image or Combined Print Image has been decimated to fit.");
		addStatus(BASIC_COLOR_IMAGE_BOX_SOP_CLASS, 0xC603, DimseStatus.FAILURE,
				"Image size is larger than image box size");
		addStatus(BASIC_COLOR_IMAGE_BOX_SOP_CLASS, 0xC605, DimseStatus.FAILURE,
				"Insufficient memory in printer to store the image");
		addStatus(BASIC_COLOR_IMAGE_BOX_SOP_CLASS, 0xC613, DimseStatus.FAILURE,
				"Combined Print Image size is larger than the Image Box size");

		// The presentation LUT class has a single entry: the same density range warning as the
		// film box and grayscale image box classes.
		addStatus(PRESENTATION_LUT_SOP_CLASS, 0xB605, DimseStatus.WARNING,
				"Requested Min Density or Max Density outside of printer's operating range. " +
						"The printer will use its respective minimum or maximum density value instead.");

		// Pull print request entries. The codes here have their own meanings: for example, 0xB604
		// is an unsupported Annotation Box and 0xB605 an unsupported Image Overlay Box, not the
		// image size and density warnings those numbers carry under the other classes.
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB600, DimseStatus.WARNING, "Memory allocation not supported");
		// 0xB600 is added twice for this class with two texts, giving two separate entries in the
		// list, the earlier one first.
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB600, DimseStatus.WARNING, "Memory allocation not supported (see H.4.1.2.1.2)");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB601, DimseStatus.WARNING, "Film session printing (collation) is not supported");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB602, DimseStatus.WARNING, "Film Session does not contain Image Boxes (empty Page)");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB603, DimseStatus.WARNING, "Film Box does not contain Image Boxes");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB604, DimseStatus.WARNING, "Annotation Box not supported, image printed without annotation.");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB605, DimseStatus.WARNING, "Image Overlay Box not supported, image printed without overlay.");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB606, DimseStatus.WARNING, "Presentation LUT not supported, image printed without applying any Presentation LUT.");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB608, DimseStatus.WARNING, "Presentation LUT not supported at Image Box level, image printed with Film Box Presentation LUT");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB609, DimseStatus.WARNING, "Image size is larger than the Image Box size. The Image has been cropped to fit.");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xB60A, DimseStatus.WARNING, "Image size or Combined Print Image size is larger than the Image Box size. Image or Combined Print Image has been decimated to fit.");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC600, DimseStatus.FAILURE, "Stored Print Storage SOP Instance does not contain Film Boxes");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC601, DimseStatus.FAILURE, "Unable to create Print Job SOP Instance; print queue is full");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC602, DimseStatus.FAILURE, "Print queue is full");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC603, DimseStatus.FAILURE, "Image Size is larger than image box size (by using the specified magnification value)");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC605, DimseStatus.FAILURE, "Insufficient Memory to store image");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC607, DimseStatus.FAILURE, "Stored Print Storage SOP Instance not available from Retrieve AE");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC608, DimseStatus.FAILURE, "Image SOP Instance not available from Retrieve AE");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC609, DimseStatus.FAILURE, "in retrieving Stored Print Storage SOP Instance");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC60A, DimseStatus.FAILURE, "in retrieving Image SOP Instance");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC60B, DimseStatus.FAILURE, "Unknown Retrieve AE title");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC60C, DimseStatus.FAILURE, "Print request rejected because printer cannot handle color images");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC60D, DimseStatus.FAILURE, "Stored Print Storage SOP Instance does not contain Image Boxes (empty page)");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC60E, DimseStatus.FAILURE, "Annotation Box not supported");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC60F, DimseStatus.FAILURE, "Image Overlay Box not supported");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC610, DimseStatus.FAILURE, "Presentation LUT not supported");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC613, DimseStatus.FAILURE, "Combined Print Image size is larger than the Image Box size");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC614, DimseStatus.FAILURE, "Presentation LUT not supported at Image Box level");
		addStatus(PULL_PRINT_REQUEST_SOP_CLASS, 0xC615, DimseStatus.FAILURE, "Unable to establish an Association with the Retrieve AE");
		
		// The overlay box class has one entry. See the film box 0xC616 entry above for the other
		// meaning of that code.
		addStatus(BASIC_PRINT_IMAGE_OVERLAY_BOX_SOP_CLASS, 0xC616, DimseStatus.FAILURE, "Combined Print Image requires cropping to fit Image Box. This is not supported in this SOP Class.");
	}
} // End of class DicomPrintDimseStatusList.
