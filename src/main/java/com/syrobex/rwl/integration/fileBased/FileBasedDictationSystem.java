/*
 * Provides the shared file exchange for dictation adapters. Subclasses write outgoing messages
 * through writeMessage and supply parseMessage, while this class polls one receive file. startUp
 * must run before any result is read: it checks the folder and the receive name, then starts one
 * daemon thread that checks the file 500 ms after each previous check ends. Each non-empty file is
 * parsed, deleted and passed to the Swing event thread, where handleMessage maps its label to
 * saving, discarding or switching tabs. A ThirdPartyMessageException from parsing or handling is
 * logged and shown in an error dialog.
 */
package com.syrobex.rwl.integration.fileBased;

import com.syrobex.audio.ui.DictationAudioPanelBuilder;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.CloseDictationBehavior;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.rwl.integration.DefaultThirdPartyLogger;
import com.syrobex.rwl.integration.DictationMessageFactory;
import com.syrobex.rwl.integration.ThirdPartyDictationSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSystem;
import com.syrobex.rwl.integration.ThirdPartyIntegrationUtilities;
import com.syrobex.rwl.integration.ThirdPartyLogger;
import com.syrobex.rwl.integration.ThirdPartyMessageException;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.workflow.OrderClosingTabListener;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Base for dictation systems that talk through files in an exchange folder: messages are written
 * to files there, and the result file written by the other program is polled, parsed, deleted and
 * handled as Dictated, Suspended or Canceled.
 */
public abstract class FileBasedDictationSystem extends ThirdPartyDictationSystem {

    /**
     * Delay between the end of one check and the start of the next, because the schedule below
     * uses a fixed delay.
     */
    private static final long POLL_PERIOD_MILLIS = 500;

    private final File mExchangeFolder;
    private final String mReceiveFileName;
    private final UserPromptInterface mUserPromptInterface;
    protected final ThirdPartyLogger mLogger;
    /**
     * Null until startUp succeeds, which is why threadSafeCloseDictationSystem checks it.
     */
    private ScheduledExecutorService mPoller;

    public FileBasedDictationSystem(String name, WorklistDataService service, WorklistErrorList errorList,
            LocalOrderStateTracker tracker, NextOrderCommand nextOrderCommand, PreferenceNodeInterface audioRoot,
            DictationSystemPreferences preferences, SessionIdTracker sessionIdTracker,
            TransferManager transferManager, UserPromptInterface userPromptInterface,
            ThirdPartyDictationSynchronizationStrategy synchronizationStrategy, String exchangeFolder,
            String receiveFileName) {
        super(name, service, errorList, tracker, nextOrderCommand, audioRoot, preferences,
                new DictationFinalizer(transferManager), synchronizationStrategy, sessionIdTracker);
        // defaultString turns a null folder into an empty path, because new File(null) would throw
        // NullPointerException.
        mExchangeFolder = new File(StringUtils.defaultString(exchangeFolder));
        mReceiveFileName = receiveFileName;
        mUserPromptInterface = userPromptInterface;
        mLogger = new DefaultThirdPartyLogger(name);
    }

    /**
     * Parses the content of the received file.
     */
    protected abstract DictationSystemMessage parseMessage(FileInputStream inputStream)
            throws ThirdPartyMessageException;

