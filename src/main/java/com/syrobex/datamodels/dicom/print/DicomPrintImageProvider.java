/*
 * Gives print images by index, up to a reported count; getImage may throw DicomException.
 */
package com.syrobex.datamodels.dicom.print;

import com.garberex.dicom.DicomException;

public interface DicomPrintImageProvider {

	int getNumberOfImages();
	DicomPrintImage getImage(int i) throws DicomException;
	void dispose();
}
