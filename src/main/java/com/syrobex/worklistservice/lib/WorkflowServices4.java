/*
 * Adds two report-signing calls to the WorkflowServices3 contract, each taking one WorkflowItemId,
 * a Date timestamp and a String signature.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Date;

public interface WorkflowServices4 extends WorkflowServices3 {

	public void signDictationReport(WorkflowItemId iOrder, Date iTimestamp, String iSignature) throws ServiceException;

	public void signAddendumReport(WorkflowItemId iOrder, Date iTimestamp, String iSignature) throws ServiceException;

}