    public void startUp() throws DictationSystemFactoryDictationSystemInitializationException {
        // Both configuration checks run before the poller exists, so a misconfigured system throws
        // without starting a thread.
        if (!mExchangeFolder.isDirectory()) {
            String message = getName() + " configuration error: " + mExchangeFolder.getAbsolutePath()
                    + " is not available.";
            throw new DictationSystemFactoryDictationSystemInitializationException(message, null, message);
        }
        if (StringUtils.isBlank(mReceiveFileName)) {
            String message = getName() + " configuration error: the receive file name is not defined.";
            throw new DictationSystemFactoryDictationSystemInitializationException(message, null, message);
        }
        // A daemon thread never keeps the JVM alive on exit, and its name identifies this system
        // in thread dumps.
        mPoller = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, getName() + " receive file poller");
            thread.setDaemon(true);
            return thread;
        });
        // The first check runs at once; with a fixed delay and a single thread, two checks never
        // overlap, however long parsing takes.
        mPoller.scheduleWithFixedDelay(this::pollReceiveFile, 0, POLL_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void threadSafeCloseDictationSystem() {
        super.threadSafeCloseDictationSystem();
        if (mPoller != null) {
            // shutdownNow cancels later checks and attempts to stop one in progress; a system
            // closed before startUp has no poller to stop.
            mPoller.shutdownNow();
        }
    }

    /**
     * Writes a message to the named file of the exchange folder.
     */
    protected void writeMessage(String fileName, DictationMessageFactory factory, final UniversalWorkflowItemId uwii) {
        // Outgoing files go into the same folder that is polled for results, with the default
        // open-message listener for this order and system name.
        ThirdPartyIntegrationUtilities.writeMessage(new File(mExchangeFolder, fileName), factory,
                ThirdPartyIntegrationUtilities.createDefaultOpenMessageListener(uwii, getName()));
    }

    /**
     * Runs on the poller thread; the work that touches the worklist is moved to the Swing event
     * thread at the end.
     */
    void pollReceiveFile() {
        File file = new File(mExchangeFolder, mReceiveFileName);
        // A missing or still empty file is skipped until the next check, 500 ms later.
        if (!file.isFile() || file.length() == 0) {
            return;
        }
        DictationSystemMessage message = null;
        ThirdPartyMessageException error = null;
        // try-with-resources closes the stream before the delete below; Windows, for example, will
        // not delete a file that is still open.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            message = parseMessage(inputStream);
        } catch (ThirdPartyMessageException e) {
            error = e;
        } catch (Exception e) {
            // A parse failure keeps its own exception; anything else, such as an I/O error, is
            // wrapped with the file's path.
            error = new ThirdPartyMessageException("Failed to read " + file.getAbsolutePath(), e);
        }
        // The file is consumed whether or not it could be parsed, so a bad file is reported once.
        if (!file.delete()) {
            mLogger.printWarning("Could not delete " + file.getAbsolutePath());
        }
        // Copied into effectively final locals because the lambda below can only capture those.
        final DictationSystemMessage received = message;
        final ThirdPartyMessageException failure = error;
        SwingUtilities.invokeLater(() -> {
            if (failure != null) {
                showError(failure);
            } else {
                handleMessage(received);
            }
        });
    }

    /**
     * Runs on the event thread. Dictated saves and closes the order, Canceled discards pending
     * work and fires completion, and Suspended only moves the focus back to the worklist. Any
     * other label, or a ThirdPartyMessageException from getOrder, ends in an error dialog.
     */
    void handleMessage(DictationSystemMessage message) {
        mLogger.printTrace("received " + message.getLabel() + " for " + message.getWorkflowItemId());
        try {
            UniversalWorkflowItemId uwii = getOrder(message.getWorkflowItemId());
            String label = message.getLabel();
            if (DictationSystemMessage.RESULT_DICTATED.equals(label)) {
                saveOnClose(uwii);
            } else if (DictationSystemMessage.RESULT_CANCELED.equals(label)) {
                saveOrDiscardEverythingElse(uwii, CloseDictationBehavior.DISCARD);
                // After the discard, fireDictationCompleted reports the order as finished.
                fireDictationCompleted(uwii);
            } else if (DictationSystemMessage.RESULT_SUSPENDED.equals(label)) {
                switchToWorklist(uwii);
            } else {
                throw new ThirdPartyMessageException("Received unsupported result " + label);
            }
        } catch (ThirdPartyMessageException e) {
            showError(e);
        }
    }

    /**
     * Saves other pending work first, then chooses how to close. An illegal state calls
     * closeDictation with both flags false, and a started addendum calls saveAndCloseDictation
     * with true as its second argument. Only the last case passes the user's automatic go-next
     * preference; the other two pass false.
     */
    private void saveOnClose(UniversalWorkflowItemId uwii) {
        saveOrDiscardEverythingElse(uwii, CloseDictationBehavior.SAVE);
        if (isIllegalState(uwii, mLogger)) {
            closeDictation(uwii, false, false);
        } else if (getDictationState(uwii).isAddendumStarted()) {
            saveAndCloseDictation(uwii, true, null, null, false);
        } else {
            saveAndCloseDictation(uwii, false, null, null,
                    DictationAudioPanelBuilder.getAutomaticallyGoNextPreference(getAudioGuiPreferenceNode()));
        }
    }

    private void switchToWorklist(UniversalWorkflowItemId uwii) {
        OrderClosingTabListener tabListener = getOrderCloseTabListener(uwii);
        // A null listener means there is no tab to return to, which is only logged.
        if (tabListener == null) {
            mLogger.printWarning("Cannot change focus to the ToRead or Patient search tab.");
        } else {
            tabListener.lastTabClosed(null);
        }
    }

    /**
     * Logs with the stack trace and shows the message in a dialog; the poller thread reaches this
     * only through invokeLater.
     */
    private void showError(ThirdPartyMessageException e) {
        mLogger.printException(e.getMessage(), e);
        mUserPromptInterface.showErrorDialog(getName() + " error.", e.getMessage());
    }

}
