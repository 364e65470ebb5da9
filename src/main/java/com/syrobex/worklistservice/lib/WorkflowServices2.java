/*
 * Extends WorkflowServices1 with reservation on behalf of an explicit WorklistUser, and a call
 * returning a raw, element-untyped List.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

public interface WorkflowServices2 extends WorkflowServices1 {

	public void reserveForDictationByUser(WorklistUser iUser, WorkflowItemId iWorkflowItemId) throws ServiceException;

	public List getDictatingUsers() throws ServiceException;

}
