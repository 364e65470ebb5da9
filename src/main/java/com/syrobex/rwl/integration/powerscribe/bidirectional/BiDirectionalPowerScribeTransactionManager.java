/*
 * Drives the dictation client from worklist events: login, opening an order's report, parking,
 * closing, addenda and visibility. Calls that change the client run through execute, which wraps
 * them in a dialog transaction on the executor and turns timeouts and other checked failures into
 * PowerscribeException. Before each client call that will raise a notification, the report id and
 * the notification type are registered with the filtering, which the COM event listener built in
 * the constructor also holds. The dictation cache, keyed by accession number, records the report
 * id (mroId) of each open order, and getCurrentDictation compares that id with the report the
 * client shows.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.printException;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.printTrace;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerScribeListener;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeCommunicator;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeException;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportNotification2;
import com.syrobex.lib.integrations.dictation.powerscribe.UserProfileType;
import com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.BiDirectionalPowerScribeCOMBridge;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.BiDirectionalPowerScribeCOMServerEventListener;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerScribeCOMInvoker;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerScribeCOMInvoker.PowerScribeCOMInvokerFactory;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerscribeDictation;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerscribePostFixStripper;
import com.syrobex.rwl.util.transaction.DialogTransaction;
import com.syrobex.rwl.util.transaction.TransactionExecutor;
import com.syrobex.worklist.workflow.OrderEvent;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

/**
 * Runs the worklist's side of the PowerScribe conversation. Calls that change what PowerScribe
 * shows run as transactions behind a progress dialog; the notifications that they cause are
 * registered with the filtering first, so that their echoes are not handled as the user's own
 * actions in PowerScribe.
 */
public class BiDirectionalPowerScribeTransactionManager {

    /**
     * Duration in milliseconds that each dialog transaction reports to the executor as expected.
     */
    private static final long EXPECTED_TRANSACTION_MILLIS = 2000;

    private final BiDirectionalPowerscribeDictationSystem mSystem;
    private final TransactionExecutor mExecutor;
    private final BiDirectionalPowerScribeDictationCache mCache;
    private final BiDirectionalPowerScribeNotificationFiltering mFiltering;
    private final BiDirectionalPowerScribeTransactionManagerVisibilityListener mVisibilityListener;
    private final PowerscribeCommunicator mCommunicator;
    /**
     * Set by login and read by getAccessionNumbers; it stays false until login runs, so until then
     * new reports carry only the order's own accession number.
     */
    private boolean mOrderLinkingEnabled;

    public BiDirectionalPowerScribeTransactionManager(BiDirectionalPowerscribeDictationSystem system,
            TransactionExecutor executor, BiDirectionalPowerScribeDictationCache cache,
            BiDirectionalPowerScribeNotificationFiltering filtering,
            BiDirectionalPowerScribeTransactionManagerVisibilityListener visibilityListener,
            PowerScribeCOMInvokerFactory comInvokerFactory, PowerScribeListener listener,
            PowerscribePostFixStripper postFixStripper) {
        mSystem = system;
        mExecutor = executor;
        mCache = cache;
        mFiltering = filtering;
        mVisibilityListener = visibilityListener;
        // The event listener gets the same filtering instance that the hooks below register their
        // ignored notifications with.
        PowerScribeCOMInvoker invoker = (PowerScribeCOMInvoker) comInvokerFactory.build(
                new BiDirectionalPowerScribeCOMServerEventListener(postFixStripper, listener, filtering));
        mCommunicator = new PowerscribeCommunicator(new BiDirectionalPowerScribeCOMBridge(postFixStripper, invoker));
    }

    public PowerscribeCommunicator getPowerScribeCommunicator() {
        return mCommunicator;
    }

