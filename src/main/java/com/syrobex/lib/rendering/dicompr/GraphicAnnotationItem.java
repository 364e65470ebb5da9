/*
 * Immutable value for one graphic annotation: its layer id, its index in the annotation sequence
 * and the images it refers to. Equality and hashing cover all three fields, the list compared
 * element by element in order, so items built from equal inputs act as the same key in maps and
 * sets.
 */
package com.syrobex.lib.rendering.dicompr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphicAnnotationItem {
	private final String mLayerId;
	private final int mItemNumber;
	private final List mReferencedImages;

	public GraphicAnnotationItem(String layerId, int itemNumber, List referencedImages) {
		this.mLayerId = layerId;
		this.mItemNumber = itemNumber;
		// Copies into an unmodifiable list, so later changes to the caller's list do not show
		// here; a null list throws NullPointerException from the ArrayList constructor.
		this.mReferencedImages = Collections.unmodifiableList(new ArrayList(referencedImages));
	}

	public String getLayerId() {
		return mLayerId;
	}

	public int getItemNumber() {
		return mItemNumber;
	}

	public List getReferencedImages() {
		return mReferencedImages;
	}

	@Override
	public String toString() {
		// Output ends with a space; item 0 on layer L with no images prints as
		// GraphicAnnotationItem [0, L, []] followed by that space.
		return String.format("%s [%s, %s, %s] ", getClass().getSimpleName(), mItemNumber, mLayerId,
				mReferencedImages);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mItemNumber;
		result = prime * result + ((mLayerId == null) ? 0 : mLayerId.hashCode());
		result = prime * result + ((mReferencedImages == null) ? 0 : mReferencedImages.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so an instance of a subclass is never equal to this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		GraphicAnnotationItem other = (GraphicAnnotationItem) obj;
		if (mItemNumber != other.mItemNumber) {
			return false;
		}
		if (mLayerId == null) {
			if (other.mLayerId != null) {
				return false;
			}
		} else if (!mLayerId.equals(other.mLayerId)) {
			return false;
		}
		if (mReferencedImages == null) {
			if (other.mReferencedImages != null) {
				return false;
			}
		} else if (!mReferencedImages.equals(other.mReferencedImages)) {
			return false;
		}
		return true;
	}
}
