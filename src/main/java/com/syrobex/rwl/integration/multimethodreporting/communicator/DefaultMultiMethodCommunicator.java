/*
 * Drives one external dictation application per local port. It launches the application as a
 * separate Java process, connects a Client to it over that port, and forwards each caller request
 * to that Client. init must run first: it reserves the port in a static map, closes any instance
 * still answering there, starts a fresh process and connects with a 20 second timeout. Most later
 * requests first check that this instance still owns its port and that the server answers hello,
 * and restart the process and reconnect when it does not. exit shuts the application down and
 * releases the port, after which further requests fail the ownership check.
 */
package com.syrobex.rwl.integration.multimethodreporting.communicator;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MmrUtils;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodConfirmation;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDictationSystem;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodInitializationException;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodReportingException;
import com.syrobex.rwl.integration.multimethodreporting.external.ExternalAppLaunchExitStatus;
import com.syrobex.rwl.integration.multimethodreporting.external.ExternalApplication;
import com.syrobex.rwl.integration.multimethodreporting.external.ExternalApplicationParameters;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.Client;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.CommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Facade to the services provided by the external application
 * 
 */
public class DefaultMultiMethodCommunicator implements MultiMethodCommunicator {

    /** We can have only one communicator per port since it uses a callback */
    private static final Map mCommunicators = new HashMap();

    /**
     * This is the timeout for starting the application. A server should wait a while for the client to connect
     */
    private final static int APPLICATION_STARTUP_TIMEOUT_MS = 20 * 1000;

    /**
     * Public port value 5555; the instance itself uses only the port handed to its constructor.
     */
    public static final int MULTI_METHOD_COMMUNICATOR_LOCAL_HOST_PORT_VALUE = 5555;

    // application specific parameters
    private final int mMultiModalCommunicatorLocalHostPort;
    /**
     * Read by validateUrl, and sent to the external process in its external form as the
     * -multiModalServiceUrl argument.
     */
    private final URL mMultiModalServiceUrl;
    private final String mMultiModalDepartment;
    private final String mMultiModalDomain;
    private final String mMultiModalPassword;
    private final String mPacsUsername;
    private final String mPacsIdentifier;
    /**
     * These three Boolean flags are unboxed when the launch arguments are built, so a null one
     * throws NullPointerException there; true adds the matching switch and false leaves it out.
     */
    private final Boolean mBeepBeforeRecording;
    private final Boolean mBeepOnRecognizedVoiceCommands;
    private final Boolean mAllowClickToRecord;
    // internal implementation specific parameters
    private IvCommunicator mIvCommunicator;
    /**
     * Replaced by a new Client on every connect attempt in init and on every restart in
     * ensureConnectionIsAlive, so it always refers to the latest connection.
     */
    private Client mClient;
    /**
     * Null until startServer first returns; destroyToGetStatusAndRethrow skips the exit-status
     * lookup while it is null.
     */
    private Process mLaunchedProcess;
    /**
     * Handed to the process watcher that is started with each server launch.
     */
    private final Component mParent;

    /**
     * Third argument to launchExternalApp for the prerequisite run; the real server launch passes
     * "MMR" instead.
     */
    public static final String EXTERNAL_APPLICATION_CHECK_PREFIX = "MMR Check Prerequisite";
    private final Map mSpeechMikeMapping;
    /**
     * -allowClickToRecord is added only when both this and mAllowClickToRecord are true.
     */
    private final boolean mSendAllowClickToRecordParam;
    private final float mMinimumGainLevel;
    private final boolean mUserCanSendToTranscriptionist;

    /**
     * Extra arguments copied in by init and appended after all built-in ones, in both the check
     * launch and the server launch; each init call adds to the list without clearing it.
     */
    private List mLaunchParams = new ArrayList();

    /**
     * May be null; only a non-null value produces the -multiModalUser argument pair.
     */
    private final String mCloudUsername;

