/*
 * Holds the description of one mammography image view in final fields: a laterality, one main view
 * code and a set of modifier codes. Both factories end in the constructor, which rejects a null
 * laterality. Equality and hashing cover all three fields, so two views match only when
 * laterality, main code and modifier set are all equal. The text form comes from
 * MammographyViewUtils.getUiString.
 */
package com.syrobex.datamodels.dicom.mammography;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.ImageLaterality;

import java.util.Set;

public class MammographyView {
	/**
	 * Varargs form: the codes are gathered with finalSet, so a repeated modifier collapses into
	 * one set entry before the set form is called.
	 */
	public static MammographyView create(ImageLaterality laterality, MammographyViewCode root,
			MammographyViewCode... modifiers) {
		return create(laterality, root, CollectionUtilities.finalSet(modifiers));
	}

	public static MammographyView create(ImageLaterality laterality, MammographyViewCode root,
			Set<MammographyViewCode> modifiers) {
		return new MammographyView(laterality, root, modifiers);
	}
	private final ImageLaterality mLaterality;
	private final MammographyViewCode mView;
	private final Set<MammographyViewCode> mModifiers;

	public MammographyView(ImageLaterality imageLaterality, MammographyViewCode root, Set<MammographyViewCode> modifiers) {
		// Laterality is the only argument checked for null; modifiers pass through finalSet and
		// root is stored as given.
		if (imageLaterality == null) {
			throw new NullPointerException("Image laterality cannot be null");
		}
		mView = root;
		mModifiers = CollectionUtilities.finalSet(modifiers);
		mLaterality = imageLaterality;
	}

	public MammographyViewCode getView() {
		return mView;
	}

	public Set<MammographyViewCode> getModifiers() {
		return mModifiers;
	}

	public ImageLaterality getLaterality() {
		return mLaterality;
	}

	@Override
	public String toString() {
		return MammographyViewUtils.getUiString(this);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, with a null field counting as zero,
		// so equal views always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mLaterality == null) ? 0 : mLaterality.hashCode());
		result = prime * result + ((mModifiers == null) ? 0 : mModifiers.hashCode());
		result = prime * result + ((mView == null) ? 0 : mView.hashCode());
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
		// Comparing getClass rather than using instanceof means an instance of a subclass never
		// equals a plain MammographyView.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MammographyView other = (MammographyView) obj;
		if (mLaterality == null) {
			if (other.mLaterality != null) {
				return false;
			}
		} else if (!mLaterality.equals(other.mLaterality)) {
			return false;
		}
		if (mModifiers == null) {
			if (other.mModifiers != null) {
				return false;
			}
		} else if (!mModifiers.equals(other.mModifiers)) {
			return false;
		}
		if (mView == null) {
			if (other.mView != null) {
				return false;
			}
		} else if (!mView.equals(other.mView)) {
			return false;
		}
		return true;
	}
}
