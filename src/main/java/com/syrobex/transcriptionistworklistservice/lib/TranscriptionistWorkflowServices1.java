package com.syrobex.transcriptionistworklistservice.lib;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudio;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Date;

/**
 * Version 1 workflow API for one transcription item: fetch the audio, start, cancel, and submit
 * the finished report.
 */
public interface TranscriptionistWorkflowServices1
{
	/**
	 * Gets the audio file of a transcription item.
	 *
	 * @param item The transcription item to be transcribed
	 * @return The audio file for dictation
	 * @throws ServiceException if the request fails
	 */
	public TranscriptionistAudio getAudioFile(TranscriptionistItemId item) throws ServiceException;

	/**
	 * Starts the transcription of a particular audio file.
	 * 
	 * @param item The transcription item to be transcribed
	 * @throws ServiceException if the request fails
	 */
	public void startTranscription(TranscriptionistItemId item) throws ServiceException;

	/**
	 * Indicates that transcription for an audio file has been cancelled
	 * 
	 * @param item The transcription item to be transcribed
	 * @throws ServiceException if the request fails
	 */
	public void cancelTranscription(TranscriptionistItemId item) throws ServiceException;

	/**
	 * Submits a completed report for a transcription item.
	 * 
	 * @param item The transcription item to be transcribed
	 * @param transcriptionStartTime The transcription start time
	 * @param report The completed transcription report
	 * @throws ServiceException if the request fails
	 */
	public void finishTranscription(TranscriptionistItemId item, Date transcriptionStartTime, Report report) throws ServiceException;
}
