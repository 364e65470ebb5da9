/*
 * Runs one live capture job for a workflow item. initialize builds a local storage action, a live
 * upload action with a listener, and the job, registers the item with the workflow manager, and
 * creates the streamer state from the capture recorder. Most later calls use the job, actions or
 * streamer state built there, so initialize must run first. start or startFromDraft binds the job,
 * requestDraft parks the streamer and asks for a draft, and abort unregisters the item and
 * abandons the job and actions. Flushing, conversion and abandonment run as tasks on the task
 * executor, and communication failures are wrapped in MultiMethodDictationException.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.MmrWorkflowManager;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDraftData;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManager;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutor;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalUnreachableException;
import com.syrobex.rwl.integration.multimethodreporting.model.LiveDictation;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.mmodal.cds.capture.ActionFactory;
import com.mmodal.cds.capture.IAction;
import com.mmodal.cds.capture.ICaptureJob;
import com.mmodal.cds.capture.IEditStreamLiveUploadAction;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * MultiModal Live Dictation implementation.
 */
public class MultiModalLiveDictation implements LiveDictation {

    /**
     * 5 × 60 × 1000 = 300000, the lower bound used by requestDraft.
     */
    private static final int DEFAULT_DRAFT_TIMEOUT_IN_MILLIS = 5*60*1000; // 5 min
    private final UniversalWorkflowItemId mUniversalItemId;
    private final String mExternalId;
    private final MModalComponentManager mMModalComponentManager;
    private final MmrWorkflowManager mMmrWorkflowManager;
    private final MultiModalTaskExecutor mMultiModalTaskExecutor;
    private ICaptureJob mJob;
    private IAction mLocalStorageAction;
    private IEditStreamLiveUploadAction mEditStreamLiveUploadAction;
    private LiveActionListener mLiveActionListener;
    /**
     * Set only as the last step of initialize, so a failure partway through leaves it false.
     */
    private boolean mInitialized;
    private final boolean mAllowClickToRecord;
    private final float mMinimumGainLevel;
    private MultiModalLiveStreamerState mStreamerState;

    /**
     * Constructor.
     *
     * @param universalWorkflowItemId
     *            The workflow item.
     * @param mModalComponentManager
     *            The M*Modal wrapper.
     * @param multiModalTaskExecutor
     *            The executor of multi modal tasks.
     * @param manager
     *            The MMR workflow manager.
     * @param externalId
     *            The external ID.
     * @param allowClickToRecord
     *            Whether click-to-record is allowed.
     * @param minimumGainLevel
     *            The gain level value.
     */
    public MultiModalLiveDictation(final UniversalWorkflowItemId universalWorkflowItemId,
            final MModalComponentManager mModalComponentManager, MultiModalTaskExecutor multiModalTaskExecutor,
            MmrWorkflowManager manager, final String externalId, final boolean allowClickToRecord,
            float minimumGainLevel) {
        mUniversalItemId = universalWorkflowItemId;
        mMModalComponentManager = mModalComponentManager;
        mMultiModalTaskExecutor = multiModalTaskExecutor;
        mMmrWorkflowManager = manager;
        mExternalId = externalId;
        mAllowClickToRecord = allowClickToRecord;
        mMinimumGainLevel = minimumGainLevel;
    }

    @Override
    public void initialize() throws MultiMethodDictationException {
        EventQueueUtilities.ensureEventDispatcherThread();
        try {
            DebugUtilities.printTrace("Initialize live dictation for ExternalId: " + mExternalId + "("
                    + mUniversalItemId + ")");
            DebugUtilities.printTrace("Creating local storage action for " + mExternalId + "(" + getAudioFile() + ")");
            // The action receives the edit-stream path and the WAV path. For external ID A1 these
            // are the absolute form of A1.wav in the working directory, with and without the .es
            // suffix.
            mLocalStorageAction = mMModalComponentManager.createLocalStorageAction(
                    getEditStreamAudioFileAsString(), getAudioFile().getAbsolutePath());

            DebugUtilities.printTrace("Creating live upload action for " + mExternalId);

            mEditStreamLiveUploadAction = mMModalComponentManager.createLiveUploadAction();

            DebugUtilities.printTrace("Preparing the session.");
            mLiveActionListener = new LiveActionListener(mMmrWorkflowManager);
            // The listener is attached before the job exists; the job is given to it later through
            // setJob.
            mMModalComponentManager.addUploadActionListener(mEditStreamLiveUploadAction, mLiveActionListener);

            // This mapping is undone by unregister in abort.
            mMmrWorkflowManager.register(mUniversalItemId, mExternalId);

            DebugUtilities.printDebug("Creating job for external ID: " + mExternalId);
            mJob = mMModalComponentManager.createJob(mExternalId, mLocalStorageAction,
                    mEditStreamLiveUploadAction);
            // A null job is only logged. Initialization still completes, and the null job is
            // handed to the listener and used by later calls.
            if (mJob != null) {
                DebugUtilities.printDebug("Capture job created for external ID " + mExternalId
                        + " with capture internal ID " + mJob.getJobId());
            } else {
                DebugUtilities.printError("We were not able to create a capture job for external ID " + mExternalId
                        + " ... don't know why. Got no error from M*Modal.");
            }
            mLiveActionListener.setJob(mJob);

            mStreamerState = new MultiModalLiveStreamerState(mMModalComponentManager.getCaptureRecorder(),
                    mAllowClickToRecord);
            // The minimum gain level takes effect here, when the streamer state is initialized.
            mStreamerState.initialize(mMinimumGainLevel);
            DebugUtilities.printTrace("Initialization completed for live dictation with external ID: " + mExternalId);
            mInitialized = true;
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Unable to initialized the live dictation.", e);
        }
    }

