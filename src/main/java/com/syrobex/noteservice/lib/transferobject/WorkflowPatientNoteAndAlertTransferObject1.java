/*
 * Transfer form of WorkflowPatientNoteAndAlert that stores the two Optionals as nullable fields:
 * the constructor unwraps them with orNull, and readResolve wraps them again with fromNullable.
 */
package com.syrobex.noteservice.lib.transferobject;

import com.google.common.base.Optional;
import com.syrobex.datamodels.workflownote.WorkflowPatientNote;
import com.syrobex.noteservice.lib.WorkflowPatientNoteAndAlert;

public class WorkflowPatientNoteAndAlertTransferObject1 {
	private WorkflowPatientNote mPatientNote;
	private WorkflowPatientNote mPatientAlert;
	
	public WorkflowPatientNoteAndAlertTransferObject1() {
	}
	
	public WorkflowPatientNoteAndAlertTransferObject1(WorkflowPatientNoteAndAlert src) {
		mPatientNote = src.getPatientNote().orNull();
		mPatientAlert = src.getPatientAlert().orNull();
	}
	
	public WorkflowPatientNoteAndAlert readResolve() {
		// A null field becomes Optional.absent(), so the rebuilt object never fails its
		// constructor's null checks.
		return new WorkflowPatientNoteAndAlert(
				Optional.fromNullable(mPatientNote),
				Optional.fromNullable(mPatientAlert));
	}
}
