package com.syrobex.datamodels.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * These are the laterality values defined by Dicom for use in attributes such as Image Laterality.
 * A look up utility is provided to find a known value based on its Dicom value.
 * 
 * 
 */

public enum ImageLaterality {
	
	Left("L"),
	Right("R"),
	Unpaired("U"),
	Both("B");
	
	private final String mDicomValue;
	
	private static Map mLateralityByDicomValue;
	
	public String getDicomValue() {
		return mDicomValue;
	}
	
	/** Look up a DICOM laterality type by code string */
	public static ImageLaterality lookup(String code) {
		// Matching is exact and case-sensitive; callers must trim and upper-case first, and
		// unknown codes return null.
		return (ImageLaterality) mLateralityByDicomValue.get(code);
	}
	
	ImageLaterality(String dicomValue) {
		mDicomValue = dicomValue;
        
        // Constants are built before static initializers run, so registration creates the map
        // itself and never resets it.
        if (dicomValue != null) {
            register(this);
        }
	}
	
    private void register(ImageLaterality laterality) {
        if (mLateralityByDicomValue == null) {
            mLateralityByDicomValue = new HashMap();
        }
        
        mLateralityByDicomValue.put(laterality.getDicomValue(), laterality);
    }
}
