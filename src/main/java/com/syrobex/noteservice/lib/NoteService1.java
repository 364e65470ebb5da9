/*
 * Remote operations of the note service, as exposed by proxies from NoteClient.
 */
package com.syrobex.noteservice.lib;

import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

public interface NoteService1 {

	public WorkflowPatientNoteAndAlert getMostRecentPatientNoteAndAlert(String patientId) throws ServiceException;
	
	/**
	 * Raw List: the element type is not stated, so callers cast each element.
	 */
	public List getOrderNotes(String orderFillerId) throws ServiceException;
	
	public WorkflowOrderNote addOrderNote(WorkflowOrderNote note) throws ServiceException;
}
