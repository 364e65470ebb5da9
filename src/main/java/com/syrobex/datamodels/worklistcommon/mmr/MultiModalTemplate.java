/*
 * Document template keyed by a required CodedValue. The code serves as the worktype, and the
 * display name, when not empty, is the label shown. It may carry a DocumentModel and an Owner.
 * Equality and hash code use all three fields, so the same coded value with a different model or
 * owner is a different template. A template counts as public unless its owner has type AUTHOR.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import StringUtilities.StringCheck;

import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;

public class MultiModalTemplate implements OwnedMultiModalEntity {
	public static final String ADDENDUM_WORKTYPE = "DefaultAddendum";

	private final CodedValue mCodedValue;
	private final DocumentModel mDocumentModel;
	/**
	 * Null means unowned, which isPublic treats as public.
	 */
	private Owner mOwner;

	public MultiModalTemplate(CodedValue codedValue, DocumentModel document) {
		// Creates an unowned, and therefore public, template.
		this(codedValue, document, null);
	}

	public MultiModalTemplate(CodedValue codedValue, DocumentModel document, Owner owner) {
		// Only the coded value is checked; the document model and owner may be null.
		if (codedValue == null) {
			throw new IllegalArgumentException("Coded value cannot be null");
		}

		mCodedValue = codedValue;
		mDocumentModel = document;
		mOwner = owner;
	}

	/**
	 * Falls back to the code when the display name is empty, so a coded value with code "Consult"
	 * and an empty display name shows "Consult".
	 */
	public String getDisplayName() {
		CodedValue cvCodedValue = getCodedValue();
		if (StringCheck.isStringEmpty(cvCodedValue.getDisplayName())) {
			return getWorktype();
		}
		return cvCodedValue.getDisplayName();
	}

	public String getWorktype() {
		return getCodedValue().getCode();
	}

	public DocumentModel getDocumentModel() {
		return mDocumentModel;
	}

	public String toString() {
		// Unlike getDisplayName there is no fallback here: a null display name prints as "null
		// (code)".
		return getCodedValue().getDisplayName() + " (" + getCodedValue().getCode() + ")";
	}

	public CodedValue getCodedValue() {
		return mCodedValue;
	}

	/**
	 * Having no owner, or a department or customer owner, counts as public; only AUTHOR ownership
	 * makes the template private.
	 */
	public boolean isPublic() {
		boolean isPublic = true;
		if (getOwner() != null) {
			isPublic = !getOwner().getOwnerType().equals(OwnerType.AUTHOR);
		}
		return isPublic;
	}

	@Override
	public Owner getOwner() {
		return mOwner;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields are combined in the same order equals compares them, keeping hashCode consistent
		// with equals.
		result = prime * result + ((mCodedValue == null) ? 0 : mCodedValue.hashCode());
		result = prime * result + ((mDocumentModel == null) ? 0 : mDocumentModel.hashCode());
		result = prime * result + ((mOwner == null) ? 0 : mOwner.hashCode());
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
		// Comparing exact classes means a subclass instance never equals a MultiModalTemplate.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MultiModalTemplate other = (MultiModalTemplate) obj;
		if (mCodedValue == null) {
			if (other.mCodedValue != null) {
				return false;
			}
		}
		else if (!mCodedValue.equals(other.mCodedValue)) {
			return false;
		}
		if (mDocumentModel == null) {
			if (other.mDocumentModel != null) {
				return false;
			}
		}
		else if (!mDocumentModel.equals(other.mDocumentModel)) {
			return false;
		}
		if (mOwner == null) {
			if (other.mOwner != null) {
				return false;
			}
		}
		else if (!mOwner.equals(other.mOwner)) {
			return false;
		}
		return true;
	}
}
