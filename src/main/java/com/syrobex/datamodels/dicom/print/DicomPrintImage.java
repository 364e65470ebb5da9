/*
 * Pairs a DICOM object with a width value, both fixed at construction and only read back through
 * the getters.
 */
package com.syrobex.datamodels.dicom.print;

import com.garberex.dicom.DicomObject;

public class DicomPrintImage {

	private final DicomObject mImage;
	private final double mWidth;

	public DicomPrintImage(final DicomObject image, final double width) {
		mImage = image;
		mWidth = width;
	}

	public double getWidth() {
		return mWidth;
	}

	public DicomObject getDicomObject() {
		return mImage;
	}
}
