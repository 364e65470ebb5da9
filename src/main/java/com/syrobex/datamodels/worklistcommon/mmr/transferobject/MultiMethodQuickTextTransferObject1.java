/*
 * Copies the nine properties of a MultiMethodQuickText into plain fields through its getters, and
 * builds a MultiMethodQuickText with the same values in readResolve. The copying constructor calls
 * getters on its argument directly, so a null quick text throws NullPointerException.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.ContentType;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.NameSpace;
import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;

public class MultiMethodQuickTextTransferObject1 {
	
	public static final String OLD_MULTI_METHOD_QUICK_TEXT_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiMethodQuickTextTransferObject1"; //$NON-NLS-1$

	private NameSpace mNameSpace;;
	private String mId;
	private String mName;
	private String mContent;
	private ContentType mContentType;
	private String mOwner;
	private SharingScope mSharingScope;
	private String mRevisionId;
	private String mDescription;
	
	/**
	 * Leaves every field null, and readResolve passes those nulls straight to the
	 * MultiMethodQuickText constructor.
	 */
	public MultiMethodQuickTextTransferObject1() {
	}

	public MultiMethodQuickTextTransferObject1(MultiMethodQuickText quickText) {
		mNameSpace = quickText.getNameSpace();
		mId = quickText.getId();
		mName = quickText.getName();
		mContent = quickText.getContent();
		mContentType = quickText.getContentType();
		mOwner = quickText.getOwner();
		mSharingScope = quickText.getSharingScope();
		mRevisionId = quickText.getRevisionId();
		mDescription = quickText.getDescription();
	}
	
	public MultiMethodQuickText readResolve() {
		// The arguments are not in field order: description comes fourth, before content, to match
		// the constructor's parameter list.
		return new MultiMethodQuickText(mNameSpace, mId, mName, mDescription, mContent, mContentType, mOwner, mSharingScope, mRevisionId);
	}
}
