/*
 * Manages the lifecycle of the native M*Modal capture and speech components and routes most calls
 * to them through one background thread. The init method stores the site and author credentials,
 * derives the CDS service path, starts a local CaptureControlProxy, and then builds the user
 * manager, capture processor, recorder and SpeechMike controller on that thread. Server
 * connections always point at the local proxy URL with a random per-instance password, so the
 * proxy must be running before any connection is made. Callers then create capture jobs, upload
 * actions and recognizers and drive them through suspend, resume and draft calls. Each of these
 * blocks until its task finishes, and task failures reach the caller as
 * MultiModalCommunicationException.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import TimeUtilities.StopWatch;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.AuthorCredential;
import com.syrobex.lib.mmodal.CdsNetWrapper;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.lib.mmodal.PasswordProvider;
import com.syrobex.lib.mmodal.SiteCredential;
import com.syrobex.rwl.integration.multimethodreporting.RecognizerCommandHandler;
import com.syrobex.rwl.integration.multimethodreporting.addword.CustomWordProvider;
import com.syrobex.rwl.integration.multimethodreporting.addword.CustomWordProviderInitializationException;
import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWordProvider;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutorMultiModalTask;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.CaptureRecorder;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.MultiModalCaptureRecorder;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.IAmeSpeechControlListener;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.SystemUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.mmodal.cds.Library;
import com.mmodal.cds.ObjectId;
import com.mmodal.cds.capture.ActionFactory;
import com.mmodal.cds.capture.CaptureJobFactory;
import com.mmodal.cds.capture.CaptureLog;
import com.mmodal.cds.capture.CaptureProcessorFactory;
import com.mmodal.cds.capture.DeviceHandlerFactory;
import com.mmodal.cds.capture.IAction;
import com.mmodal.cds.capture.IActionListener;
import com.mmodal.cds.capture.ICaptureJob;
import com.mmodal.cds.capture.ICaptureJob.JobState;
import com.mmodal.cds.capture.ICaptureProcessor;
import com.mmodal.cds.capture.ICaptureRecorder;
import com.mmodal.cds.capture.ICaptureRecorder.RecordingType;
import com.mmodal.cds.capture.IDeviceListener;
import com.mmodal.cds.capture.IDeviceListener.Buttons;
import com.mmodal.cds.capture.IEditStreamLiveUploadAction;
import com.mmodal.cds.capture.ISpeechMikeHandler;
import com.mmodal.cds.cdslib.IServerConnection;
import com.mmodal.cds.cdslib.ServerConnectionFactory;
import com.mmodal.cds.interactive.AsyncRecognizerFactory;
import com.mmodal.cds.interactive.AudioConfiguration.DataTransferConfig;
import com.mmodal.cds.interactive.IAmeSpeechControl;
import com.mmodal.cds.interactive.IAsyncRecognizer;
import com.mmodal.cds.interactive.IStorageManager;
import com.mmodal.cds.interactive.IUserManager;
import com.mmodal.cds.interactive.IUserSettings;
import com.mmodal.cds.interactive.LocalRecognizerConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

public class MModalComponentManager {
    private static final String LOCALHOST = "127.0.0.1";
    private static final String LOCAL_RECOGNIZER_DOMAIN = "Radiology";
    /**
     * Upper bound for the polling in waitForJobStateToStabilize: about 100 polls of 100 ms each.
     */
    private static final int MAX_WAIT_TIME_MS = 10000;
    private static final String SERVER_CONNECTION_IS_NULL_ERROR = "ServerConnection is null.";
    private static final String CDS_PATH = "/cds";
    private static final int RECORDING_BEEP_LENGTH_MS = 50;
    /**
     * Passed unchanged both to CaptureProcessorFactory.construct and to
     * AsyncRecognizerFactory.constructLocalRecognizer.
     */
    private static final int CAPTURE_PREFERRED = -3;
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final File MMODAL_HOME = new File("../mmodal/");

    /**
     * Used only to log the file version of each DLL during initialization.
     */
    private static final List MMODAL_DLLS = Arrays.asList(new File(MMODAL_HOME, "AnyModalCapture.dll"),
            new File(MMODAL_HOME, "AnyModalEditCtrl2.dll"));

    // in milliseconds - 10 minutes.
    private static final int DRAFT_TIMEOUT = 10 * 60 * 1000;
    /**
     * Shares the 600000 ms value of DRAFT_TIMEOUT; both are passed to
     * constructEditStreamLiveUploadAction.
     */
    private static final int CAPTURE_GET_A_JOB_ID_TIMEOUT = DRAFT_TIMEOUT;

    /**
     * Single-thread executor, so every task passed to executeMultiModalCallable runs one at a
     * time, in submission order, on the same thread.
     */
    private final Executor mComExecutor;
    private final RecorderListener mRecorderListener;
    /**
     * One instance shared by CdsNetWrapper and CaptureControlProxy, so setPassword reaches both.
     */
    private final PasswordProvider mPasswordProvider = new PasswordProvider();
    private final CdsNetWrapper mCdsNetWrapper = new CdsNetWrapper(mPasswordProvider);
    /**
     * Set to true only when the Windows-only component setup finishes without an exception.
     */
    private volatile boolean mMultiModalAvailable;
    /**
     * Set to true at the end of the initialization task whether or not setup succeeded, so it does
     * not imply mMultiModalAvailable.
     */
    private volatile boolean mIsInitialized;
    /**
     * Path of the normalized CDS URL, reused as the path of the local proxy URL built in
     * getCaptureControlUrl.
     */
    private volatile String mMultiModalServiceUrlPath;
    private volatile ISpeechMikeHandler mSpeechMikeController;
    private volatile ICaptureProcessor mCaptureProcessor;
    private ICaptureRecorder mRecorder;
    private volatile AuthorCredential mAuthorCredential;
    private volatile CaptureControlProxy mCaptureControlProxy;
    /**
     * Random password generated in init and used for the proxy and for every server connection.
     */
    private String mCapturePassword;
    private final MultiModalTaskExecutor mMultiModalTaskExecutor;
    private volatile CaptureRecorder mCaptureRecorder;
    /**
     * May hold null if word provider initialization failed.
     */
    private CustomWordProvider mWordProvider;
    private IAsyncRecognizer mAsyncRecognizer;
    /**
     * Assigned only by the Windows initialization task; the local recognizer depends on it.
     */
    private IUserManager mUserManager;


    /**
     * Builds the executor thread and task executor; nothing native is touched until init.
     */
    public MModalComponentManager() {
        mComExecutor = Executors.newSingleThreadExecutor();
        mRecorderListener = new RecorderListener();
        mMultiModalTaskExecutor = createTaskExecutor();
    }

    /**
     * The order of steps matters: credentials and the proxy must exist before
     * initializeMModalComponents and createCustomWordProvider, because both create server
     * connections that read mAuthorCredential, mCaptureControlProxy and mMultiModalServiceUrlPath.
     */
    public void init(String imagelinksUrl, String iAMeUsername, File logDir, String appId, String appProvider,
            String appUserName, String appPassword, boolean beepOnStart, boolean hasClickToRec) throws MultiModalCommunicationException {
        SiteCredential siteCredential = new SiteCredential(appUserName, appPassword, appProvider, appId);
        // The password goes into the shared provider before CdsNetWrapper.init, so the wrapper can
        // use it from its first call.
        mPasswordProvider.setMModalPassword(siteCredential.getPassword());
        mCdsNetWrapper.init(imagelinksUrl, siteCredential);

        mAuthorCredential = mCdsNetWrapper.determineAuthorCredentials(iAMeUsername);

        // Random suffix from SecureRandom, in the range 0 to Integer.MAX_VALUE minus 1, so each
        // manager instance gets its own proxy password.
        mCapturePassword = "IVWLProxyPasswd" + new SecureRandom().nextInt(Integer.MAX_VALUE);

        String cdsUrl = imagelinksUrl;

        if (!imagelinksUrl.endsWith(CDS_PATH)) {
            cdsUrl = imagelinksUrl.endsWith("/") ? imagelinksUrl + "cds" : imagelinksUrl + CDS_PATH;
        }

        URI uri = createUri(cdsUrl);
        mMultiModalServiceUrlPath = uri.getPath();

        mCaptureControlProxy = new CaptureControlProxy(uri, iAMeUsername, mCapturePassword, mPasswordProvider);
        mCaptureControlProxy.start();
        // Runs on the executor thread and blocks until setup has finished or failed; a setup
        // failure is logged there and does not abort init.
        initializeMModalComponents(logDir, beepOnStart, hasClickToRec);
        mWordProvider = createCustomWordProvider();
    }

    public MultiModalTaskExecutor getMultiModalTaskExecutor() {
        return mMultiModalTaskExecutor;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isMultiModalAvailable() {
        return mMultiModalAvailable;
    }

    /**
     * mCaptureRecorder is only set by the Windows initialization path, so on other platforms, or
     * after a failed setup, this throws.
     */
    public CaptureRecorder getCaptureRecorder() {
        if (mCaptureRecorder == null) {
            throw new IllegalStateException("The " + getClass().getName() + " must be initialized "
                    + "before using the capture recorder.");
        } else {
            return mCaptureRecorder;
        }
    }

    /**
     * Runs on the executor thread and blocks until the settings are saved. Properties are copied
     * into the author's settings with setProperty, except when a key from the measurement set has
     * the value "abbreviate". Example: {"dosage":"abbreviate","foo":"x"} sets
     * AbbreviationGroup::measurements to "abbreviate" and foo to "x", while {"dosage":"full"}
     * stores dosage="full" and clears the measurements rule to "".
     */
    public void updateSettings(final Map customProps) throws MultiModalCommunicationException {
        Callable callableTask = new Callable() {
            public Object call() throws Exception {
                DebugUtilities.printTrace("Updating settings for: " + getUsername());
                IUserSettings userSettings = MultiModalUtilities.getSettings(mUserManager, getAuthorId());
                Set measurementAbbreviationTypesKeys = Sets.newHashSet("metricmeasures", "nonmetricmeasures", "general",
                        "dosage", "lab_measure", "organisms", "slang");
                boolean measurementsAbbreviatePropertyWasSet = false;
                for (Object propName : customProps.keySet()) {
                    // Values are cast to String, so a non-String value makes the task fail with a
                    // ClassCastException.
                    final String propValue = (String) customProps.get(propName);
                    if (measurementAbbreviationTypesKeys.contains(propName) && propValue.equals("abbreviate")) {
                        DebugUtilities.printTrace("Found abbreviation rule for " + propName + " with value " + propValue);
                        updateMeasurementsAbbreviationRule(userSettings, propValue);
                        measurementsAbbreviatePropertyWasSet = true;
                    } else {
                        DebugUtilities.printTrace("Setting property " + propName + " to " + customProps.get(propName));
                        userSettings.setProperty((String) propName, (String) customProps.get(propName));
                    }
                }

                // Without a matching "abbreviate" entry the measurements rule is reset to an empty
                // value, so a previous abbreviate setting does not persist.
                if (!measurementsAbbreviatePropertyWasSet) {
                    updateMeasurementsAbbreviationRule(userSettings, "");
                }

                // Settings are saved once, after all properties have been applied.
                mUserManager.saveSettings(userSettings);
                return null;
            }
        };
        mMultiModalTaskExecutor.execute(callableTask);
    }

    /**
     * Always writes the value. It warns only when a different non-blank value replaces an existing
     * one: existing "none" with new "abbreviate" warns, while a new "" clears silently.
     */
    private void updateMeasurementsAbbreviationRule(IUserSettings userSettings, String propValue) {
        if (userSettings.hasProperty("AbbreviationGroup::measurements") && StringUtils.isNotBlank(propValue)
                && !propValue.equals(
                    userSettings.getProperty("AbbreviationGroup::measurements"))) {
            DebugUtilities.printWarning("AbbreviationGroup::measurements"
                    + " is being overridden, you may have conflicting abbreviation settings");
        }
        userSettings.setProperty("AbbreviationGroup::measurements", propValue);
        DebugUtilities.printTrace("Setting " + "AbbreviationGroup::measurements" + " to " + propValue);
    }

    private String getCaptureControlProxyPassword() {
        return mCapturePassword;
    }

    private String getCaptureControlUrl() throws URISyntaxException, InterruptedException {
        int port = mCaptureControlProxy.getPort();
        if (port == -1) {
            DebugUtilities.printWarning("The CaptureControlProxy did not initialize correctly. "
                    + "MModal Capture Controls will not work properly.");
            port = 80;
        }
        return new URI("http", null, LOCALHOST, port, mMultiModalServiceUrlPath, null, null).toASCIIString();
    }

    public void setPassword(String password) {
        mPasswordProvider.setMModalPassword(password);
    }

    public ObjectId getAuthorId() {
        return getAuthorCredential().getAuthorId();
    }

    public String getUsername() {
        return getAuthorCredential().getUsername();
    }

    /**
     * Non-null only after init has resolved the author credentials; every author-dependent method
     * goes through this check.
     */
    private AuthorCredential getAuthorCredential() {
        if (mAuthorCredential == null) {
            throw new IllegalStateException("The component manager needs to be initialized before accessing "
                    + "the author credential information");
        }
        return mAuthorCredential;
    }

    /**
     * The recognizer is created on the first call and cached; later calls return the same instance
     * and ignore their commandHandler argument.
     */
    public IAsyncRecognizer getLocalRecognizer(RecognizerCommandHandler commandHandler) throws MultiModalCommunicationException {
        if (mAsyncRecognizer == null) {
            DebugUtilities.printTrace("AsyncRecognizer has not been initialized yet, initializing...");
            mAsyncRecognizer = createLocalRecognizer(commandHandler);
        }

        return mAsyncRecognizer;
    }

    /**
     * Runs on the executor thread and uses mUserManager, so it needs a completed Windows
     * initialization.
     */
    private IAsyncRecognizer createLocalRecognizer(final RecognizerCommandHandler recognizerCommandHandler)
            throws MultiModalCommunicationException {
        Callable callableTask = new Callable() {
            public IAsyncRecognizer call() throws Exception {
                IStorageManager storageManager = AsyncRecognizerFactory.constructStorageManager();
                LocalRecognizerConfiguration config = LocalRecognizerConfiguration.createDefaultConfig(
                    AsyncRecognizerFactory.getDefaultRecognizerResourceName(), storageManager,
                    getCaptureControlUrl(), getAuthorCredential().getUsername(), getCaptureControlProxyPassword(),
                    getAuthorCredential().getAccount());
                // The four transfer flags are combined with bitwise OR, and the debug-log flag is
                // added when debug printing is enabled.
                int forcedConfiguration = DataTransferConfig.UPDATE_PROFILES.intValue()
                            | DataTransferConfig.UPDATE_RECOGNIZER.intValue()
                            | DataTransferConfig.SUBMIT_TRAINING_INFO.intValue()
                            | DataTransferConfig.STORE_USER_SETTINGS.intValue();
                if (DebugManager.getDefault().canPrintDebug()) {
                    forcedConfiguration = forcedConfiguration | DataTransferConfig.WRITE_DEBUG_LOG.intValue();
                }

                int actualConfiguration = config.getDataTransferConfiguration();
                DebugUtilities.printTrace("Actual DataTransferConfig value " + actualConfiguration
                        + " forced to " + forcedConfiguration);
                // The forced value replaces the configuration's default value instead of being
                // merged with it; the default is only logged.
                config.setDataTransferConfiguration(forcedConfiguration);
                config.setRecognizerDomain(LOCAL_RECOGNIZER_DOMAIN);
                IAsyncRecognizer asyncRecognizer = AsyncRecognizerFactory.constructLocalRecognizer(
                    CAPTURE_PREFERRED, createServerConnection(), config, mUserManager);

                // The listener gets the shared task executor, so its M*Modal calls are routed onto
                // the same executor thread.
                asyncRecognizer.addRecognizerListener(new RecognizerListener(mMultiModalTaskExecutor,
                        recognizerCommandHandler));
                return asyncRecognizer;

            }
        };
        return (IAsyncRecognizer) mMultiModalTaskExecutor.execute(callableTask);
    }

    /**
     * On Linux a trivial provider is returned. Elsewhere either failure is logged and null is
     * returned, so getCustomWordProvider can return null.
     */
    private CustomWordProvider createCustomWordProvider() {
        if (PlatformUtilities.isLinux()) {
            return CustomWordProvider.TRIVIAL_WORD_PROVIDER;
        }

        CustomWordProvider wordProvider = null;
        try {
            MModalWordProvider mModalWordProvider = new MModalWordProvider(createServerConnection(),
                getAuthorCredential(), mCdsNetWrapper);
            mModalWordProvider.initialize();
            wordProvider = mModalWordProvider;
        } catch (CustomWordProviderInitializationException e) {
            DebugUtilities.printException("Failed to initialize word provider", e);
        } catch (MultiModalCommunicationException e) {
            DebugUtilities.printException("Failed to initialize word provider", e);
        }
        return wordProvider;
    }

    public CustomWordProvider getCustomWordProvider() {
        return mWordProvider;
    }

    /**
     * Like most public methods below, this builds or touches M*Modal objects only on the executor
     * thread and blocks the caller for the result.
     */
    public IAmeSpeechControl createAmeSpeechControl() throws MultiModalCommunicationException {
        return (IAmeSpeechControl) executeMultiModalCallable(new Callable() {
            public IAmeSpeechControl call() throws Exception {
                return AsyncRecognizerFactory.constructAmeSpeechControl();
            }
        });
    }

    public IAmeSpeechControlListener createSpeechControlListener() throws MultiModalCommunicationException {
        return (IAmeSpeechControlListener) executeMultiModalCallable(new Callable() {

            public IAmeSpeechControlListener call() throws Exception {
                return new IAmeSpeechControlListener();
            }
        });
    }

    public IAction createLocalStorageAction(final String imeFileName, final String wavFileName)
            throws MultiModalCommunicationException {
        return (IAction) executeMultiModalCallable(new Callable() {
            public IAction call() throws Exception {
                return ActionFactory.constructLocalStorageAction(imeFileName, wavFileName, null, null);
            }
        });
    }

    /**
     * A null connection fails the task with an IOException, which reaches the caller wrapped in
     * MultiModalCommunicationException.
     */
    public IEditStreamLiveUploadAction createLiveUploadAction() throws MultiModalCommunicationException {
        return (IEditStreamLiveUploadAction) executeMultiModalCallable(new Callable() {
            public IEditStreamLiveUploadAction call() throws Exception {
                IServerConnection conn = createServerConnection();
                if (conn == null) {
                    DebugUtilities.printError(SERVER_CONNECTION_IS_NULL_ERROR);
                    throw new IOException(SERVER_CONNECTION_IS_NULL_ERROR);
                }
                IEditStreamLiveUploadAction action = ActionFactory.constructEditStreamLiveUploadAction(
                        conn, DRAFT_TIMEOUT, CAPTURE_GET_A_JOB_ID_TIMEOUT);
                // CDS redirect is switched off, so uploads stay on the connection created here,
                // which points at the local proxy.
                action.enableCdsRedirect(false);

                return action;
            }
        });
    }

    /**
     * Every connection targets the local proxy URL and uses the proxy password, not the site
     * credentials. Both checked exceptions are converted into MultiModalCommunicationException.
     */
    private IServerConnection createServerConnection() throws MultiModalCommunicationException {
        try {
            return ServerConnectionFactory.constructServerConnection(getCaptureControlUrl(), getAuthorCredential()
                    .getUsername(), getCaptureControlProxyPassword(), getAuthorCredential().getAccount());
        } catch (URISyntaxException e) {
            throw new MultiModalCommunicationException("Failed to parse Capture Control URL", e);
        } catch (InterruptedException e) {
            throw new MultiModalCommunicationException("Failed to parse Capture Control URL", e);
        }
    }

    /**
     * The job holds the local storage action first and the live upload action second, and is
     * tagged with the author id and the caller's external id.
     */
    public ICaptureJob createJob(final String externalId, final IAction localStorageAction,
            final IEditStreamLiveUploadAction editStreamLiveUploadAction) throws MultiModalCommunicationException {
        return (ICaptureJob) executeMultiModalCallable(new Callable() {
            public ICaptureJob call() throws Exception {
                ICaptureJob capJob = CaptureJobFactory.constructJob(
                        new IAction[]{localStorageAction, editStreamLiveUploadAction});
                capJob.setAuthorId(getAuthorCredential().getAuthorId().toString());
                capJob.setExternalId(externalId);
                return capJob;
            }
        });
    }

    public void startSession(final IAsyncRecognizer asyncRecognizer) throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                asyncRecognizer.startSession(getAuthorCredential().getAuthorId().toString());
                return null;
            }
        });
    }

    public void addSpeechControlListener(final IAmeSpeechControl ameSpeechControl,
            final IAmeSpeechControlListener speechControlListener) throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                ameSpeechControl.addListener(speechControlListener);
                return null;
            }
        });
    }

    public String prepareSession(final IEditStreamLiveUploadAction editStreamLiveUploadAction, final String externalId)
            throws MultiModalCommunicationException {
        return (String) executeMultiModalCallable(new Callable<String>() {
            public String call() throws Exception {
                return editStreamLiveUploadAction.prepareSession(externalId, getAuthorCredential().getAuthorId()
                        .toString());
            }
        });
    }

    public void addUploadActionListener(final IEditStreamLiveUploadAction editStreamLiveUploadAction,
            final IActionListener liveActionListener) throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                editStreamLiveUploadAction.addActionListener(liveActionListener);
                return null;
            }
        });
    }

    /**
     * Requires the capture processor to already have a current job, for example after
     * setCurrentCaptureProcessorJob or resumeJob; otherwise checkNotNull fails the task.
     */
    public void setLiveUploadActionJobDefinition(final IEditStreamLiveUploadAction editStreamLiveUploadAction,
            final ICaptureJob job) throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                Preconditions.checkNotNull(mCaptureProcessor.getCurrentJob(),
                        "You should not run setLiveUploadActionJobDefinition() without a current capture "
                                + "processor job");

                // The job definition must be set before setupComplete is called on the action.
                editStreamLiveUploadAction.setJobDefinition(job);
                DebugUtilities.printDebug("Running IEditStreamLiveUploadAction.setupComplete() for job with "
                        + "external ID: %s", job.getExternalId());
                editStreamLiveUploadAction.setupComplete();
                DebugUtilities.printDebug("Setup completed for job with external ID: %s", job.getExternalId());
                return null;
            }
        });
    }

    /**
     * Does nothing when the new job equals the processor's current job; the trace shows both job
     * pointers, with "null" when no job was set.
     */
    public void setCurrentCaptureProcessorJob(final ICaptureJob newJob) throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                ICaptureJob previousJob = mCaptureProcessor.getCurrentJob();
                DebugUtilities.printTrace(String.format("CaptureProcessor job pointer switching from %s to "
                        + "%s", extractJobPointer(previousJob), extractJobPointer(newJob)));
                if (newJob.equals(previousJob)) {
                    return null;
                }
                mCaptureProcessor.setCurrentJob(newJob);
                return null;
            }

            private String extractJobPointer(ICaptureJob job) {
                if (job == null) {
                    return "null";
                }

                return "ptr:" + job.objPtr();
            }
        });
    }

    /**
     * The processor is interrupted first; the job itself is interrupted only if it has left the
     * CREATED state. The SpeechMike status is then refreshed.
     */
    public void suspendJob(final ICaptureJob job, final UniversalWorkflowItemId universalItemId)
            throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                int jobState = job.getState();
                printCaptureJobTrace("Suspending live dictation", job, universalItemId);
                mCaptureProcessor.interruptJob();
                if (jobState != JobState.CREATED.intValue()) {
                    job.interrupt();
                }
                mSpeechMikeController.updateStatus();
                return null;
            }
        });
    }

    /**
     * First waits up to 10 seconds while the job is INCOMPLETE. A CREATED job becomes the current
     * job, an INTERRUPTED job is continued, and any other state, including one still INCOMPLETE
     * after the wait, fails with IllegalStateException.
     */
    public void resumeJob(final ICaptureJob job, final UniversalWorkflowItemId universalItemId)
            throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                printCaptureJobTrace("Resuming live dictation", job, universalItemId);

                waitForJobStateToStabilize(job);

                if (job.getState() == JobState.CREATED.intValue()) {
                    mCaptureProcessor.setCurrentJob(job);
                } else if (job.getState() == JobState.INTERRUPTED.intValue()) {
                    mCaptureProcessor.continueJob(job);
                } else {
                    throw new IllegalStateException("Cannot resume a capture job that is not interrupted nor created. "
                            + "Job state is: " + job.getState());
                }
                return null;
            }
        });
    }

    /**
     * Loads recorded draft audio into the job by absolute path and logs how long the load took.
     */
    public void loadJobFromDraftAudio(final ICaptureJob job, final File soundData)
            throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
                stopWatch.start();
                mCaptureProcessor.loadJobFromFile(job, soundData.getAbsolutePath(), false, true);
                stopWatch.stop();
                DebugUtilities.printTrace("Loading Capture Processor job from file took: "
                        + stopWatch.getElapsedTimeUiString());
                return null;
            }
        });
    }

    /**
     * The timeout is applied before anything else; a null worktype keeps the job's current one. A
     * job in ACTION_FAILED is recovered so it is sent again, while otherwise the active recording
     * is concluded.
     */
    public void requestDraft(final ICaptureJob job, final IEditStreamLiveUploadAction editStreamLiveUploadAction,
            final String worktype, final int timeout) throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                editStreamLiveUploadAction.setDraftTimeout(timeout);
                if (worktype != null) {
                    job.setWorktype(worktype);
                }
                if (job.getState() == JobState.ACTION_FAILED.intValue()) {
                    DebugUtilities.printTrace("Last draft request for external ID [" + job.getExternalId()
                            + "] failed. Will recover the capture job. Recovering the capture job "
                            + "will send it again to M*Modal.");
                    mCaptureProcessor.recoverJob(job);
                    DebugUtilities.printTrace("Capture Job for external ID [" + job.getExternalId()
                            + "] recovered successfully.");
                } else {
                    mRecorder.concludeRecording();
                }
                mSpeechMikeController.updateStatus();
                return null;
            }
        });
    }

    /**
     * Failures are logged and reported as false, so callers can treat any problem as the server
     * being unreachable.
     */
    public boolean checkCommunicationStatus(final IEditStreamLiveUploadAction editStreamLiveUploadAction) {
        Callable<Boolean> task = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return editStreamLiveUploadAction.checkServer(1, 1, "");
            }
        };

        try {
            return (Boolean) executeMultiModalCallable(task);
        } catch (MultiModalCommunicationException e) {
            DebugUtilities.printException("Got an exception while checking communication status, assuming M*Modal is "
                    + "unreachable.", e);
        }

        return false;
    }

    public void removeActionListener(final IEditStreamLiveUploadAction editStreamLiveUploadAction,
            final IActionListener liveActionListener) throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                editStreamLiveUploadAction.removeActionListener(liveActionListener);
                return null;
            }
        });
    }

    /**
     * Submits the task to the single executor thread and blocks until it completes. An
     * interruption and any exception thrown by the task are both rethrown as
     * MultiModalCommunicationException, with the task's exception kept as the cause.
     */
    private Object executeMultiModalCallable(Callable callable) throws MultiModalCommunicationException {
        try {
            return CallableUtilities.execute(callable, mComExecutor).get();
        } catch (InterruptedException e) {
            throw new MultiModalCommunicationException("Interrupted while executing method.", e);
        } catch (ExecutionException e) {
            throw new MultiModalCommunicationException(e.getCause());
        }
    }

    /**
     * Polls every 100 ms; if the job is still INCOMPLETE after MAX_WAIT_TIME_MS it logs a warning
     * and returns, leaving the state check to the caller.
     */
    private static void waitForJobStateToStabilize(final ICaptureJob job) throws InterruptedException {
        long startTime = System.currentTimeMillis();
        // This runs inside executor tasks, so the executor thread is busy for the whole wait.
        while (job.getState() == JobState.INCOMPLETE.intValue() 
                && System.currentTimeMillis() - startTime < MAX_WAIT_TIME_MS) {
            DebugUtilities.printWarning("Waiting for JobState to stop being INCOMPLETE...");
            Thread.sleep(100);
        }

        if (job.getState() == JobState.INCOMPLETE.intValue()) {
            DebugUtilities.printWarning("Timeout waiting for JobState to stop being INCOMPLETE");
        }
    }

    /**
     * Called from the initialization task after mRecorder has been taken from the capture
     * processor.
     */
    private void initializeMultiModalRecording(boolean beepOnStart, boolean hasClickToRec) {
        // Configure the recorder
        mRecorder.setUseCompression(true);
        mRecorder.setRecordingSoundLength(RECORDING_BEEP_LENGTH_MS);
        // The beep on start follows the beepOnStart flag; the second indicator is always off.
        mRecorder.setRecordingIndicators(beepOnStart, false);

        // The wrapper shares the task executor, so recorder calls made through it also run on the
        // executor thread.
        mCaptureRecorder = new MultiModalCaptureRecorder(mRecorder, mMultiModalTaskExecutor);

        // Initialize the controller for the SpeechMike
        mSpeechMikeController = (ISpeechMikeHandler) DeviceHandlerFactory.constructPhilipsSpeechMikeController(mRecorder,
            2);
        mSpeechMikeController.setRecordingType(RecordingType.OVERWRITE.intValue());
        // The whole device is enabled first, and the per-button calls after it then turn off EOL
        // and OVERWRITE. MODE stays enabled only when click-to-record is absent.
        mSpeechMikeController.setEnabled(true);
        mSpeechMikeController.setEnabled(false, Buttons.EOL.intValue());
        mSpeechMikeController.setEnabled(false, Buttons.OVERWRITE.intValue());
        mSpeechMikeController.setEnabled(!hasClickToRec, Buttons.MODE.intValue());
    }

    /**
     * On Linux the listener is dropped, since no SpeechMike controller is created there.
     */
    public void registerDeviceListener(IDeviceListener listener) {
        if (PlatformUtilities.isLinux()) {
            DebugUtilities.printTrace("Will not register a SpeechMike listener since we are on linux.");
            return;
        }

        mSpeechMikeController.addDeviceListener(listener);
    }

    /**
     * Runs a MultiModalTaskExecutorMultiModalTask against its target on the executor thread.
     */
    private Object execute(final MultiModalTaskExecutorMultiModalTask mmodalTask, final Object target) throws MultiModalCommunicationException {
        return executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                return mmodalTask.execute(target);
            }
        });
    }

    /**
     * Goes straight to CdsNetWrapper on the caller's thread rather than through the executor.
     */
    public void learnFromReport(String report, String reportType, UniversalWorkflowItemId accessionNumber)
            throws MultiModalCommunicationException {
        mCdsNetWrapper.learnFromReport(report, reportType, getAuthorCredential(), accessionNumber.toString());
    }

    /**
     * Windows only: loads the four native libraries in a fixed order and then calls Library.init.
     * On other platforms it does nothing.
     */
    public static void loadMModalLibraries() {
        if (PlatformUtilities.isWindows()) {
            String library = "libsndfile";

            DebugUtilities.printDebug("Loading " + library + "...");
            System.loadLibrary(library);

            library = "XCalibur";

            DebugUtilities.printDebug("Loading " + library + "...");
            System.loadLibrary(library);

            library = "ipworksssl8";

            DebugUtilities.printDebug("Loading " + library + "...");
            System.loadLibrary(library);

            library = "AnyModalCapture";

            DebugUtilities.printDebug("Loading " + library + "...");
            System.loadLibrary(library);

            Library.init();
        }
    }

    public void updateSpeechMikeStatus() throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() throws Exception {
                mSpeechMikeController.updateStatus();
                return null;
            }

        });
    }

    public ObjectId getMModalServerJobId(String accessionNumber) throws MultiModalCommunicationException {
        return mCdsNetWrapper.getMModalServerJobId(accessionNumber, getAuthorCredential());
    }

    /**
     * Runs entirely on the executor thread. On Windows it loads the libraries, logs the DLL
     * versions, and builds the user manager before the capture processor. Any exception marks
     * M*Modal unavailable, and mIsInitialized is set to true in every case.
     */
    private void initializeMModalComponents(final File logDir, final boolean beepOnStart, final boolean hasClickToRec)
            throws MultiModalCommunicationException {
        executeMultiModalCallable(new Callable() {
            public Object call() {
                DebugUtilities.printTrace("Initializing the MultiMethodReportingManager...");
                if (PlatformUtilities.isWindows()) {
                    try {
                        DebugUtilities.printTrace("Loading M*Modal libraries...");
                        loadMModalLibraries();
                        for (File dll : (List<File>) MMODAL_DLLS) {
                            DebugUtilities.printTrace(String.format("Using M*Modal %s version: %s", dll
                                    .getAbsolutePath(), SystemUtilities.getFileVersion(dll)));
                        }

                        // Initialize the global CDS variables
                        IStorageManager storageManager = AsyncRecognizerFactory.constructStorageManager();
                        // Creating the user manager opens a server connection, so the proxy
                        // started in init must already be running.
                        mUserManager = AsyncRecognizerFactory.constructUserManager(storageManager,
                                createServerConnection());

                        final File logFile = new File(logDir, "MModalCapture.log");
                        DebugUtilities.printTrace("Enabling logging by file to: " + logFile.getAbsolutePath() + "...");
                        CaptureLog.enableLoggingByFile(logFile.getAbsolutePath());

                        DebugUtilities.printTrace("Constructing the capture processor...");
                        // Construct the Capture Processor
                        mCaptureProcessor = CaptureProcessorFactory.construct(CAPTURE_PREFERRED, CAPTURE_PREFERRED);

                        // Obtain the recorder
                        mRecorder = mCaptureProcessor.getRecorder();

                        DebugUtilities.printTrace("Adding the recorder listener...");
                        // Add a listener for the recorder.
                        mRecorder.addRecorderListener(mRecorderListener);

                        DebugUtilities.printTrace("Initializing M*Modal SpeechMike controller...");
                        initializeMultiModalRecording(beepOnStart, hasClickToRec);

                        mMultiModalAvailable = true;
                    } catch (Exception e) {
                        DebugUtilities.printException("Could not inititialize M*Modal components", e);
                        mMultiModalAvailable = false;
                    }
                }
                mIsInitialized = true;
                DebugUtilities.printTrace("Initialization of MultiMethodReportingManager is done.");
                return null;
            }
        });
    }

    private static void printCaptureJobTrace(final String message, final ICaptureJob job,
            final UniversalWorkflowItemId universalItemId) {
        DebugUtilities.printTrace("%s %s in the state: %d external ID is: %s", message, universalItemId, job.getState(),
                job.getExternalId());
    }

    /**
     * The task executor handed to collaborators forwards both overloads to this manager, so all
     * their work shares the single executor thread.
     */
    private MultiModalTaskExecutor createTaskExecutor() {
        return new MultiModalTaskExecutor() {
            public Object execute(MultiModalTaskExecutorMultiModalTask mutiModalTask, Object target) throws MultiModalCommunicationException {
                return MModalComponentManager.this.execute(mutiModalTask, target);
            }

            public Object execute(Callable callableTask) throws MultiModalCommunicationException {
                return MModalComponentManager.this.executeMultiModalCallable(callableTask);
            }
        };
    }

    /**
     * A malformed URL is logged and turned into MultiModalCommunicationException, which aborts
     * init before the proxy is created.
     */
    private URI createUri(String imagelinksUrl) throws MultiModalCommunicationException {
        try {
            return new URI(imagelinksUrl);
        } catch (URISyntaxException e) {
            DebugUtilities.printError("Could not start the CaptureControlProxy. MModal capture controls will not work.");
            throw new MultiModalCommunicationException("Badly formated URL: " + imagelinksUrl);
        }
    }
}