    /**
     * Loads the client and logs in. PowerScribe must not move on to its own next report, nor offer
     * its own log off, new report and delete buttons: the worklist drives those.
     *
     * @throws CancellationException when the user cancels the login dialog.
     */
    public void login(final String server, final String username, final String password,
            final boolean orderLinkingEnabled, final boolean showClientOnLoad) throws PowerscribeException {
        // Stored before the transaction, so the flag holds even when the login fails or is
        // cancelled.
        mOrderLinkingEnabled = orderLinkingEnabled;
        // Only login passes true here; every other transaction in this class cannot be cancelled
        // from its dialog.
        execute("Logging in to PowerScribe...", true, new Callable() {
            public Object call() throws Exception {
                // The UI elements are disabled and AUTO_NEXT is turned off only after login
                // succeeds; if an earlier step throws, the later steps do not run.
                mCommunicator.initialize();
                mCommunicator.login(server, username, password);
                mCommunicator.disableUiElements();
                mCommunicator.setUserProfile(UserProfileType.AUTO_NEXT, false);
                // setVisible also notifies the visibility listener, so the listener learns the
                // initial state whether the client is shown or hidden.
                setVisible(showClientOnLoad);
                return null;
            }
        });
    }

    public void logout() throws PowerscribeException {
        // Runs directly, with no progress dialog and without the timeout and exception mapping of
        // execute.
        mCommunicator.logoff();
    }

    /**
     * Opens the order's report in PowerScribe: its existing report if it has one (a signed one
     * for viewing only), else a new report for the order and, with order linking, its linked
     * orders.
     */
    public void openDictationHook(final UniversalWorkflowItemId item, final boolean alwaysShowPowerScribe)
            throws PowerscribeException {
        execute("Opening " + item.getAccessionNumber() + " in PowerScribe...", false, new Callable() {
            public Object call() throws Exception {
                // The report the client shows, if any, is closed first with its CLOSED
                // notification ignored, so only the report opened below is open afterwards.
                closeCurrentReport();
                int mroId;
                boolean readOnly = false;
                // An empty set means the accession number has no report yet, so a new one is
                // created.
                ImmutableSet reports = mCommunicator.accessionToUniqueID(item.getAccessionNumber());
                if (reports.isEmpty()) {
                    // The new report's id is unknown until createNewReport returns, so CREATED is
                    // registered under -1 and OPENED under the real id right after.
                    mFiltering.addNotificationToIgnore(-1, ReportNotification2.CREATED);
                    PowerscribeDictation dictation = mCommunicator.createNewReport(false, getAccessionNumbers(item));
                    mroId = dictation.getMroId();
                    mFiltering.addNotificationToIgnore(mroId, ReportNotification2.OPENED);
                } else {
                    // With several reports the lowest id is used: for example, ids {712, 705} give
                    // 705.
                    mroId = ((Integer) Ordering.natural().min(reports)).intValue();
                    // A report whose state equals SIGNED opens read only, and then a READ_ONLY
                    // notification is expected instead of OPENED.
                    readOnly = BiDirectionalPowerscribeDictationSystemUtilities.SIGNED.equals(
                            mCommunicator.getReportState(mroId));
                    mFiltering.addNotificationToIgnore(mroId, readOnly ? ReportNotification2.READ_ONLY
                            : ReportNotification2.OPENED);
                    mCommunicator.editReport(mroId);
                }
                // Only an order without an entry gets a new one in OPENING state; an existing
                // entry keeps its state, and only its report id and read-only flag change below.
                if (!mCache.isDictationOpened(item.getAccessionNumber())) {
                    mCache.updateDictationState(com.syrobex.rwl.util.WorklistOrderUtils.convert(item),
                            PowerScribeDictationStateEnum.OPENING);
                }
                DictationMetadata metadata = mCache.getDictationMetadata(item.getAccessionNumber());
                metadata.setMroId(mroId);
                metadata.setReadOnly(readOnly);
                // When the flag is false the client is neither shown nor hidden, so its visibility
                // stays as it was.
                if (alwaysShowPowerScribe) {
                    setVisible(true);
                }
                return null;
            }
        });
    }

    /**
     * A parked order keeps its report: it is saved and closed in PowerScribe, and the dictation is
     * saved and unlocked in the worklist.
     */
    public void flagOrderAsParkedHook(OrderEvent event) throws PowerscribeException {
        final UniversalWorkflowItemId item = event.getLoadedItemId();
        execute("Saving " + item.getAccessionNumber() + " in PowerScribe...", false, new Callable() {
            public Object call() throws Exception {
                // metadata is null when the client shows another report or none; then nothing is
                // saved, but whatever report is shown is still closed.
                DictationMetadata metadata = getCurrentDictation(item.getAccessionNumber());
                // Read-only (signed) reports are only closed, never saved.
                if (metadata != null && !metadata.isReadOnly()) {
                    mFiltering.addNotificationToIgnore(metadata.getMroId(), ReportNotification2.SAVED);
                    mCommunicator.saveCurrentReport();
                }
                closeCurrentReport();
                return null;
            }
        });
        // These steps follow the transaction, so they run only when it returns normally; if it
        // throws, the cache entry stays in place.
        if (mSystem.isDictating(item)) {
            mSystem.saveDictationSpi(item, true);
        }
        // Dropping the entry means a later open creates a fresh one in OPENING state.
        mCache.remove(item.getAccessionNumber());
    }

