package com.syrobex.transcriptionistworklistservice.lib;

import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

/**
 * Version 2 adds reserving items, in bulk or for a named user, and listing the users who are
 * transcribing.
 */
public interface TranscriptionistWorkflowServices2 extends TranscriptionistWorkflowServices1
{
	/**
	 * Tries to reserve (lock) items for transcription
	 *
	 * @param items the items to reserve
	 * @throws ServiceException if the request fails
	 */
	void reserveForTranscription(List items) throws ServiceException;

	/**
	 * Unreserves (unlocks) items that were previously locked
	 * by reserveForTranscription
	 *
	 * @param items the items to unreserve
	 * @throws ServiceException if the request fails
	 */
	void unreserveForTranscription(List items) throws ServiceException;

	/**
	 * Reserves (locks) the given items for the given user
	 *
	 * @param transcriptionist user who will be transcribing
	 * @param items the items to reserve
	 * @throws ServiceException if the request fails
	 */
	void reserveForTranscriptionByUser(Transcriptionist transcriptionist, List items) throws ServiceException;
	
	/**
	 * Returns the users that are transcribing
	 *
	 * @return the users who are transcribing
	 * @throws ServiceException if the request fails
	 */
	List getTranscribingUsers() throws ServiceException;
}
