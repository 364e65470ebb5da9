/*
 * Defines the wire rules for the note service as a singleton. Its constructor registers a transfer
 * class for each of seven domain types and one exception type. It reports NoteService1 as its API,
 * with minor version "0". NoteClient passes the instance to its Service, so these registrations
 * become part of the note client's setup.
 */
package com.syrobex.noteservice.lib;

import com.syrobex.datamodels.user.JobFunctionType;
import com.syrobex.datamodels.user.transferobject.JobFunctionTypeTransferObject1;
import com.syrobex.datamodels.workflownote.PersonName;
import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.datamodels.workflownote.WorkflowOrderNoteHeader;
import com.syrobex.datamodels.workflownote.WorkflowPatientNote;
import com.syrobex.datamodels.workflownote.WorkflowPatientNoteHeader;
import com.syrobex.datamodels.workflownote.transferobject.PersonNameTransferObject1;
import com.syrobex.datamodels.workflownote.transferobject.WorkflowOrderNoteHeaderTransferObject1;
import com.syrobex.datamodels.workflownote.transferobject.WorkflowOrderNoteTransferObject1;
import com.syrobex.datamodels.workflownote.transferobject.WorkflowPatientNoteHeaderTransferObject1;
import com.syrobex.datamodels.workflownote.transferobject.WorkflowPatientNoteTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.noteservice.lib.transferobject.WorkflowPatientNoteAndAlertTransferObject1;

public class NoteProtocol1 extends AbstractApplicationProtocol {

	private static final String MINOR_VERSION = "0";
	/**
	 * Created eagerly during class initialisation, so the constructor's registrations run once,
	 * before getInstance can return it.
	 */
	private final static NoteProtocol1 INSTANCE = new NoteProtocol1();

	/**
	 * Private so that INSTANCE stays the only NoteProtocol1; each addTransferClass call pairs a
	 * domain class with the transfer class that stands in for it.
	 */
	private NoteProtocol1() {
		addTransferClass(JobFunctionType.class, JobFunctionTypeTransferObject1.class);
		addTransferClass(PersonName.class, PersonNameTransferObject1.class);
		addTransferClass(WorkflowOrderNote.class, WorkflowOrderNoteTransferObject1.class);
		addTransferClass(WorkflowOrderNoteHeader.class, WorkflowOrderNoteHeaderTransferObject1.class);
		addTransferClass(WorkflowPatientNote.class, WorkflowPatientNoteTransferObject1.class);
		addTransferClass(WorkflowPatientNoteHeader.class, WorkflowPatientNoteHeaderTransferObject1.class);
		// Maps this library's own WorkflowPatientNoteAndAlert, whose transfer class turns its
		// Optional fields into nullable ones.
		addTransferClass(WorkflowPatientNoteAndAlert.class, WorkflowPatientNoteAndAlertTransferObject1.class);
		addException(NoteServiceException.class);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getServiceApi() {
		return NoteService1.class;
	}
	
	@Override
	public String getMinorVersion() {
		return MINOR_VERSION;
	}
	
	public static NoteProtocol1 getInstance() {
		return INSTANCE;
	}
}