    /**
     * The order's tab closed: its report, if PowerScribe still shows it, is closed there too.
     */
    public void closeHook(final String accessionNumber) throws PowerscribeException {
        try {
            // When the order has no entry or the client shows another report, the shown report is
            // left open.
            if (getCurrentDictation(accessionNumber) != null) {
                closeCurrentReport();
            }
        } finally {
            // The entry is removed even when the check or the close throws.
            mCache.remove(accessionNumber);
        }
    }

    /**
     * @return what to ask the user when the order's report is still open in PowerScribe, else
     *         null. Saving saves and closes the report; discarding deletes it when the site says
     *         so, else closes it unsaved.
     */
    public ClosingMetadata confirmClosing(final UniversalWorkflowItemId item, ClosingContext context,
            final boolean deleteReportOnDiscard, final UserPromptInterface userPrompt) throws PowerscribeException {
        final DictationMetadata metadata = getCurrentDictation(item.getAccessionNumber());
        // Only an editable report that the client still shows for this order needs the question;
        // read-only or no longer shown reports return null.
        if (metadata == null || metadata.isReadOnly()) {
            return null;
        }
        return new ClosingMetadata(context, "The report is still open in PowerScribe", new CloseCommand() {
            public void save() {
                try {
                    // The save runs outside execute, so it has no progress dialog, and a failure
                    // is shown to the user instead of being thrown.
                    mFiltering.addNotificationToIgnore(metadata.getMroId(), ReportNotification2.SAVED);
                    mCommunicator.saveCurrentReport();
                    closeCurrentReport();
                } catch (PowerscribeException e) {
                    userPrompt.showErrorDialog("Failed to save the report of " + item.getAccessionNumber()
                            + " in PowerScribe", e);
                }
            }

            public void discard() {
                try {
                    // Deletion uses the stored mroId directly; without deletion, the report the
                    // client shows is closed.
                    if (deleteReportOnDiscard) {
                        mFiltering.addNotificationToIgnore(metadata.getMroId(), ReportNotification2.DELETED);
                        mCommunicator.deleteReport(metadata.getMroId());
                    } else {
                        closeCurrentReport();
                    }
                } catch (PowerscribeException e) {
                    userPrompt.showErrorDialog("Failed to discard the report of " + item.getAccessionNumber()
                            + " in PowerScribe", e);
                }
            }

            // Cancel does nothing, so the report stays open and the cache stays unchanged.
            public void cancel() {
            }
        });
    }

    /**
     * An addendum can be made only to the report shown, once it is signed.
     */
    public boolean canAddendumBeAddedToCurrentReport() throws PowerscribeException {
        // getCurrentReport is asked only once a report is known to be open.
        if (!mCommunicator.isReportOpened()) {
            return false;
        }
        return BiDirectionalPowerscribeDictationSystemUtilities.SIGNED.equals(
                mCommunicator.getReportState(mCommunicator.getCurrentReport()));
    }

    public void startAddendum(final UniversalWorkflowItemId item) throws PowerscribeException {
        execute("Creating an addendum in PowerScribe...", false, new Callable() {
            public Object call() throws Exception {
                closeCurrentReport();
                // As in openDictationHook, CREATED is registered under -1 before the id exists;
                // the first argument to createNewReport is true here and false there.
                mFiltering.addNotificationToIgnore(-1, ReportNotification2.CREATED);
                PowerscribeDictation addendum = mCommunicator.createNewReport(true, getAccessionNumbers(item));
                mFiltering.addNotificationToIgnore(addendum.getMroId(), ReportNotification2.OPENED);
                // Unlike openDictationHook, the state is set to ADDENDUM_STARTED even when the
                // order already has an entry, and the addendum's id replaces the entry's report
                // id.
                mCache.updateDictationState(com.syrobex.rwl.util.WorklistOrderUtils.convert(item),
                        PowerScribeDictationStateEnum.ADDENDUM_STARTED);
                DictationMetadata metadata = mCache.getDictationMetadata(item.getAccessionNumber());
                metadata.setMroId(addendum.getMroId());
                metadata.setReadOnly(false);
                return null;
            }
        });
    }

