/*
 * Declares the single-item dictation workflow contract: reserving, starting, extending, cancelling
 * and finishing dictation on one WorkflowItemId, plus addenda, emergency impressions, priority
 * changes, audio retrieval and a degraded-state check, each able to fail with ServiceException.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistAudio;
import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioId;
import com.syrobex.datamodels.worklist.WorklistImpression;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Date;

public interface WorkflowServices1 {

	public void startDictation(WorkflowItemId iWorkflowItemId) throws ServiceException;

	public void cancelDictation(WorkflowItemId iWorkflowItemId) throws ServiceException;

	public void extendDictation(WorkflowItemId iWorkflowItemId) throws ServiceException;

	/**
	 * Returns a WorklistAudioId, the same type getAudioFile accepts, so its result can be passed
	 * straight to getAudioFile to fetch the stored WorklistAudio.
	 */
	public WorklistAudioId finishDictation(WorkflowItemId iWorkflowItemId, Date iTimestamp, WorklistAudioData iAudioData) throws ServiceException;

	public WorklistAudioId addAddendum(WorkflowItemId iWorkflowItemId, Date iTimestamp, WorklistAudioData iAudioData) throws ServiceException;

	
	public void reserveForDictation(WorkflowItemId iWorkflowItemId) throws ServiceException;

	public void unreserveForDictation(WorkflowItemId iWorkflowItemId) throws ServiceException;

	public void addEmergencyImpression(WorkflowItemId iWorkflowItemId, WorklistImpression iImpression) throws ServiceException;

	public void modifyPriority(WorkflowItemId iWorkflowItemId, String iPriority) throws ServiceException;

	public WorklistAudio getAudioFile(WorklistAudioId iAudioId) throws ServiceException;

	public boolean isDegraded() throws ServiceException;

}
