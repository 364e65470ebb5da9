/*
 * Captures the eight properties of a DocumentModel (author, specialty, content, creation time,
 * description, object id, reason for change and work type) and rebuilds a DocumentModel in
 * readResolve. The Time, ObjectId and CodedValue values are kept as the objects the getters
 * return, not as strings.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.Time;
import com.mmodal.cds.service.context.DocumentModel;
import com.mmodal.cds.service.vocab.CodedValue;

public class MultiModalDocumentModelTransferObject1 {

	public static final String OLD_MULTI_MODAL_DOCUMENT_MODEL_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalDocumentModelTransferObject1"; //$NON-NLS-1$
	private String mAuthor;
	private CodedValue mAuthorSpeciality;
	private String mContent;
	private Time mCreated;
	private String mDescription;
	private ObjectId mObjectId;
	private String mReasonForChange;
	private CodedValue mWorktype;
	
	public MultiModalDocumentModelTransferObject1() {
	}
	
	public MultiModalDocumentModelTransferObject1(DocumentModel documentModel) {
		mAuthor = documentModel.getAuthor();
		mAuthorSpeciality = documentModel.getAuthorSpeciality();
		mContent = documentModel.getContent();
		mCreated = documentModel.getCreated();
		mDescription = documentModel.getDescription();
		mObjectId = documentModel.getObjectId();
		mReasonForChange = documentModel.getReasonForChange();
		mWorktype = documentModel.getWorktype();
	}
	
	public DocumentModel readResolve() {
		// Argument order is the same as the field declaration order above.
		return new DocumentModel(mAuthor, mAuthorSpeciality, mContent, mCreated, mDescription, mObjectId, mReasonForChange, mWorktype);
	}
}
