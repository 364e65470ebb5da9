package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.dicom.DicomAttribute;

/**
 * Transfer Object for a DicomAttribute; readResolve turns it back
 * into the model object.
 * @see com.syrobex.datamodels.dicom.DicomAttribute
 */
public class DicomAttributeTransferObject1 {

	private int mGroup = 0;
	private int mElement = 0;

	public DicomAttributeTransferObject1() { };

	public DicomAttributeTransferObject1(DicomAttribute attribute) {
		mGroup = attribute.getGroup();
		mElement = attribute.getElement();
	}

	/**
	 * Rebuilds the attribute through getInstance from the stored group and element pair, so only
	 * those two numbers travel.
	 */
	public DicomAttribute readResolve() {
		return DicomAttribute.getInstance(mGroup, mElement);
		}

}