    /**
     * @param parent component on which to display dialogs
     * 
     * @param multiMethodCommunicatorLocalHostPort
     * @param sendAllowClickToRecordParam
     *            whether the allow-click-to-record flag may be passed to the external app
     * @param userCanSendToTranscriptionist
     *            whether the user can send dictations to a transcriptionist
     */
    public DefaultMultiMethodCommunicator(int multiMethodCommunicatorLocalHostPort, URL multiModalServiceUrl,
            Boolean beepBeforeRecording, Boolean beepOnRecognizedVoiceCommands, Boolean allowClickToRecord,
            float minimumGainLevel, String pacsUsername, String cloudUsername, String multiModalDepartment,
            String multiModalDomain, String pacsIdentifier, String multiModalPassword, Map speechMikeMapping,
            Component parent, boolean sendAllowClickToRecordParam, boolean userCanSendToTranscriptionist) {
        // Construction only records settings after the event dispatch thread check; no port is
        // reserved and nothing is launched until init.
        EventQueueUtilities.ensureEventDispatcherThread();
        this.mMultiModalCommunicatorLocalHostPort = multiMethodCommunicatorLocalHostPort;
        this.mMultiModalServiceUrl = multiModalServiceUrl;
        this.mBeepBeforeRecording = beepBeforeRecording;
        this.mBeepOnRecognizedVoiceCommands = beepOnRecognizedVoiceCommands;
        this.mAllowClickToRecord = allowClickToRecord;
        this.mPacsUsername = pacsUsername;
        this.mCloudUsername = cloudUsername;
        this.mPacsIdentifier = pacsIdentifier;
        this.mMultiModalDepartment = multiModalDepartment;
        this.mMultiModalDomain = multiModalDomain;
        this.mMultiModalPassword = multiModalPassword;
        this.mSpeechMikeMapping = speechMikeMapping;
        this.mParent = parent;
        this.mSendAllowClickToRecordParam = sendAllowClickToRecordParam;
        this.mMinimumGainLevel = minimumGainLevel;
        this.mUserCanSendToTranscriptionist = userCanSendToTranscriptionist;
    }

    // ------------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------------

    @Override
    public void init(final IvCommunicator ivCommunicator, final List launchParams)
            throws MultiMethodInitializationException {
        EventQueueUtilities.ensureEventDispatcherThread();

        // On Windows the installation folder must exist as a directory; this check runs before the
        // port is reserved, so failing here leaves the static map untouched.
        if (PlatformUtilities.isWindows() && (!MmrUtils.MMODAL_HOME.exists() || !MmrUtils.MMODAL_HOME.isDirectory())) {
            throw new IllegalStateException("MModal installation folder is not present: "
                    + MmrUtils.MMODAL_HOME.getAbsolutePath());
        }

        // Reserving first is what lets the following ensureInvarients pass; a second instance for
        // the same port fails here with IllegalStateException until the first one calls exit.
        reserveThisPort();
        ensureInvarients();

        mIvCommunicator = ivCommunicator;
        mLaunchParams.addAll(launchParams);
        try {
            // This first Client only probes whether an earlier instance still listens on the port.
            mClient = new Client(mIvCommunicator, mMultiModalCommunicatorLocalHostPort);
            // Close an already running instance, if any
            try {
                // If connect succeeds within 1000 ms, something already answers on the port; it is
                // told to exit and the connection is closed before the new process is launched.
                mClient.connect(1000); // short wait 1 s.
                DebugUtilities.printTrace("External app is already running! Asking it to close...");
                tryToExitAndDisconnect();
                DebugUtilities.printTrace("Closed MMR Window.");
            } catch (CommunicationException e) {
                // connection does not exist, this is good.
                DebugUtilities.printTrace("No existing server found on port:" + mMultiModalCommunicatorLocalHostPort);
            }

            // start the server
            DebugUtilities.printTrace("Starting a new server on port:" + mMultiModalCommunicatorLocalHostPort);
            // Started only after the probe above, so the new process does not meet an old one
            // still listening on the same port.
            mLaunchedProcess = startServer();

            // now connect
            mClient = new Client(mIvCommunicator, mMultiModalCommunicatorLocalHostPort);
            // Up to 20000 ms (20 * 1000) is allowed for the freshly started process to begin
            // accepting; hello then confirms that it responds.
            mClient.connect(APPLICATION_STARTUP_TIMEOUT_MS);
            mClient.hello();
            DebugUtilities.printTrace("Connected!");
        } catch (CommunicationException e) {
            // The port is released first: the next call always throws MultiMethodInitializationException.
            // It carries the launched process's exit status, mapped to a user message.
            unreserveThisPort();
            destroyToGetStatusAndRethrow(mLaunchedProcess, e, "Connection failed with MMR Window");
        } catch (MultiMethodReportingException e) {
            // Same cleanup for failures reported by the Client itself, such as hello failing; the
            // message points the user at choosing another port.
            unreserveThisPort();
            destroyToGetStatusAndRethrow(
                    mLaunchedProcess,
                    e,
                    "Port: "
                            + mMultiModalCommunicatorLocalHostPort
                            + " could be used by another application, select another internal "
                            + "port in the User Preferences.");
        }
    }

