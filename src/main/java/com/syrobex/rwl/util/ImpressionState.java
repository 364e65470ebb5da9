/*
 * Fixed set of three impression states. Each has an optional icon loaded once through GuiCache, a
 * description and a rank that drives both sorting and equality.
 */
package com.syrobex.rwl.util;

import com.syrobex.rwl.util.ui.GuiCache;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImpressionState implements Comparable {

	public static final ImpressionState IMPRESSION_DISCREPANCY = new ImpressionState("impression_discrepancy.png", "With impression discrepancies", 1);
	public static final ImpressionState IMPRESSION = new ImpressionState("impression.png", "With impressions", 2);
	/**
	 * No image name is given, so getIcon returns null for this state.
	 */
	public static final ImpressionState NONE = new ImpressionState(null, "No impression", 3);
	
	private final ImageIcon mIcon;
	private final String mDescription;
	private final int mOrder;
	
	private ImpressionState(String imageName, String description, int order) {
		mIcon = (imageName != null) ? GuiCache.loadImage(imageName) : null;
		mDescription = description;
		mOrder = order;
	}

	public Icon getIcon() {
		return mIcon;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * The subtraction is reversed, so an ascending sort puts higher ranks first: NONE (3), then
	 * IMPRESSION (2), then IMPRESSION_DISCREPANCY (1). With ranks this small the subtraction
	 * cannot overflow.
	 */
	public int compareTo(ImpressionState o) {
		return o.mOrder - mOrder;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mOrder;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ImpressionState other = (ImpressionState)obj;
		if (mOrder != other.mOrder) return false;
		return true;
	}

	public int compareTo(Object obj) {
		return compareTo((ImpressionState)obj);
	}    
}
