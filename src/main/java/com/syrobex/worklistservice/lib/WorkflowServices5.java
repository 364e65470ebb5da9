/*
 * Adds batch variants of earlier single-item calls, plus draft save, resume and start calls. Each
 * takes a raw List where the older calls took one WorkflowItemId, plus a boolean
 * iAllowIncompleteTransformation flag. The signature does not fix the list's element type, so
 * callers and implementations have to agree on it.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioId;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Date;
import java.util.List;

public interface WorkflowServices5 extends WorkflowServices4 {

	public void saveDictationDrafts(List iWorkflowItemIds, WorklistDraftData iDraftData, boolean iAllowIncompleteTransformation) throws ServiceException;
	
	public void saveAddendumDrafts(List iWorkflowItemIds, WorklistDraftData iDraftData, boolean iAllowIncompleteTransformation) throws ServiceException;
	
	public void resumeDictationDrafts(List iWorkflowItemIds, boolean iAllowIncompleteTransformation) throws ServiceException;
	
	public void resumeAddendumDrafts(List iWorkflowItemIds, boolean iAllowIncompleteTransformation) throws ServiceException;

	public void cancelAddenda(List iWorkflowItemIds, boolean iAllowIncompleteTransformation) throws ServiceException;

	public void cancelDictations(List iWorkflowItemIds, boolean iAllowIncompleteTransformation) throws ServiceException;

	public void extendDictations(List iWorkflowItemIds, boolean iAllowIncompleteTransformation) throws ServiceException;

	/**
	 * Returns one WorklistDraft for the whole list, not one per item.
	 */
	public WorklistDraft startOrGetDictationDraft(List iWorkflowItemIds, boolean iAllowIncompleteTransformation) throws ServiceException;

	public WorklistDraft startOrGetAddendumDraft(List iWorkflowItemIds, boolean iAllowIncompleteTransformation) throws ServiceException;

	public void signDictationReports(List iWorkflowItemIds, Date iTimestamp, String iSignature, boolean iAllowIncompleteTransformation) throws ServiceException;

	public void signAddendumReports(List iWorkflowItemIds, Date iTimestamp, String iSignature, boolean iAllowIncompleteTransformation) throws ServiceException;

	/**
	 * Like the single-item finishDictation, returns a single WorklistAudioId, here covering every
	 * item in the list; addAddenda below follows the same pattern.
	 */
	public WorklistAudioId finishDictations(List iWorkflowItemIds, Date iTimestamp, WorklistAudioData iAudioData, boolean iAllowIncompleteTransformation) throws ServiceException;

	public WorklistAudioId addAddenda(List iWorkflowItemIds, Date iTimestamp, WorklistAudioData iAudioData, boolean iAllowIncompleteTransformation) throws ServiceException;

}