    /**
     * Like most requests below: check port ownership, make sure the server answers (restarting it
     * if needed), then delegate to the Client and wrap any MultiMethodReportingException in
     * MultiMethodCommunicatorException.
     */
    @Override
    public void setCurrentDictation(final UniversalWorkflowItemId itemId) throws MultiMethodCommunicatorException {
        ensureInvarients();
        ensureConnectionIsAlive();

        try {
            mClient.setCurrent(itemId);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Could not set current dictation", e);
        }
    }

    /**
     * Returns whatever confirmation the external app gives for closing the item; failures surface
     * as MultiMethodCommunicatorException naming the item.
     */
    @Override
    public MultiMethodConfirmation confirmClosing(UniversalWorkflowItemId itemId)
            throws MultiMethodCommunicatorException {
        ensureInvarients();
        ensureConnectionIsAlive();

        try {
            return mClient.confirmClosing(itemId);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Could not get unsaved state for: " + itemId, e);
        }
    }

    /**
     * The ownership and thread checks here run inside ensureConnectionIsAlive rather than as a
     * separate first call.
     */
    @Override
    public void discard(UniversalWorkflowItemId itemId) throws MultiMethodCommunicatorException {
        ensureConnectionIsAlive();

        try {
            mClient.discard(itemId);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Could not discard: " + itemId, e);
        }
    }

    @Override
    public void exit() throws MultiMethodCommunicatorException {
        // After the ownership check, shutdown goes on even if the exit messaging fails: the
        // finally block releases the port and destroys the launched process in every case.
        ensureInvarients();
        try {
            tryToExitAndDisconnect();
        } finally {
            // Once this entry leaves the static map, later calls on this instance fail
            // ensureInvarients with IllegalStateException, and a new communicator may reserve the
            // port.
            unreserveThisPort();
            ExternalApplicationLauncherUtils.destroyProcess(mLaunchedProcess);
        }
    }

    /**
     * Used both to close a stale instance during init and to stop the current one; a
     * MultiMethodReportingException from the exit message is swallowed, and the client is closed
     * in every case.
     */
    private void tryToExitAndDisconnect() {
        DebugUtilities.printTrace("Sending exit message to MMR Window.");
        try {
            mClient.exit();
        } catch (MultiMethodReportingException e) {
            // ignoring... we are shutting down
        } finally {
            // Only logs a warning; close runs whether or not the remote side has already dropped
            // the connection.
            if (!mClient.isClosed()) {
                DebugUtilities
                        .printWarning("Connection to MMR Window is still alive. Will force close the connection.");
            }
            mClient.close();
        }
    }

    /**
     * Opens the Add Word dialog box.
     * 
     * @throws MultiMethodCommunicatorException
     */
    @Override
    public void openAddWord() throws MultiMethodCommunicatorException {
        // Same check, reconnect and delegate pattern as the other requests.
        ensureInvarients();
        ensureConnectionIsAlive();
        try {
            mClient.openAddWord();
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Failed to open voice recognition dictionary dialog", e);
        }
    }

    // ------------------------------------------------------------------------------
    // Implementation
    // ------------------------------------------------------------------------------
    private final ExternalAppLaunchExitStatus destroyToGetStatusAndRethrow(Process p, Exception e, String message)
            throws MultiMethodInitializationException {

        // OTHER_ERROR is what gets reported when no process was launched yet (p is null), when
        // the wait for its exit is interrupted, or when its exit code is none of the known ones
        // (such as 143 where destroy() ends it with SIGTERM).
        ExternalAppLaunchExitStatus lookupByErrorCode = ExternalAppLaunchExitStatus.OTHER_ERROR;
        // Every path through this method ends in the throw below, so its declared return value is
        // never produced. Destroying the process first makes waitFor wait for its termination
        // rather than for a normal exit, and the resulting exit code picks the status.
        try {
            DebugUtilities.printException("Probable cause of error initializing MMR communicator:" + message, e);
            if (p != null) {
                p.destroy();
                lookupByErrorCode = ExternalAppLaunchExitStatus.lookupByErrorCode(p.waitFor());
            }
        } catch (InterruptedException interrupted) {
        } catch (IllegalArgumentException unknownExitCode) {
        }
        // The status and PACS username are turned into the user-facing text of the thrown
        // exception, with the original failure kept as its cause.
        String convert = MultiMethodDictationSystem.convert(lookupByErrorCode, mPacsUsername);
        throw new MultiMethodInitializationException(convert, e);
    }

