/*
 * Receives recognizer callbacks, logs errors and state changes, and turns each finalized result
 * into a voice command. The detail of the first result alternative is parsed as JSON into a
 * MultiModalVoiceGrammarUtilsRecognizerResult. That result is passed to the
 * RecognizerCommandHandler, null included when parsing fails. The recognizer state shown in the
 * logs is read through the MultiModalTaskExecutor.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.RecognizerCommandHandler;
import com.mmodal.cds.interactive.AsyncResult;
import com.mmodal.cds.interactive.IAsyncRecognizer;
import com.mmodal.cds.interactive.IRecognizerListener;

import java.util.concurrent.Callable;

public class RecognizerListener implements IRecognizerListener {

	private final MultiModalTaskExecutor mMultiModalTaskExecutor;
	private final RecognizerCommandHandler mRecognizerCommandHandler;

	public RecognizerListener(MultiModalTaskExecutor multiModalTaskExecutor, RecognizerCommandHandler commandHandler) {
		mMultiModalTaskExecutor = multiModalTaskExecutor;
		mRecognizerCommandHandler = commandHandler;
	}

	@Override
	public void configurationError(IAsyncRecognizer recognizer, String statusString) {
		DebugUtilities.printTrace("configurationError");
	}

	@Override
	public void connectionStateChanged(IAsyncRecognizer recognizer) {
		DebugUtilities.printTrace("connectionStateChanged: " + getState(recognizer));
	}

	@Override
	public void recognizerStateChanged(IAsyncRecognizer recognizer, int oldState, int newState) {
		DebugUtilities.printTrace("recognizerStateChanged " + getState(recognizer) + ", " + oldState + ", " + newState);
	}

	@Override
	public void resultFinalized(IAsyncRecognizer recognizer, AsyncResult result) {
		// Only the first alternative is used, so the code assumes the result has at least one.
		String detail = result.getResultAlternatives()[0].getDetail();

		DebugUtilities.printDebug("Got voice command with detail [" + detail + "]");
		MultiModalVoiceGrammarUtilsRecognizerResult recognizerResult = MultiModalVoiceGrammarUtils.parseResult(detail);

		// recognizerResult is null when the detail is not valid JSON, and it reaches the handler
		// unchecked.
		mRecognizerCommandHandler.handleVoiceCommand(recognizerResult);
	}

	/**
	 * Wraps getRecognizerState in a Callable run by the executor and unboxes the Integer. A
	 * communication failure is rethrown as a RuntimeException, so it can escape from a callback
	 * that only logs.
	 */
	private int getState(final IAsyncRecognizer asyncRecognizer) {
		Callable stateCall = new Callable() {
			@Override
			public Integer call() throws Exception {
				return asyncRecognizer.getRecognizerState();
			}
		};

		try {
			return (Integer) mMultiModalTaskExecutor.execute(stateCall);
		} catch (MultiModalCommunicationException e) {
			throw new RuntimeException(e);
		}
	}
}