    public String getReportState(int mroId) throws PowerscribeException {
        return mCommunicator.getReportState(mroId);
    }

    public String getPatientId(int mroId) throws PowerscribeException {
        return mCommunicator.getPatientId(mroId);
    }

    public void toggleVisibility() throws PowerscribeException {
        // getIsVisible returns an int: 0 counts as hidden and shows the client, and any other
        // value hides it.
        setVisible(mCommunicator.getIsVisible() == 0);
    }

    /**
     * Each show or hide in this class goes through here, so the visibility listener is told of
     * each change.
     */
    private void setVisible(boolean visible) throws PowerscribeException {
        if (visible) {
            mCommunicator.show();
            // The listener is told only after the client call returns; if show throws, the
            // listener hears nothing.
            mVisibilityListener.shown();
        } else {
            mCommunicator.hide();
            mVisibilityListener.hidden();
        }
    }

    /**
     * @return the open dictation of the accession number when PowerScribe shows its report.
     */
    private DictationMetadata getCurrentDictation(String accessionNumber) throws PowerscribeException {
        DictationMetadata metadata = mCache.getDictationMetadata(accessionNumber);
        // Three checks must pass: an entry exists, a report is open, and it is this order's
        // report. For example, an entry with mroId 705 while the client shows 712 gives null.
        if (metadata == null || !mCommunicator.isReportOpened()
                || mCommunicator.getCurrentReport() != metadata.getMroId()) {
            return null;
        }
        return metadata;
    }

    private void closeCurrentReport() throws PowerscribeException {
        // Does nothing when no report is open; otherwise the CLOSED notification of the shown
        // report is registered before the close call.
        if (mCommunicator.isReportOpened()) {
            mFiltering.addNotificationToIgnore(mCommunicator.getCurrentReport(), ReportNotification2.CLOSED);
            mCommunicator.closeCurrentReport();
        }
    }

    private String[] getAccessionNumbers(UniversalWorkflowItemId item) {
        // The order's own number comes first and, with order linking, its linked numbers follow:
        // A1 with linked A2 and A3 gives [A1, A2, A3].
        List accessionNumbers = Lists.newArrayList(item.getAccessionNumber());
        if (mOrderLinkingEnabled) {
            accessionNumbers.addAll(item.getLinkedAcccessionNumbers());
        }
        return (String[]) accessionNumbers.toArray(new String[0]);
    }

    /**
     * A PowerScribe call cannot be interrupted: an aborted transaction's call runs to its end and
     * its result is dropped.
     */
    private Object execute(final String message, final boolean userCancellable, final Callable work)
            throws PowerscribeException {
        try {
            // The transaction adapts the Callable: run calls the work, and the other methods give
            // the executor the message, the expected duration and whether the user may cancel.
            return mExecutor.execute(new DialogTransaction() {
                public Object run() throws Exception {
                    return work.call();
                }

                public void abort() {
                    // Abort only logs the message.
                    printTrace("Transaction aborted: " + message);
                }

                public String getMessage() {
                    return message;
                }

                public long getExpectedTaskDurationInMillis() {
                    return EXPECTED_TRANSACTION_MILLIS;
                }

                public boolean isUserCancellable() {
                    return userCancellable;
                }
            });
        } catch (PowerscribeException e) {
            // PowerscribeException, CancellationException and unchecked exceptions reach the
            // caller unchanged; only timeouts and other checked exceptions are wrapped.
            throw e;
        } catch (CancellationException e) {
            throw e;
        } catch (TimeoutException e) {
            // The message names the step, for example "Logging in to PowerScribe..." followed by
            // the timeout text.
            throw new PowerscribeException(message + " PowerScribe did not answer in time.", e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Only this branch logs before wrapping, so a checked failure of the work is recorded
            // once here.
            printException(message + " failed", e);
            throw new PowerscribeException(message + " failed.", e);
        }
    }
}
