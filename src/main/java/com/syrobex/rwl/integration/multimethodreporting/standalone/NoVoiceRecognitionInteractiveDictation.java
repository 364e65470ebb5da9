/*
 * Audio-capture-only InteractiveDictation that does no recognition or draft generation. initialize
 * stores the silent flag and builds a streamer state whose record action does nothing before
 * activation. The getters then expose that state and flag. Template selection, suspend, resume and
 * abort do nothing. Before initialize runs, getStreamerState returns null and isInitialized
 * returns false.
 */
package com.syrobex.rwl.integration.multimethodreporting.standalone;

import com.syrobex.lib.desktoputilities.audio.BasicStreamerState;
import com.syrobex.lib.desktoputilities.audio.Recorder;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.multimethodreporting.model.InteractiveDictation;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

/**
 * A dumb audio capture only implementation of {@link InteractiveDictation}.
 * it will not do any draft generation.
 *
 */
public final class NoVoiceRecognitionInteractiveDictation implements InteractiveDictation {

    private StreamerState mStreamerState;
    private boolean mInitialized;
    private boolean mIsAudioSilent;


    /**
     * Each call builds a new streamer state, so calling initialize again replaces the previous
     * one.
     */
    @Override
    public void initialize(boolean audioSilent) {
        mIsAudioSilent = audioSilent;
        DebugManager.getDefault().printTrace("Default InteractiveDictation is initializing.");
        mStreamerState = BasicStreamerState.build(createFakeRecordAction());
        mInitialized = true;
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public void setSelectedTemplate(MultiModalTemplatePreview template) {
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
        // No op.
    }

    /**
     * The pre-activation hook is empty, so recording starts with no preparation step.
     */
    private Recorder.RecordAction createFakeRecordAction() {
        return new Recorder.RecordAction() {

            @Override
            public void doPreActivateAction() {
                //fake.
            }

        };
    }

    @Override
    public boolean isAudioSilent() {
        return mIsAudioSilent;
    }

}