    /**
     * If the connection with the external application has been lost for some reason, this method restarts the
     * application and re-establishes the connection.
     * 
     * @throws MultiMethodCommunicatorException
     *             problems making sure the connections is alive... connection will have to be started by the caller.
     */
    private void ensureConnectionIsAlive() throws MultiMethodCommunicatorException {
        // ensureInvarients runs here too, so callers that skip it still get the ownership and
        // thread checks.
        ensureInvarients();
        try {

            boolean isAlive = false;

            DebugUtilities.printTrace("Making sure connection with MMR Window server is alive.");

            try {
                // isConnected alone is not taken as proof of a live server; hello must also
                // succeed.
                if (mClient.isConnected()) {
                    mClient.hello(); // will only return something is connexion is alive
                    isAlive = true;
                    DebugUtilities.printTrace("MMR Window server is alive.");
                }
            } catch (MultiMethodReportingException e) {
                // isAlive is false - server is dead
                DebugUtilities.printTrace("MMR Window Server is down.");
            }

            if (!isAlive) {
                // destroy active connection
                if (mClient.isConnected()) {
                    // A connected but unresponsive server is asked to exit and is disconnected
                    // before the old process is destroyed.
                    tryToExitAndDisconnect();
                }
                ExternalApplicationLauncherUtils.destroyProcess(mLaunchedProcess);
                // The restart mirrors init but without the 1 second probe or a final hello; a
                // launch failure arrives as MultiMethodInitializationException and is rewrapped
                // below.
                mLaunchedProcess = startServer();

                mClient = new Client(mIvCommunicator, mMultiModalCommunicatorLocalHostPort);
                mClient.connect(APPLICATION_STARTUP_TIMEOUT_MS);
            }
        } catch (CommunicationException e) {
            throw new MultiMethodCommunicatorException("Could not have a valid connection. Server is down.", e);
        } catch (MultiMethodInitializationException e) {
            throw new MultiMethodCommunicatorException("Failed to initialize the external process.", e);
        }
    }

    @Override
    public ExternalAppLaunchExitStatus checkLaunchPrerequisite() {
        // Runs without the port reservation, so it can be called before init; the app runs in
        // check mode (-checkMode true) under the check prefix.
        EventQueueUtilities.ensureEventDispatcherThread();
        try {
            DebugUtilities.printTrace("Launch External App to check prerequisites if we can fully launch it...");
            Process process = ExternalApplicationLauncherUtils.launchExternalApp(
                    ExternalApplicationLauncherUtils.getJavaExe(),
                    constructParametersForExternalAppLaunching(Boolean.TRUE), EXTERNAL_APPLICATION_CHECK_PREFIX);
            // Starts at -1; whatever value the timeout checker leaves in it after execute is the
            // one looked up.
            AtomicInteger exitCode = new AtomicInteger(-1);
            ExternalApplicationLauncherUtils.createTimeoutCheckingProcess(process, exitCode).execute();
            DebugUtilities.printTrace("MMR Check Prerequisite exit value is: " + exitCode.get());
            return ExternalAppLaunchExitStatus.lookupByErrorCode(exitCode.get());
        } catch (Throwable ex) {
            DebugUtilities.printException("Error while launching the MMR Check Prerequisite.", ex);
            // Any Throwable, including one raised while looking up the exit code, is logged and
            // reported as LAUNCH_ERROR instead of propagating.
            return ExternalAppLaunchExitStatus.LAUNCH_ERROR;
        }
    }

    /**
     * Checks that the service URL can be reached by opening a connection to it.
     */
    @Override
    public void validateUrl() throws IOException {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Needs no prior init; any IOException from opening or connecting goes to the caller.
        mMultiModalServiceUrl.openConnection().connect();
    }

