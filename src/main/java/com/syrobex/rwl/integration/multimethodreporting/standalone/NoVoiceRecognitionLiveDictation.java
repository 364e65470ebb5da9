/*
 * LiveDictation without recognition. initialize takes an external id from a static counter and
 * registers it with the workflow manager against the worklist item. It then builds an in-memory
 * streamer state. requestDraft reports a fixed, empty document model to the manager under that id.
 * The audio file getters return null and the lifecycle methods do nothing. initialize must run
 * before requestDraft, or the draft is reported with a null id.
 */
package com.syrobex.rwl.integration.multimethodreporting.standalone;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.AudioBufferImpl;
import com.syrobex.lib.desktoputilities.audio.BasicStreamerState;
import com.syrobex.lib.desktoputilities.audio.Player;
import com.syrobex.lib.desktoputilities.audio.Recorder;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.UndoableAudioBufferImpl;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProviderUtilities;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MmrWorkflowManager;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDraftData;
import com.syrobex.rwl.integration.multimethodreporting.model.LiveDictation;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;

import java.io.File;

import javax.sound.sampled.AudioFormat;

/**
 *
 * An implementation of {@link LiveDictation} with no voice recognition.
 */
public class NoVoiceRecognitionLiveDictation implements LiveDictation {


    /**
     * Shared by all instances. Each initialize reads the current value and then increments it, so
     * ids are numbered in the order initialize is called across the process.
     */
    public static int mDefaultCounter = 0;
    private final UniversalWorkflowItemId mUniversalItemId;
    private String mExternalId;
    private StreamerState mStreamerState;
    private final MmrWorkflowManager mMmrWorkflowManager;
    private boolean mInitialized;

    /**
     *
     * C'tor.
     *
     * @param universalItemId
     * @param mmrWorkflowManager
     */
    public NoVoiceRecognitionLiveDictation(UniversalWorkflowItemId universalItemId, MmrWorkflowManager mmrWorkflowManager) {
        mUniversalItemId = universalItemId;
        mMmrWorkflowManager = mmrWorkflowManager;
    }

    @Override
    public void initialize() {
        // For example, the first initialize in the process yields "IMS - 0" and the next yields
        // "IMS - 1". Calling initialize twice on one instance registers a second id.
        mExternalId = "IMS - " + mDefaultCounter++;

        DebugManager.getDefault().printTrace("Default LiveDictation: initializing live dictation:" + mExternalId);
        // Pairs the worklist item with the external id; requestDraft later passes only the
        // external id to the manager.
        mMmrWorkflowManager.register(mUniversalItemId, mExternalId);
        mStreamerState = createStreamerState();
        mInitialized = true;
    }


    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public void requestDraft() {
        DebugUtilities.printTrace("Default LiveDictation: sendAudio");
        // The draft is a constant document model with version 1, major 2 and minor 2 and no
        // content, whatever audio was recorded.
        mMmrWorkflowManager.draftAvailable(mExternalId,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<documentModelObject xmlns:mm=\"http://mmodal.com/cdaExtensions\">" +
                " <version>1</version>" +
                "<major>2</major>" +
                "<minor>2</minor></documentModelObject>");
    }

    /**
     * No audio is written to disk; audio stays in the in-memory buffer, so both file getters
     * return null.
     */
    @Override
    public File getAudioFile() {
        return null;
    }

    @Override
    public File getEditStreamAudioFile() {
        return null;
    }

    @Override
    public void suspend() throws MultiMethodDictationException {
        //no op
    }

    @Override
    public void resume() throws MultiMethodDictationException {
        //no op
    }
    @Override
    public StreamerState getStreamerState() {
        return mStreamerState;
    }
    @Override
    public void abort() {
        //no op
    }
    @Override
    public void interrupt() {
        //no op
    }

    @Override
    public boolean isAudioSilent() {
        return false;
    }

    private static BasicStreamerState createStreamerState() {
        // AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian): 16000 Hz, 8-bit,
        // mono, signed, little-endian PCM.
        AudioFormat audioFormat = new AudioFormat(16000, 8, 1, true, false);
        AudioBufferImpl audioBuffer = new AudioBufferImpl(audioFormat);

        // The player and recorder share this one undoable buffer, so playback reads the same audio
        // the recorder writes.
        UndoableAudioBufferImpl undoableAudioBuffer = new UndoableAudioBufferImpl(audioBuffer);
        return new BasicStreamerState(new Player(undoableAudioBuffer), new Recorder(undoableAudioBuffer, createFakeRecordAction(), GainProviderUtilities.createGainProvider("0.50")), undoableAudioBuffer, null) {

            // Closing only parks the state through setPark(true). The override does nothing else
            // to the buffer, player or recorder.
            @Override
            public void close() {
                setPark(true);
            }
        };
    }

    private static Recorder.RecordAction createFakeRecordAction() {
        return new Recorder.RecordAction() {

            @Override
            public void doPreActivateAction() {
                //fake.
            }

        };
    }
    /**
     * The draft data and roster flag are ignored, and no exception is thrown.
     */
    @Override
    public void startFromDraft(MultiMethodDraftData draftData, boolean canReviewRoster) throws MultiMethodDictationException {
    }

    @Override
    public void flushDataForDraft() throws MultiMethodDictationException {
    }

    @Override
    public void start() throws MultiMethodDictationException {
        // No op
    }

    @Override
    public void discardAudio() {
    }

}
