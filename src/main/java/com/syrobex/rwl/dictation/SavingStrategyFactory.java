/*
 * Builds SavingStrategy objects that capture their arguments and pass them to a DictationFinalizer
 * when saveSomething runs: a draft, a dictation from in-memory audio or from a wave file, or a
 * signed report. Draft strategies move the dictation state to transferring-draft, and the others
 * to plain transferring. Creating a strategy does no saving; the finalizer is called only from
 * saveSomething, so failures surface there.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.dictation.transfermanager.FileAccessException;
import com.syrobex.rwl.dictation.transfermanager.OutOfSpaceException;
import com.syrobex.rwl.dictation.transfermanager.Supplier;
import com.syrobex.rwl.integration.multimethodreporting.ReportTextProvider;
import com.syrobex.rwl.integration.multimethodreporting.exception.ReportTextProviderException;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

public class SavingStrategyFactory {

	/**
	 * The finalizer is checked when the strategy is created, so a missing finalizer fails
	 * immediately rather than at save time. The supplier is passed to the finalizer unread.
	 */
	public static SavingStrategy createSaveDraftSaveStrategy(UniversalWorkflowItemId itemId, final boolean isAddendum,
			final Supplier draftDataSupplier, final DictationFinalizer finalizer, boolean isLinkedOrder) {
		if(finalizer == null){
			throw new IllegalArgumentException("Finalizer cannot be null.");
		}
		final UniversalWorkflowItemId universalItemId = itemId;
		final boolean isLinked = isLinkedOrder;
		return new SavingStrategy() {

			public void saveSomething() throws IOException, OutOfSpaceException, FileAccessException,
					ReportTextProviderException {
				finalizer.finishSavingDraft(universalItemId, isAddendum, draftDataSupplier, isLinked);
			}

			public void transitionToTransferring(DictationState dictationState) {
				dictationState.transitionToTransferringDraft();
			}
		};
	}

	/**
	 * The audio array is captured by reference, so changes the caller makes to it before
	 * saveSomething runs are what get saved.
	 */
	public static SavingStrategy createDictationSaveStrategy(UniversalWorkflowItemId itemId, final boolean isAddendum,
			final AudioFormat audioFormat, final byte[] audioBytes, final DictationFinalizer finalizer, boolean isLinkedOrder) {
		if(finalizer == null){
			throw new IllegalArgumentException("Finalizer cannot be null.");
		}
		final UniversalWorkflowItemId universalItemId = itemId;
		final boolean isLinked = isLinkedOrder;
		return new SavingStrategy() {

			public void saveSomething() throws IOException, OutOfSpaceException, FileAccessException {
				finalizer.finishDictation(universalItemId, audioFormat, audioBytes, isAddendum, isLinked);
			}

			public void transitionToTransferring(DictationState dictationState) {
				dictationState.transitionToTransferring();
			}
		};
	}

	/**
	 * Same as the byte-array form, but the finalizer receives the wave file itself instead of
	 * decoded audio.
	 */
	public static SavingStrategy createDictationSaveStrategy(UniversalWorkflowItemId itemId, final boolean isAddendum,
			final File waveAudioFile, final DictationFinalizer finalizer, boolean isLinkedOrder) {
		if(finalizer == null){
			throw new IllegalArgumentException("Finalizer cannot be null.");
		}
		final UniversalWorkflowItemId universalItemId = itemId;
		final boolean isLinked = isLinkedOrder;
		return new SavingStrategy() {

			public void saveSomething() throws IOException, OutOfSpaceException, FileAccessException {
				finalizer.finishDictation(universalItemId, waveAudioFile, isAddendum, isLinked);
			}

			public void transitionToTransferring(DictationState dictationState) {
				dictationState.transitionToTransferring();
			}
		};
	}

	/**
	 * The report text is fetched from the provider on every saveSomething call, not when the
	 * strategy is built. A ReportTextProviderException is therefore raised at save time.
	 */
	public static SavingStrategy createSignSaveStrategy(UniversalWorkflowItemId itemId,
			final DictationFinalizer finalizer, final boolean isAddendum, final ReportTextProvider reportTextProvider,
			final String organizationCode, boolean isLinkedOrder) {
		final UniversalWorkflowItemId universalItemId = itemId;
		final boolean isLinked = isLinkedOrder;
		return new SavingStrategy() {

			public void saveSomething() throws IOException, OutOfSpaceException, FileAccessException,
					ReportTextProviderException {
				finalizer.finishSigning(universalItemId, reportTextProvider.getReport(), isAddendum, organizationCode, isLinked);
			}

			public void transitionToTransferring(DictationState dictationState) {
				dictationState.transitionToTransferring();
			}
		};
	}
}
