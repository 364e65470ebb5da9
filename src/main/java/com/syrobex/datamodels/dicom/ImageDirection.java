/*
 * Six anatomical directions, each holding its one-letter code and the code of its opposite; a
 * static map from letter to constant backs the lookups, which uppercase the letter and return null
 * for an unknown one.
 */
package com.syrobex.datamodels.dicom;

import java.util.HashMap;
import java.util.Map;

public enum ImageDirection {
	
	Anterior("A", "P"),
	Posterior("P", "A"),
	
	Right("R", "L"),
	Left ("L", "R"),
	
	Head ("H", "F"),
	Foot ("F", "H");

    ImageDirection(String letterId, String oppositeLetterId) {
		mLetterId = letterId;
		mOppositeLetterId = oppositeLetterId;
		
		register(this);
	}
    
    public String getLetterId() {
    	return mLetterId;
    }
    
    public ImageDirection getOppositeDirection() {
    	return lookupByLetterId(mOppositeLetterId);
    }
    
    public static ImageDirection lookupByLetterId(String letterId) {
    	return (ImageDirection) mOrientationsById.get(letterId.toUpperCase());
    }
    
	private static void register(ImageDirection direction) {
		// Enum constants are built before the class's static fields are set up, so the map is
		// created here on the first registration.
		if (mOrientationsById == null) {
			mOrientationsById = new HashMap();
		}
		
		mOrientationsById.put(direction.getLetterId(), direction);
	}
	
	private final String mLetterId;
	private final String mOppositeLetterId;
	
	private static Map mOrientationsById;
}
