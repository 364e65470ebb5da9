/*
 * Stores a ContentType as its name string, and turns it back into a ContentType through
 * ContentType.fromString when readResolve is called.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.syrobex.datamodels.worklistcommon.mmr.ContentType;

public class ContentTypeTransferObject1 {

	/**
	 * Fully qualified name of the class with the same name in the reportworkflow package, not this
	 * one.
	 */
	public static final String OLD_CONTENT_TYPE_TRANSFER_OBJECT = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.ContentTypeTransferObject1"; //$NON-NLS-1$
	
	private String mContentTypeName;
	
	public ContentTypeTransferObject1() {
	}

	public ContentTypeTransferObject1(ContentType contentType) {
		mContentTypeName = contentType.getContentTypeName();
	}
	
	public ContentType readResolve() {
		return ContentType.fromString(mContentTypeName);
	}
}