    @Override
    public void start() throws MultiMethodDictationException {
        try {
            DebugUtilities.printDebug("Starting new live dictation for external ID: " + mExternalId);
            // The job is made current on the capture processor before it is bound to the upload
            // action.
            mMModalComponentManager.setCurrentCaptureProcessorJob(mJob);
            mMModalComponentManager.setLiveUploadActionJobDefinition(mEditStreamLiveUploadAction, mJob);
            DebugUtilities.printDebug("New live dictation started for external ID: " + mExternalId);
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Failed to set current job on capture processor, with external ID: "
                    + mExternalId, e);
        }
    }

    @Override
    public void startFromDraft(final MultiMethodDraftData data, final boolean audioSilent)
            throws MultiMethodDictationException {
        try {
            // The silent flag is set before the draft audio is loaded. This path loads the draft
            // sound data into the existing job instead of making the job current as start does.
            mStreamerState.setAudioSilent(audioSilent);
            DebugUtilities.printDebug("Starting live dictation from draft for external ID: " + mExternalId);
            mMModalComponentManager.loadJobFromDraftAudio(mJob, data.getSoundData());
            mMModalComponentManager.setLiveUploadActionJobDefinition(mEditStreamLiveUploadAction, mJob);
            DebugUtilities.printDebug("Live dictation started from draft for external ID: " + mExternalId);
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Failed to resume from M*Modal draft with external ID: "
                    + mExternalId, e);
        }
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public void suspend() throws MultiMethodDictationException {
        try {
            // The workflow item id is passed along with the job so the manager can associate the
            // suspension with the item; resume does the same.
            mMModalComponentManager.suspendJob(mJob, mUniversalItemId);
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Unable to commnunicate with M*Modal to suspend capture job.", e);
        }

    }

    @Override
    public void resume() throws MultiMethodDictationException {
        try {
            mMModalComponentManager.resumeJob(mJob, mUniversalItemId);
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Unable to commnunicate with M*Modal to resume capture job.", e);
        }
    }

    @Override
    public void abort() throws MultiMethodDictationException {
        EventQueueUtilities.ensureEventDispatcherThread();

        // The item is unregistered before the abandon task runs, and stays unregistered even if
        // that task fails.
        mMmrWorkflowManager.unregister(mExternalId);

        Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Abandonment order is local storage first, then the upload action, then the job
                // itself.
                mLocalStorageAction.abandon();
                mEditStreamLiveUploadAction.abandon();
                mJob.abandon();
                return null;
            }
        };

        try {
            mMultiModalTaskExecutor.execute(task);
            // The listener is removed only if executing the task did not throw.
            mMModalComponentManager.removeActionListener(mEditStreamLiveUploadAction, mLiveActionListener);
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Unable to commnunicate with M*Modal to remove ActionListener capture job.", e);
        }

    }

    @Override
    public void requestDraft() throws MultiMethodDictationException {
        // Reachability is checked before any state changes, so an unreachable endpoint leaves the
        // streamer unparked and the listener flag untouched.
        if (!mMModalComponentManager.checkCommunicationStatus(mEditStreamLiveUploadAction)) {
            throw new MultiModalUnreachableException("M*Modal end point cannot be reached");
        }

        MultiModalTemplatePreview selectedTemplate = mMmrWorkflowManager.getSelectedTemplate();
        // The timeout is the larger of 300000 and twice the streamer length. For example, a length
        // of 200000 gives 400000, and a length of 60000 gives 300000.
        int draftTimeoutInMillis = Math.max(DEFAULT_DRAFT_TIMEOUT_IN_MILLIS, (int) (getStreamerState().getLength() * 2));
        String templateId = null;
        // With no selected template, a null template id is passed to the request.
        if (selectedTemplate != null) {
            templateId = selectedTemplate.getTemplateId();
        }
        try {
            // Parking and the listener flag are set before the request, and are rolled back in the
            // catch if communication fails.
            mStreamerState.setPark(true);
            mLiveActionListener.draftRequested(true);
            mMModalComponentManager.requestDraft(mJob, mEditStreamLiveUploadAction, templateId, draftTimeoutInMillis);
        } catch (MultiModalCommunicationException e) {
            mStreamerState.setPark(false);
            mLiveActionListener.draftRequested(false);
            throw new MultiMethodDictationException("Unable to commnunicate with M*Modal to send audio job.", e);
        }
    }

    @Override
    public void discardAudio() {
        mStreamerState.discardAudio();
    }

    @Override
    public File getAudioFile() {
        // A new File is built on each call. It is relative to the working directory and named only
        // from the external ID.
        return new File(mExternalId + ".wav");
    }

    @Override
    public File getEditStreamAudioFile() {
        // The edit-stream name is the WAV's absolute path with .es appended, for example
        // /work/A1.wav.es.
        return new File((getAudioFile().getAbsolutePath() + ".es"));
    }

    @Override
    public StreamerState getStreamerState() {
        return mStreamerState;
    }

    @Override
    public void interrupt() throws MultiMethodDictationException {
        Callable<Object> task = new Callable<Object>() {
            private static final int CONVERSION_RETRY_DELAY = 100;

            @Override
            public Object call() throws Exception {
                // The .es data is flushed first, then converted to WAV. Conversion is tried up to
                // three times with a 100 ms pause after each failure. If all three fail, the task
                // still returns null and only the logged exceptions show it.
                flushEditStreamData();
                Thread.sleep(1);
                final int maxFailures = 3;
                for (int i = 0; i < maxFailures; ++i) {
                    try {
                        DebugUtilities.printTrace("Converting the .es file to a .wav.");
                        ActionFactory.convertEditStreamFile(getEditStreamAudioFileAsString(), getAudioFile()
                                .getAbsolutePath(), true);
                        DebugUtilities.printTrace("Wrote the .wav file: " + getAudioFile().getAbsolutePath());
                        break;
                    } catch (Exception e) {
                        DebugUtilities.printException("Writing the wav failed.", e);
                        Thread.sleep(CONVERSION_RETRY_DELAY);
                        continue;
                    }
                }
                return null;
            }
        };
        try {
            mMultiModalTaskExecutor.execute(task);
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Unable to interrupt", e);
        }

        try {
            // Failing to update the SpeechMike status is only logged, so interrupt still completes
            // normally.
            mMModalComponentManager.updateSpeechMikeStatus();
        } catch (MultiModalCommunicationException e) {
            DebugUtilities
                    .printException(
                            "Unable to update the status of the SpeechMike, i.e. unable "
                                    + "to make sure no light is on. You might end up with blinking lights on the SpeechMike, "
                                    + "but this would not cause any other problems.",
                            e);
        }
    }

    @Override
    public void flushDataForDraft() throws MultiMethodDictationException {
        // This does the flush step of interrupt without the WAV conversion.
        Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                flushEditStreamData();
                return null;
            }
        };

        try {
            mMultiModalTaskExecutor.execute(task);
        } catch (MultiModalCommunicationException e) {
            throw new MultiMethodDictationException("Unable to interrupt", e);
        }
    }

    private void flushEditStreamData() throws InterruptedException, MultiMethodDictationException {
        DebugUtilities.printTrace("Writing the .es file.");
        // Interrupting the job is the step that writes the .es file, as the surrounding trace
        // messages record.
        mJob.interrupt();
        DebugUtilities.printTrace("Wrote .es file: " + getEditStreamAudioFileAsString());
    }

    @Override
    public boolean isAudioSilent() {
        return mStreamerState.isAudioSilent();
    }

    /**
     * Used both as the local storage target in initialize and as the conversion input in
     * interrupt.
     */
    private String getEditStreamAudioFileAsString() {
        return getEditStreamAudioFile().getAbsolutePath();
    }

}
