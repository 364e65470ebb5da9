/*
 * Immutable pair of an optional patient note and an optional patient alert, both
 * WorkflowPatientNote values. A missing note or alert is an absent Optional rather than null, so
 * equals, hashCode and toString call into both fields without null checks.
 */
package com.syrobex.noteservice.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.syrobex.datamodels.workflownote.WorkflowPatientNote;

public class WorkflowPatientNoteAndAlert {
	
	private final Optional<WorkflowPatientNote> mPatientNote;
	private final Optional<WorkflowPatientNote> mPatientAlert;
	
	/**
	 * checkNotNull throws NullPointerException on a null Optional; pass Optional.absent() when
	 * there is no note or alert.
	 */
	public WorkflowPatientNoteAndAlert(Optional<WorkflowPatientNote> patientNote, Optional<WorkflowPatientNote> patientAlert) {
		mPatientNote = Preconditions.checkNotNull(patientNote);
		mPatientAlert = Preconditions.checkNotNull(patientAlert);
	}
	
	public Optional<WorkflowPatientNote> getPatientNote() {
		return mPatientNote;
	}
	
	public Optional<WorkflowPatientNote> getPatientAlert() {
		return mPatientAlert;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares, so equal objects get equal hashes; the
		// result is 31*(31+alertHash)+noteHash.
		result = prime * result + mPatientAlert.hashCode();
		result = prime * result + mPatientNote.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorkflowPatientNoteAndAlert other = (WorkflowPatientNoteAndAlert) obj;
		if (!mPatientAlert.equals(other.mPatientAlert))
			return false;
		if (!mPatientNote.equals(other.mPatientNote))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "WorkflowPatientNoteAndAlert [mPatientNote=" + getPatientNote() + ", mPatientAlert=" + getPatientAlert() + "]";
	}
}
