/*
 * Holds the code, code system and display name of a CodedValue as strings, and builds a new
 * CodedValue from the same three values, in that order, in readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.mmodal.cds.service.vocab.CodedValue;

public class MultiModalCodedValueTransferObject1 {

	public static final String OLD_MULTI_MODAL_CODED_VALUE_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalCodedValueTransferObject1"; //$NON-NLS-1$
	private String mCode;
	private String mCodeSystem;
	private String mDisplayName;
	
	/**
	 * All three strings stay null, so readResolve on an instance built here passes three nulls.
	 */
	public MultiModalCodedValueTransferObject1() {
	}
	
	public MultiModalCodedValueTransferObject1(CodedValue codedValue) {
		mCode = codedValue.getCode();
		mCodeSystem = codedValue.getCodeSystem();
		mDisplayName = codedValue.getDisplayName();
	}
	
	public CodedValue readResolve() {
		return new CodedValue(mCode, mCodeSystem, mDisplayName);
	}
}
