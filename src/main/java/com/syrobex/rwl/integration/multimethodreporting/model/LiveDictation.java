/*
 * Declares a dictation that records audio to files, can be interrupted or have its audio
 * discarded, and can save or resume drafts, on top of the shared suspend, resume and abort
 * operations.
 */
package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDraftData;

import java.io.File;

public interface LiveDictation extends MultiMethodDictation {

	File getAudioFile();

	File getEditStreamAudioFile();

	void discardAudio();

	void interrupt() throws MultiMethodDictationException;

	void requestDraft() throws MultiMethodDictationException;

	void flushDataForDraft() throws MultiMethodDictationException;

	/**
	 * The flag decides whether a draft consistency error is reported.
	 */
	void startFromDraft(MultiMethodDraftData draftData, boolean reportDraftConsistencyError) throws MultiMethodDictationException;

	void start() throws MultiMethodDictationException;

	void initialize() throws MultiMethodDictationException;
}
