/*
 * Drives an interactive dictation session against a local asynchronous recognizer. initialize
 * stores the silent-audio flag and calls resume. resume starts a recognizer session, adds
 * grammars, creates a speech control, registers its listener and connects both to the editor;
 * initialize then builds the streamer state from the editor's audio player and the audio file.
 * suspend and abort detach and disconnect the speech control and end the session, and resume
 * builds a fresh set. Recognizer calls run as callables through the task executor, with
 * communication failures rethrown as InteractiveDictationException.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.RecognizerCommandHandler;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManager;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutor;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalUtilities;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayer;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.DictationEditor;
import com.syrobex.rwl.integration.multimethodreporting.model.InteractiveDictation;
import com.syrobex.rwl.integration.multimethodreporting.model.InteractiveDictationException;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.mmodal.cds.interactive.IAmeSpeechControl;
import com.mmodal.cds.interactive.IAsyncRecognizer;

import java.io.File;
import java.util.concurrent.Callable;

public class MultiModalInteractiveDictation implements InteractiveDictation {

	private final MModalComponentManager mMultiModalManager;
	private MultiModalStreamerState mStreamerState;
	private boolean mInitialized = false;
	/**
	 * Volatile because resume replaces these fields and suspend clears them inside callables
	 * handed to the task executor.
	 */
	private volatile IAsyncRecognizer mAsyncRecognizer;
	private volatile IAmeSpeechControl mAmeSpeechControl;
	private volatile IAmeSpeechControlListener mSpeechControlListener;
	private final File mAudioFile;
	private final boolean mAllowClickToRecord;
	private final RecognizerCommandHandler mRecognizerCommandHandler;
	private final GrammarConfigurator mGrammarConfigurator;
	private final DictationEditor mEditor;
	private final MultiModalTaskExecutor mMultiModalTaskExecutor;
	private boolean mIsAudioSilent;

	public MultiModalInteractiveDictation(File audioFile, MModalComponentManager multiModalManager,
										  DictationEditor editor, RecognizerCommandHandler recognizerCommandHandler,
										  GrammarConfigurator grammarConfigurator, boolean allowClickToRecord) {
		// Only audioFile is checked explicitly. A null multiModalManager fails on the next line
		// with a NullPointerException as well.
		if (audioFile == null) {
			throw new NullPointerException("audioFile cannot be null.");
		}
		mMultiModalTaskExecutor = multiModalManager.getMultiModalTaskExecutor();
		mEditor = editor;
		mMultiModalManager = multiModalManager;
		mAudioFile = audioFile;
		mAllowClickToRecord = allowClickToRecord;
		mRecognizerCommandHandler = recognizerCommandHandler;
		mGrammarConfigurator = grammarConfigurator;
	}

	public void initialize(boolean isAudioSilent) throws InteractiveDictationException {
		mIsAudioSilent = isAudioSilent;
		// If resume throws, the streamer state is never built and mInitialized stays false.
		resume();

		try {
			AudioPlayer audioPlayer = mEditor.getAudioPlayer();
			mStreamerState = new MultiModalInteractiveStreamerState(this, audioPlayer, mAudioFile);
			mStreamerState.initialize();
			// Set only after the streamer state has initialized, so isInitialized reports a fully
			// prepared session.
			mInitialized = true;
		} catch (EditorException e) {
			throw new InteractiveDictationException("Unable to get the audio player of the active editor.", e);
		}
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public StreamerState getStreamerState() {
		return mStreamerState;
	}

	public void suspend() throws InteractiveDictationException {
		// A second suspend, or one with no prior resume, returns here without touching the
		// executor.
		if (mAmeSpeechControl == null) {
			return;
		}

		executeMultiModalCommand(new Callable<Void>() {
			public Void call() throws Exception {
				// The listener is removed before disconnecting and the session ends last. The two
				// speech-control fields are nulled so the next suspend returns early, while
				// mAsyncRecognizer keeps its reference until resume replaces it.
				mAmeSpeechControl.removeListener(mSpeechControlListener);
				mAmeSpeechControl.disconnect();
				mAsyncRecognizer.endSession();

				mSpeechControlListener = null;
				mAmeSpeechControl = null;
				return null;
			}
		});
	}

	public void abort() throws InteractiveDictationException {
		suspend();
	}

	public void resume() throws InteractiveDictationException {
		// The recognizer must exist first, because linkSpeechControlToRecognizer hands it to the
		// editor.
		startRecognizerSession();
		linkSpeechControlToRecognizer();
	}

	public boolean isAudioSilent() {
		return mIsAudioSilent;
	}

	public void setSelectedTemplate(MultiModalTemplatePreview templatePreview) {
		try {
			MultiModalUtilities.updateSettingsFromTemplate(mMultiModalManager, templatePreview);
		} catch (InteractiveDictationException e) {
			// Template setting failures are only logged, so selecting a template never throws.
			DebugUtilities.printException("Failed to update user settings with settings from template " + templatePreview.getDisplayName(), e);
		}
	}

	public boolean isAsynchronousRecognizerReady() throws InteractiveDictationException {
		return (Boolean) executeMultiModalCommand(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Any recognizer state other than 8 counts as ready.
				if (mAsyncRecognizer.getRecognizerState() != 8) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public void resumeRecording() throws InteractiveDictationException {
		DebugUtilities.printTrace("AsynchronousRecognizer state is: " + mAsyncRecognizer.getRecognizerState());

		executeMultiModalCommand(new Callable<Object>() {
			public Object call() throws Exception {
				// The LED is switched before recording resumes, and the click-to-record flag is
				// passed through.
				MultiModalStreamerState.setSpeechMikeRecordLedOn(mAllowClickToRecord);
				mAsyncRecognizer.resumeRecording();
				return null;
			}
		});
	}

	public void pauseRecording() throws InteractiveDictationException {
		DebugUtilities.printTrace("AsynchronousRecognizer state is: " + mAsyncRecognizer.getRecognizerState());

		executeMultiModalCommand(new Callable<Object>() {
			public Object call() throws Exception {
				MultiModalStreamerState.setSpeechMikeLedOff(mAllowClickToRecord);
				mAsyncRecognizer.pauseRecording();
				return null;
			}
		});
	}

	public boolean isPaused() throws InteractiveDictationException {
		return (Boolean)executeMultiModalCommand(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (mAsyncRecognizer == null) {
					throw new IllegalStateException("This async recognizer should not be null when you're running isPaused()");
				}
				return mAsyncRecognizer.isPaused();
			}
		});
	}

	private void startRecognizerSession() throws InteractiveDictationException {
		try {
			// Every resume obtains a recognizer from the manager and starts a session on it before
			// grammars are added.
			mAsyncRecognizer = mMultiModalManager.getLocalRecognizer(mRecognizerCommandHandler);

			mMultiModalManager.startSession(mAsyncRecognizer);

			mGrammarConfigurator.addGrammar(mAsyncRecognizer);
		} catch (MultiModalCommunicationException e) {
			throw new InteractiveDictationException("Unable to create the local recognizer.", e);
		}
	}

	private void linkSpeechControlToRecognizer() throws InteractiveDictationException {
		try {
			mAmeSpeechControl = mMultiModalManager.createAmeSpeechControl();
			mSpeechControlListener = mMultiModalManager.createSpeechControlListener();

			addListener(mAmeSpeechControl, mSpeechControlListener);
			mEditor.connectAmeSpeechControl(mAmeSpeechControl, mAsyncRecognizer);
		} catch (MultiModalCommunicationException mtce) {
			throw new InteractiveDictationException("Unable to link the M*Modal Speech Control", mtce);
		} catch (EditorException ee) {
			throw new InteractiveDictationException("Unable to link the M*Modal Speech Control", ee);
		}
	}

	private void addListener(final IAmeSpeechControl ameSpeechControl, final IAmeSpeechControlListener speechControlListener) throws InteractiveDictationException {
		executeMultiModalCommand(new Callable<Object>() {
			public Object call() throws Exception {
				ameSpeechControl.addListener(speechControlListener);
				return null;
			}
		});
	}

	/**
	 * Central path for recognizer commands: it returns whatever the callable returns, which
	 * callers cast, and wraps communication errors in InteractiveDictationException.
	 */
	private Object executeMultiModalCommand(Callable<?> callable) throws InteractiveDictationException {
		try {
			return mMultiModalTaskExecutor.execute(callable);
		} catch (MultiModalCommunicationException e) {
			throw new InteractiveDictationException(e);
		}
	}

}