    @Override
    public void setOrderInformation(final UniversalWorkflowItemId itemId, final OrderInfo orderInfo,
            final MatchingTemplateInformation templateInformation) throws MultiMethodCommunicatorException {
        ensureInvarients();
        ensureConnectionIsAlive();

        try {
            mClient.setOrderInformation(itemId, orderInfo, templateInformation);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Could not send order information to the MMR Window", e);
        }
    }

    @Override
    public String finalizeReportText(UniversalWorkflowItemId itemId) throws MultiMethodCommunicatorException {
        ensureInvarients();
        ensureConnectionIsAlive();

        try {
            return mClient.finalizeReportText(itemId);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Could not get report text for: " + itemId.getAccessionNumber(),
                    e);
        }
    }

    @Override
    public File finalizeDictation(UniversalWorkflowItemId itemId) throws MultiMethodCommunicatorException {
        ensureInvarients();
        ensureConnectionIsAlive();

        try {
            return mClient.finalizeDictation(itemId);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Could not get dictation audio for: " + itemId, e);
        }
    }

    /**
     * Sets the MMR Correction Window visible in the application or hides the MMR Correction Window.
     * 
     * @param visible
     *            true if the MMR Correction window should be visible to the user or false if not
     * @throws MultiMethodCommunicatorException
     */
    @Override
    public void setVisible(boolean visible) throws MultiMethodCommunicatorException {
        ensureInvarients();
        ensureConnectionIsAlive();

        try {
            mClient.setVisible(visible);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Failed to set Multi Method Window visibility", e);
        }
    }

    /**
     * Locks the MMR Correction Window.
     * 
     * @param locked
     *            true if the MMR Correction window should be locked or false if not
     * @throws MultiMethodCommunicatorException
     */
    @Override
    public void setSessionLocked(boolean locked) throws MultiMethodCommunicatorException {
        ensureInvarients();
        ensureConnectionIsAlive();

        try {
            mClient.setSessionLocked(locked);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Failed to set session locked state", e);
        }

    }

    @Override
    public void setReportTemplates(final List templates) throws MultiMethodCommunicatorException {
        ensureInvarients();
        // A null list is rejected before any connection probe or restart; an empty list is passed
        // on as it is.
        if (templates == null) {
            throw new IllegalArgumentException("Missing report templates.");
        }

        DebugUtilities.printTrace("Sending the report templates to the external app...");
        ensureConnectionIsAlive();
        try {
            mClient.setReportTemplates(templates);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Failed to set the report templates in the external app.", e);
        }
    }

    @Override
    public void setQuickTexts(final List quickTexts) throws MultiMethodCommunicatorException {

        ensureInvarients();
        // Same null rule as setReportTemplates, checked before the connection probe.
        if (quickTexts == null) {
            throw new IllegalArgumentException("Missing quick texts.");
        }

        DebugUtilities.printTrace("Sending the quick texts to the external app...");
        ensureConnectionIsAlive();
        try {
            mClient.setQuickTexts(quickTexts);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Failed to set the quick texts in the external app.", e);
        }
    }

    @Override
    public void setPassword(String password) throws MultiMethodCommunicatorException {

        ensureInvarients();
        ensureConnectionIsAlive();
        try {
            mClient.setPassword(password);
        } catch (MultiMethodReportingException e) {
            throw new MultiMethodCommunicatorException("Failed to set session locked state", e);
        }
    }

    private Process startServer() throws MultiMethodInitializationException {
        try {
            // Launched with checkMode false and the "MMR" prefix, unlike the prerequisite run.
            Process process = ExternalApplicationLauncherUtils.launchExternalApp(
                    ExternalApplicationLauncherUtils.getJavaExe(),
                    constructParametersForExternalAppLaunching(Boolean.FALSE), "MMR");
            // The watcher is handed to the shared thread cache, so this returns without waiting on
            // the process; the watcher gets the PACS username and the parent component.
            CallableUtilities.execute(
                    ExternalApplicationLauncherUtils.createProcessWatcher(process, mPacsUsername, mParent),
                    CallableUtilities.getUnderlyingThreadCache());
            return process;
        } catch (IOException e) {
            // Only an IOException from launching is wrapped; init passes the result on to its
            // caller and ensureConnectionIsAlive rewraps it.
            throw new MultiMethodInitializationException(e);
        }
    }

    private List constructParametersForExternalAppLaunching(Boolean checkMode)
            throws MultiMethodInitializationException {
        final String javaLibraryPath = ExternalApplicationLauncherUtils.determineJavaLibraryPath();
        final String systemUtilsLibName = ExternalApplicationLauncherUtils.determineSystemUtilsLibName();
        // Order matters: entries before the main class name go to the Java launcher, and entries
        // after it are arguments to ExternalApplication.
        ImmutableList.Builder builder = ImmutableList.builder();
        if (systemUtilsLibName != null) {
            // The system utilities library entry, when present, comes first of all.
            builder.add(systemUtilsLibName);
        }
        // Guava's builder rejects null elements, so a null username, identifier, department,
        // password, domain or library path makes this throw NullPointerException. Numbers become
        // text by concatenation: port 5555 gives "5555" and a gain of 0.5f gives "0.5".
        builder.add(
                "-Djava.net.preferIPv4Stack=true",
                "-Dsun.java2d.ddoffscreen=false",
                "-cp",
                ExternalApplicationLauncherUtils.buildClassPath(),
                javaLibraryPath,
                "-XX:+HeapDumpOnOutOfMemoryError",
                ExternalApplication.class.getCanonicalName(),
                "-port",
                "" + mMultiModalCommunicatorLocalHostPort,
                "-multiModalServiceUrl",
                mMultiModalServiceUrl.toExternalForm(),
                "-pacsUsername",
                mPacsUsername,
                "-logFolder",
                System.getProperty("java.io.tmpdir"),
                "-pacsIdentifier",
                mPacsIdentifier,
                "-minimumGainLevel",
                "" + mMinimumGainLevel,
                "-debugLevel",
                DebugManager.getDefault().getAcceptedKeys(),
                "-checkMode",
                checkMode.toString(),
                "-multiModalDepartment",
                mMultiModalDepartment,
                "-multiModalPassword",
                mMultiModalPassword,
                "-multiModalDomain",
                mMultiModalDomain,
                "-speechMikeButtonMapping",
                ExternalApplicationParameters.generateSpeechMikeMapping(mSpeechMikeMapping));
        if (mCloudUsername != null) {
            builder.add("-multiModalUser", mCloudUsername);
        }
        if (mBeepBeforeRecording) {
            builder.add("-beepBeforeRecording");
        }
        if (mBeepOnRecognizedVoiceCommands) {
            builder.add("-beepOnRecognizedVoiceCommand");
        }
        if (mSendAllowClickToRecordParam && mAllowClickToRecord) {
            builder.add("-allowClickToRecord");
        }
        if (mUserCanSendToTranscriptionist) {
            builder.add("-userCanSendToTranscriptionist");
        }
        // Caller-supplied launch parameters come last, after every built-in flag.
        builder.addAll(mLaunchParams);

        return builder.build();
    }

    /**
     * The static map has no locking; every access to it in this class happens after an event
     * dispatch thread check on the calling path.
     */
    private void reserveThisPort() {
        if (mCommunicators.containsKey(mMultiModalCommunicatorLocalHostPort)) {
            throw new IllegalStateException("A DefaultMultiMethodCommunicator already exists for port: "
                    + mMultiModalCommunicatorLocalHostPort);
        }
        mCommunicators.put(mMultiModalCommunicatorLocalHostPort, this);
    }

    private void unreserveThisPort() {
        // Releasing a port that this map does not hold throws IllegalStateException.
        if (!mCommunicators.containsKey(mMultiModalCommunicatorLocalHostPort)) {
            throw new IllegalStateException("This DefaultMultiMethodCommunicator has already been unset for port: "
                    + mMultiModalCommunicatorLocalHostPort);
        }
        mCommunicators.remove(mMultiModalCommunicatorLocalHostPort);
    }

    private void ensureInvarients() {
        EventQueueUtilities.ensureEventDispatcherThread();
        // Identity comparison: this fails both when the port is free and when another instance
        // holds it, for example after exit or after a failed init.
        if (mCommunicators.get(mMultiModalCommunicatorLocalHostPort) != this) {
            throw new IllegalStateException(
                    "There should only be one communicator per port. There is already a non-closed communicator for this port: "
                            + mMultiModalCommunicatorLocalHostPort);
        }
    }
}
