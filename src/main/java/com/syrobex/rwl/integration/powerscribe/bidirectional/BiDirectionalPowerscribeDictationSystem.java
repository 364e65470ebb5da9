/*
 * Links the worklist's dictation workflow to an external dictation client in both directions,
 * through mTransactionManager. Worklist events such as open, park, close and confirm-closing are
 * passed to the transaction manager. Notifications from the client come back on the event dispatch
 * thread through the listener from createPowerscribeListener, which routes each one to a handler
 * that opens, saves, closes or leaves the patient record tab. mCache is shared with the
 * transaction manager and holds per-accession dictation state and addendum actions. The builder
 * must call startUp, which logs in, before it hands the system out; threadSafeCloseDictationSystem
 * logs out.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

import static GuiUtilities.Event.EventQueueUtilities.ensureEventDispatcherThread;
import static GuiUtilities.Event.EventQueueUtilities.invokeAndWaitFromAnyThread;
import static com.google.common.collect.Lists.newArrayList;
import static com.syrobex.audio.ui.DictationAudioPanelBuilder.getAutomaticallyGoNextPreference;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerScribeNotificationFiltering.CLOSE_NOTIFICATIONS;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerScribeNotificationFiltering.DELETE_NOTIFICATIONS;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerScribeNotificationFiltering.MARK_AS_DICTATED_NOTIFICATIONS;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerScribeNotificationFiltering.OPEN_NOTIFICATIONS;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerScribeNotificationFiltering.READ_ONLY_NOTIFICATION;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.createAudioPanel;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.isValidPatientId;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.printError;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.printException;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.printTrace;
import static com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystemUtilities.printWarning;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.audio.ui.DictationAudioPanelBuilder;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.desktoputilities.util.PostFixStripper;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.integrations.dictation.powerscribe.InitializationException;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerScribeListener;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeErrorCodes;
import com.syrobex.lib.integrations.dictation.powerscribe.PowerscribeException;
import com.syrobex.lib.integrations.dictation.powerscribe.ReportNotification2;
import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.CloseDictationBehavior;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationLockController;
import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystem;
import com.syrobex.rwl.dictation.DictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.rwl.integration.AutomaticSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSystem;
import com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerScribeTransactionManagerVisibilityListener;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.BiDirectionalPowerScribeCOMInvoker;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.BiDirectionalPowerScribeCOMServerEventListener;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerScribeCOMInvoker.PowerScribeCOMInvokerFactory;
import com.syrobex.rwl.integration.powerscribe.bidirectional.com32server.PowerscribePostFixStripper;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.util.transaction.BlockingDialogTransactionExecutor;
import com.syrobex.rwl.util.transaction.BlockingDialogTransactionExecutor.TransactionProgressDialogBuilder;
import com.syrobex.rwl.util.transaction.DialogTransaction;
import com.syrobex.rwl.util.transaction.TransactionExecutor;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Worklist-side dictation system whose reports live in the external client; the superclass
 * receives a DictationFinalizer and an automatic synchronization strategy, and this class adds the
 * client session and notification handling on top.
 */
public class BiDirectionalPowerscribeDictationSystem extends ThirdPartyDictationSystem {

    /**
     * Passed to the superclass as the system's name and placed at the start of the start-up
     * failure messages in the builder.
     */
    public static final String POWERSCRIBE_NAME = "Bi-directional PowerScribe";

    /**
     * Passed to BlockingDialogTransactionExecutor by the builder; 120000 ms is 120 seconds.
     */
    private static final int DEFAULT_TRANSACTION_TIMEOUT_MILLIS = 120000;

    /**
     * Shared builder instance for this system type; it is public, static and not final, so any
     * code can reassign it.
     */
    public static DictationSystemBuilder BI_DIRECTIONAL_POWERSCRIBE_BUILDER =
            new BiDirectionalPowerscribeDictationSystem.BiDirectionalPowerscribeDictationSystemBuilder();

    /**
     * Runs every call to the external client and is built last in the constructor, because it
     * needs the cache, the visibility listener and the notification listener created first.
     */
    private final BiDirectionalPowerScribeTransactionManager mTransactionManager;
    /**
     * Created here and handed to the transaction manager, so both sides read and update the same
     * per-accession dictation state.
     */
    private final BiDirectionalPowerScribeDictationCache mCache;
    private final UserPromptInterface mUserPromptInterface;

    /**
     * Service URL from the preferences; startUp refuses to log in when it is blank.
     */
    private final String mPowerscribeServer;
    /**
     * One Action object passed to every audio panel; its label is flipped between "Hide" and
     * "Show" by the visibility listener, and it toggles the client window when invoked.
     */
    private final Action mHideShowButtonAction;
    private final boolean mShowClientOnLoad;
    /**
     * When true a close notification closes the patient record tab; when false it only switches
     * focus back to the worklist.
     */
    private final boolean mForcePrtToCloseWhenPowerScribeReportIsClosed;
    /**
     * Passed to confirmClosing in the transaction manager each time the worklist asks to confirm
     * closing an order.
     */
    private final boolean mDeleteReportOnDiscard;
    /**
     * Next-order toggle action built from the audio GUI preferences and added to every control
     * panel.
     */
    private final Action mAdvanceToNextAction;

    /**
     * Set to true only while saveOrDiscardEverythingElse runs, so that confirmClosing called
     * during that save or discard returns an empty list without asking the client.
     */
    private boolean mIgnoreClosingConfirmDialog;

    /**
     * Reads every preference into final fields, then builds the transaction manager from them;
     * nothing connects to the client until startUp is called.
     */
    public BiDirectionalPowerscribeDictationSystem(DictationSystemFactoryDictationSystemParameters params,
            DictationSystemPreferenceParameters preferenceParameters,
            TransferManager transferManager,
            UserPromptInterface userPromptInterface,
            TransactionExecutor executor,
            BiDirectionalPowerScribeNotificationFiltering filterSelector,
            PowerScribeCOMInvokerFactory comInvokerFactory,
            PowerscribePostFixStripper powerscribePostfixStripper) {
        super(
                POWERSCRIBE_NAME,
                params.getService(),
                params.getErrorList(),
                params.getTracker(),
                params.getNextOrderCommand(),
                params.getAudioGuiPreferencesRoot(),
                params.getDictationSystemPreferences(),
                new DictationFinalizer(transferManager),
                new AutomaticSynchronizationStrategy(true),
                params.getSessionIdTracker());
        mUserPromptInterface = userPromptInterface;
        mCache = new BiDirectionalPowerScribeDictationCache();
        mPowerscribeServer = preferenceParameters.getPowerscribeServiceUrl();
        mIgnoreClosingConfirmDialog = false;

        mShowClientOnLoad = preferenceParameters.isPowerScribeShowClientOnLoad();
        // Must run before the transaction manager is built, because
        // createPowerScribeVisibilityListener below captures this action.
        mHideShowButtonAction = createHideShowButtonAction(mShowClientOnLoad);
        mForcePrtToCloseWhenPowerScribeReportIsClosed = preferenceParameters.isPowerScribeClosePrtOnClose();
        mDeleteReportOnDiscard = preferenceParameters.isPowerScribeDeleteReportOnDiscard();
        mAdvanceToNextAction = DictationAudioPanelBuilder.buildNextOrderToggleButtonAction(
                params.getAudioGuiPreferencesRoot());
        // Receives this instance and a listener whose handlers call back into this object, so the
        // handlers only read fields when a notification arrives, not during construction.
        mTransactionManager = new BiDirectionalPowerScribeTransactionManager(
                this,
                executor,
                mCache,
                filterSelector,
                BiDirectionalPowerscribeDictationSystem.createPowerScribeVisibilityListener(mHideShowButtonAction),
                comInvokerFactory,
                createPowerscribeListener(),
                powerscribePostfixStripper);
    }

    /**
     * Logs in with the worklist user's username and password and the site's order-linking setting,
     * and shows the client at once if mShowClientOnLoad is set. The builder calls it once, right
     * after construction.
     */
    final void startUp() throws PowerscribeException, InitializationException {
        // A blank server URL stops start-up before any credentials are read or any transaction
        // runs.
        if (StringCheck.isStringBlank(mPowerscribeServer)) {
            throw new InitializationException("The powerscribe server must be defined");
        }

        String username = getWorklistDataService().getUser().getUsername();
        String password = getWorklistDataService().getUser().getPassword();
        boolean orderLinkingEnabled = getWorklistDataService().getSiteConfiguration().getOrderLinkingEnabled();
        try {
            mTransactionManager.login(mPowerscribeServer, username, password, orderLinkingEnabled,
                    mShowClientOnLoad);
        } catch (CancellationException e) {
            // A cancelled login transaction is turned into an InitializationException, which the
            // builder then wraps as a start-up failure.
            throw new InitializationException("User cancelled the PowerScribe initialization.", e);
        }
    }

    @Override
    public void threadSafeCloseDictationSystem() {
        // The superclass shuts down first; the client session is ended only after that.
        super.threadSafeCloseDictationSystem();
        try {
            // Runs the logout on the event dispatch thread and blocks the caller until it ends,
            // whatever thread called this method.
            invokeAndWaitFromAnyThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTransactionManager.logout();
                    } catch (PowerscribeException e) {
                        // A failed logout is only logged, so shutdown still completes.
                        printException("Failed to log out of Powerscribe", e);
                    }
                }
            });
        } catch (InterruptedException e) {
            // Interruption or an exception thrown inside the runnable is rethrown unchecked; the
            // logout failure above is already caught, so it never reaches here.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void flagOrderAsParkedHook(OrderEvent event) {
        try {
            // Parking failures are logged only; the worklist action is not stopped.
            mTransactionManager.flagOrderAsParkedHook(event);
        } catch (PowerscribeException e) {
            printException("flagOrderAsParkedHook Transaction failed", e);
        }
    }


    @Override
    public void openDictationHook(UniversalWorkflowItemId universalItemId) {
        try {
            // The alwaysShowPowerScribe preference decides whether the client window is shown for
            // this order.
            mTransactionManager.openDictationHook(
                    universalItemId,
                    getDictationSystemPreferences().alwaysShowPowerScribe());
        } catch (PowerscribeException e) {
            printException("openDictationHook transaction failed", e);
            // The error code is cast to int and then to long, so only its low 32 bits,
            // sign-extended, reach fromSymbol; the resulting code is shown in the error dialog
            // together with the accession number.
            PowerscribeErrorCodes errorCode = PowerscribeErrorCodes.fromSymbol((long) (int) e.getErrorCode());
            mUserPromptInterface.showErrorDialog("Failed to open dictation in PowerScribe for accession "
                    + universalItemId.getAccessionNumber() + ". Error code: " + errorCode, e);
        }
    }

    @Override
    public void closeHook(OrderEvent event) {
        // Superclass close handling runs first; the client is then told by accession number alone.
        super.closeHook(event);
        String accessionNumber = event.getLoadedItemId().getAccessionNumber();
        try {
            mTransactionManager.closeHook(accessionNumber);
        } catch (PowerscribeException e) {
            printException("closeHook transaction failed " + accessionNumber, e);
        }
    }

    @Override
    public List confirmClosing(UniversalWorkflowItemId item) {
        try {
            // This check comes first, so a save or discard started from a client notification does
            // not ask the client for confirmation again.
            if (mIgnoreClosingConfirmDialog) {
                return new ArrayList();
            }

            ClosingMetadata closingMetadata = mTransactionManager.confirmClosing(
                    item, getClosingContext(), mDeleteReportOnDiscard, mUserPromptInterface);

            if (closingMetadata == null) {
                return newArrayList();
            }

            return newArrayList(closingMetadata);
        } catch (PowerscribeException e) {
            // On failure the user is warned that the order may need manual synchronization, and
            // the method falls through to return an empty list.
            mUserPromptInterface.showErrorDialog("Failed to communicate with PowerScribe while closing order "
                    + item.getAccessionNumber() + ". Order may need to be manually synchronized", e);
        }
        return newArrayList();
    }

    @Override
    public AudioPanel buildDictationPanel(UniversalWorkflowItemId item) {
        // Wraps the superclass dictation component in the control panel and records the DICTATING
        // state in the cache while doing so.
        final JPanel audioPanel = buildPowerscribeControlPanel(
                super.buildDictationPanel(item).getComponent(), item,
                BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum.DICTATING);
        return new AudioPanel() {
            @Override
            public AudioPanelMode getAudioPanelMode() {
                return AudioPanelMode.DICTATION;
            }

            @Override
            public JComponent getComponent() {
                return audioPanel;
            }
        };
    }

    @Override
    public AudioPanel buildAddendumPanel(UniversalWorkflowItemId item, boolean readOnly) {
        // Same wrapping in ADDENDUM_INTENTION state; readOnly only reaches the superclass panel.
        // Only this state can produce a Start Addendum button.
        final JPanel audioPanel = buildPowerscribeControlPanel(
                super.buildAddendumPanel(item, readOnly).getComponent(), item,
                BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum.ADDENDUM_INTENTION);

        return new AudioPanel() {
            @Override
            public AudioPanelMode getAudioPanelMode() {
                return AudioPanelMode.ADDENDUM;
            }

            @Override
            public JComponent getComponent() {
                return audioPanel;
            }
        };
    }

    @Override
    public AudioPanel buildWarningPanel(WorklistOrder order,
            DictationLockController dictationLockController) {
        printTrace("Creating a warning panel");
        // Records the WARNING state under the order's item id before the superclass builds the
        // panel.
        mCache.updateDictationState(WorklistOrderUtils.extractWorkflowItemId(order),
                BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum.WARNING);
        return super.buildWarningPanel(order, dictationLockController);
    }

    @Override
    public ClosingContext getClosingContext() {
        // Fixed context, passed along with each confirmClosing request to the transaction manager.
        return ClosingContext.BIDIRECTIONAL_POWERSCRIBE;
    }

    @Override
    public void saveOrDiscardEverythingElse(UniversalWorkflowItemId item,
            CloseDictationBehavior closeDictationBehavior) {
        mIgnoreClosingConfirmDialog = true;
        super.saveOrDiscardEverythingElse(item, closeDictationBehavior);
        mIgnoreClosingConfirmDialog = false;
    }

    @Override
    public OrderLinker createOrderLinkerSpi(WorklistDataService dataService, PreferenceNodeInterface preferenceNode,
            Component comp) {
        // The linker shares the transaction manager's communicator and this system's local order
        // state tracker, so linking works over the same client session.
        return new BiDirectionalPowerScribeOrderLinker(
                this,
                mTransactionManager.getPowerScribeCommunicator(),
                dataService,
                getLocalOrderStateTracker(),
                preferenceNode,
                comp);
    }

    /**
     * The inner action starts the addendum in the client and disables itself on success, so one
     * button cannot start a second addendum. After a failure it stays enabled and the user can
     * retry. DictationSystemUtilities then wraps it with the panel listener for this item.
     */
    private Action createStartAddendumButtonAction(final UniversalWorkflowItemId item) {
        final Action openAddendumAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    mTransactionManager.startAddendum(item);
                    setEnabled(false);
                } catch (PowerscribeException ex) {
                    mUserPromptInterface.showErrorDialog(
                            "Failed to create an addendum for accession " + item.getAccessionNumber(), ex);
                }
            }
        };
        return DictationSystemUtilities.createOpenAddendumAction(createThirdPartyAudioPanelListener(item),
                openAddendumAction, null, null);
    }

    /**
     * Records the given state in the cache and asks the client whether the current report can take
     * an addendum. It adds a Start Addendum button only in ADDENDUM_INTENTION state when the
     * answer is yes.
     */
    private JPanel buildPowerscribeControlPanel(
            JComponent clientPanel,
            final UniversalWorkflowItemId item,
            final BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum state) {
        // Stays false if the client query throws, so a communication failure only hides the button
        // and does not break the panel.
        boolean canCreateAddendum = false;
        WorkflowItemId workflowItemId = com.syrobex.rwl.util.WorklistOrderUtils.convert(item);
        try {
            // The state is stored before the client is queried, so the cache reflects this panel
            // even if the query then fails.
            mCache.updateDictationState(workflowItemId, state);
            canCreateAddendum = mTransactionManager.canAddendumBeAddedToCurrentReport();
        } catch (PowerscribeException e) {
            printException("Failed to get information from PowerScribe to create an addendum button for order " + item, e);
        }

        Action startAddendumAction = null;
        final boolean isAddendumType =
                BiDirectionalPowerscribeDictationSystemUtilities.PowerScribeDictationStateEnum.ADDENDUM_INTENTION
                        .equals(state);
        // Example: ADDENDUM_INTENTION with a true answer gives a button; DICTATING, or a failed
        // query, gives null and the warning trace.
        if (isAddendumType && canCreateAddendum) {
            startAddendumAction = createStartAddendumButtonAction(item);
        } else {
            printWarning("\"Start Addendum\" button not added (isAddendumType: " + isAddendumType
                    + ", currentReportOpenedAndSigned: " + canCreateAddendum + ")");
        }

        // Stored even when null, so the cache entry for this accession matches the panel being
        // built.
        mCache.setAddendumAction(workflowItemId.getAccessionNumber(), startAddendumAction);

        return createAudioPanel(
                clientPanel, state, mHideShowButtonAction, mAdvanceToNextAction, startAddendumAction);
    }

    /**
     * Saves and closes the open dictation when the client reports the report as dictated. It
     * returns early when no panel is open for the leading accession or no item id can be found. A
     * read-only panel is just closed, and an addendum skips both the linkage check and the advance
     * to the next order.
     */
    private void handleMarkedAsDictatedNotification(int mroId, LinkedOrders linkedOrders) {
        ensureEventDispatcherThread();

        final String leadingOrder = (String) linkedOrders.getLeadingOrder();
        // Only an order with an open panel can be marked; the cache is keyed by the leading
        // accession.
        if (!mCache.isDictationOpened(leadingOrder)) {
            printError("There is no open panel in IV for " + linkedOrders
                    + ". Therefore it cannot be marked as dictated by IV.");
            return;
        }

        final UniversalWorkflowItemId universalItemId = getAssociatedUniversalItemId(mroId, linkedOrders);
        if (universalItemId == null) {
            printError("Cannot find the associated UniversalWorkflowItemId for " + linkedOrders
                    + ". It cannot be marked as dictated by IV.");
            return;
        }

        final DictationMetadata dictationMetadata = mCache.getDictationMetadata(leadingOrder);
        if (dictationMetadata.isReadOnly()) {
            printTrace("Got a mark as dictated message, but the "
                    + universalItemId + " was opened as view-only, therefore just closing the tab.");
            // A read-only dictation is closed the same way a deletion is, so nothing is saved.
            handleDeletedNotification(mroId, linkedOrders);
            return;
        }

        boolean isAddendum = dictationMetadata.getState()
                .equals(BiDirectionalPowerscribeDictationSystemUtilities
                        .PowerScribeDictationStateEnum.ADDENDUM_STARTED);
        boolean automaticallyGotoNext = getAutomaticallyGoNextPreference(getAudioGuiPreferenceNode());
        // Example: the auto-next preference is on and the state is ADDENDUM_STARTED, so
        // shouldGoNext is false; the next order is loaded only after a plain dictation.
        boolean shouldGoNext = automaticallyGotoNext && !isAddendum;

        if (!isAddendum) {
            checkIfDictationLinkageWasModified(linkedOrders);
        }

        printTrace("Marking order as dictated: " + universalItemId);
        // The other open work is saved first; the dictation itself is then saved and closed,
        // moving to the next order only when shouldGoNext is true.
        saveOrDiscardEverythingElse(universalItemId, CloseDictationBehavior.SAVE);
        saveAndCloseDictation(universalItemId, isAddendum, null, null, shouldGoNext);
    }

    /**
     * A deleted report closes the tab; closeTab chooses between discarding and prompting.
     */
    private void handleDeletedNotification(int mroId, LinkedOrders linkedOrders) {
        ensureEventDispatcherThread();

        closeTab(mroId, linkedOrders);
    }

    /**
     * Checks the client's report state first: "Trans", which the trace below calls transcribed, is
     * treated as a mark-as-dictated notification. Any other state closes the tab or returns to the
     * worklist, as mForcePrtToCloseWhenPowerScribeReportIsClosed decides.
     */
    private void handleClosedNotification(int mroId, LinkedOrders linkedOrders) {
        ensureEventDispatcherThread();

        String reportState = null;
        try {
            reportState = mTransactionManager.getReportState(mroId);
        } catch (PowerscribeException e) {
            // A failed query leaves reportState null, so the report is handled as a plain close.
            printException("Failed to get the report state for " + mroId + " from PowerScribe", e);
        }

        if ("Trans".equals(reportState)) {
            printTrace("Got a closed message, but the PowerScribe state is 'transcribed'. Therefore marking "
                    + "accession numbers " + linkedOrders + " as dictated");
            handleMarkedAsDictatedNotification(mroId, linkedOrders);
            return;
        }

        final String prefix = "Report (mroId: " + mroId + ", acc:" + (String) linkedOrders.getLeadingOrder()
                + ") was closed from PowerScribe: ";
        if (mForcePrtToCloseWhenPowerScribeReportIsClosed) {
            printTrace(prefix + "forcing the patient record tab to close.");
            closeTab(mroId, linkedOrders);
        } else {
            printTrace(prefix + "simply switching back to worklist without "
                    + "closing the tab because the site configuration 'powerScribeClosePrtOnClose'"
                    + " is set to false.");
            switchToWorklist(mroId, linkedOrders);
        }
    }

    /**
     * Compares the current order's linked accessions with those the client sent, as sets, so order
     * does not matter. On a mismatch it only warns; nothing is relinked.
     */
    private void checkIfDictationLinkageWasModified(LinkedOrders linkedOrders) {
        ImmutableSet localLinkedOrders = getCurrentOrder().getLinkedAcccessionNumbers();
        ImmutableSet remoteLinkedOrders = linkedOrders.getLinkedOrders();
        if (!remoteLinkedOrders.equals(localLinkedOrders)) {
            // Example: local {A2, A3}, remote {A2} gives removed {A3}; with current order A1 the
            // list shown is [A1, A2, A3].
            final HashSet<String> unlinkedInPowerScribeOrders = Sets.newHashSet(localLinkedOrders);
            unlinkedInPowerScribeOrders.removeAll(remoteLinkedOrders);

            final List<String> upToDateOrderList = Lists.newArrayList(
                    getCurrentOrder().getAccessionNumber());
            upToDateOrderList.addAll(localLinkedOrders);

            String message = "List of linked orders in PowerScribe is out of synch with the list of linked orders\n"
                    + "in MelvaVo. The following orders were removed from PowerScribe:\n"
                    + unlinkedInPowerScribeOrders + "\n\n"
                    + "All the following orders will be marked as dicated by MelvaVo:\n"
                    + upToDateOrderList;
            mUserPromptInterface.showWarningDialog("Linked Orders Mismatch", message);
        }
    }

    /**
     * Moves focus away from the tab without closing it, through the order's closing-tab listener;
     * it does nothing but log when there is no listener.
     */
    private void switchToWorklist(int mroId, LinkedOrders linkedOrders) {
        final UniversalWorkflowItemId universalItemId = getAssociatedUniversalItemId(mroId, linkedOrders);
        final OrderClosingTabListener listener = getOrderCloseTabListener(universalItemId);
        if (listener == null) {
            printWarning("There is no OrderCloseTabListener for " + universalItemId
                    + ". Cannot change focus to the ToRead or Patient search tab.");
            return;
        }
        listener.lastTabClosed(universalItemId);
    }

    /**
     * Discards the other open work, or asks the user when the prompt-to-save preference is on,
     * then fires dictation-completed for the item. Without an item id it only logs.
     */
    private void closeTab(int mroId, LinkedOrders linkedOrders) {
        final UniversalWorkflowItemId universalItemId = getAssociatedUniversalItemId(mroId, linkedOrders);
        if (universalItemId == null) {
            printError("Cannot close tab in MelvaVo because there is no UniversalWorkflowItemId for order "
                    + linkedOrders);
            return;
        }
        CloseDictationBehavior behavior = CloseDictationBehavior.DISCARD;
        if (getDictationSystemPreferences().powerScribePromptToSave()) {
            behavior = CloseDictationBehavior.PROMPT;
        }

        saveOrDiscardEverythingElse(universalItemId, behavior);

        printTrace("Closing dictation: mroId:" + mroId + ", accession: " + universalItemId);
        fireDictationCompleted(universalItemId);
    }

    /**
     * Opens the order in the worklist when the client opens a report; an order with no item id or
     * no patient id produces an error dialog instead.
     */
    private void handleOpenedNotifications(int mroId, LinkedOrders linkedOrders) {
        ensureEventDispatcherThread();

        final UniversalWorkflowItemId universalItemId = getAssociatedUniversalItemId(mroId, linkedOrders);
        if (universalItemId == null || universalItemId.getPatientId() == null) {
            mUserPromptInterface.showErrorDialog("Failed to open",
                    "Cannot open unknown order in MelvaVo: accession " + (String) linkedOrders.getLeadingOrder());
        } else {
            final OrderClosingTabListener listener = getOrderCloseTabListener(universalItemId);

            fireDictationOpened(universalItemId, listener);
        }
    }

    private void handleReadOnlyNotification(int mroId, LinkedOrders linkedOrders) {
        // Read-only notifications are ignored.
    }

    /**
     * Every notification is parsed into linked orders first, then sent to the first handler whose
     * set holds it, checked in the order mark-as-dictated, delete, close, open, read-only. Unknown
     * notifications are only traced.
     */
    private PowerScribeListener createPowerscribeListener() {
        return new DefaultPowerscribeListener(mUserPromptInterface) {
            @Override
            public void onReportNotify2Hook(int mroId, ReportNotification2 notification, String[] accessionNumbers) {
                ensureEventDispatcherThread();
                // Throws IllegalArgumentException when every accession number is blank, before any
                // handler runs.
                LinkedOrders linkedOrders = parseLinkedOrders(accessionNumbers);
                if (MARK_AS_DICTATED_NOTIFICATIONS.contains(notification)) {
                    handleMarkedAsDictatedNotification(mroId, linkedOrders);
                } else if (DELETE_NOTIFICATIONS.contains(notification)) {
                    handleDeletedNotification(mroId, linkedOrders);
                } else if (CLOSE_NOTIFICATIONS.contains(notification)) {
                    handleClosedNotification(mroId, linkedOrders);
                } else if (OPEN_NOTIFICATIONS.contains(notification)) {
                    handleOpenedNotifications(mroId, linkedOrders);
                } else if (READ_ONLY_NOTIFICATION.contains(notification)) {
                    handleReadOnlyNotification(mroId, linkedOrders);
                } else {
                    printTrace(notification + " is not meant to be handled.");
                }
            }
        };
    }

    /**
     * Uses the cached item id when a dictation is open for the leading accession. Otherwise it
     * fetches the patient id from the client and looks up the leading accession with it. If that
     * lookup finds nothing, it builds a new id from the leading accession, the patient id and the
     * linked orders. It returns null when the patient id fails isValidPatientId.
     */
    private UniversalWorkflowItemId getAssociatedUniversalItemId(int mroId, LinkedOrders linkedOrders) {
        final String leadingOrder = (String) linkedOrders.getLeadingOrder();
        if (mCache.isDictationOpened(leadingOrder)) {
            return lookup(mCache.getDictationMetadata(leadingOrder).getAssociatedWorkflowItemId());
        } else {
            String patientId = null;
            try {
                // A failed fetch is logged and leaves patientId null, which is then passed to the
                // validity check.
                patientId = mTransactionManager.getPatientId(mroId);
            } catch (PowerscribeException e) {
                printException("Cannot fetch patient id from PowerScribe for mroId: " + mroId, e);
            }
            if (!isValidPatientId(patientId)) {
                printWarning("PatientId obtained from PowerScribe is invalid: " + patientId);
                return null;
            }
            WorkflowItemId workflowItemId = new WorkflowItemId(leadingOrder, patientId);
            UniversalWorkflowItemId universalItemId = lookup(workflowItemId);
            if (universalItemId != null) {
                return universalItemId;
            } else {
                return new UniversalWorkflowItemId(workflowItemId.getAccessionNumber(),
                        workflowItemId.getPatientId(), linkedOrders.getLinkedOrders());
            }
        }
    }

    /**
     * The first non-blank accession becomes the leading order and the rest become the linked set.
     * Example: {"A1", " ", "A2", "A2"} gives leading A1 and linked {A2}, since blanks are dropped
     * and the set removes the duplicate.
     */
    public static LinkedOrders parseLinkedOrders(String[] accessionNumbers) {
        final String[] allAccessionNumbers = sanitizeAccessionNumbers(accessionNumbers);
        // An empty result, from an empty array or one made only of blank entries, is rejected.
        if (allAccessionNumbers.length == 0) {
            throw new IllegalArgumentException("accession numbers missing!");
        }
        if (allAccessionNumbers.length == 1) {
            return new LinkedOrders(allAccessionNumbers[0], ImmutableSet.of());
        }

        String[] linkedAccessionNumbers = Arrays.copyOfRange(
                allAccessionNumbers, 1, allAccessionNumbers.length);

        return new LinkedOrders(allAccessionNumbers[0], ImmutableSet.copyOf(linkedAccessionNumbers));
    }

    /**
     * Keeps the non-blank entries in their original order; a null array fails in the loop with a
     * NullPointerException.
     */
    private static String[] sanitizeAccessionNumbers(String[] accessionNumbers) {
        List<String> result = Lists.newArrayList();
        for (String accessionNumber : accessionNumbers) {
            if (!StringCheck.isStringBlank(accessionNumber)) {
                result.add(accessionNumber);
            }
        }
        return result.toArray(new String[0]);
    }

    private Action createHideShowButtonAction(final boolean showClientOnLoad) {
        return new AbstractAction() {
            {
                putValue(Action.NAME, showClientOnLoad ? "Hide PowerScribe" : "Show PowerScribe");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Only asks the client to toggle its window; the label changes when the
                    // listener is told the window was shown or hidden.
                    mTransactionManager.toggleVisibility();
                } catch (PowerscribeException ex) {
                    printException("Failed to hide/show powerscribe", ex);
                }
            }
        };
    }

    /**
     * Static, so it can be built in the constructor from the action alone; it renames the shared
     * action whenever the client reports the window's visibility.
     */
    private static BiDirectionalPowerScribeTransactionManagerVisibilityListener createPowerScribeVisibilityListener(final Action hideShowAction) {
        return new BiDirectionalPowerScribeTransactionManagerVisibilityListener() {
            @Override
            public void shown() {
                hideShowAction.putValue(Action.NAME, "Hide PowerScribe");
            }

            @Override
            public void hidden() {
                hideShowAction.putValue(Action.NAME, "Show PowerScribe");
            }
        };
    }

    /**
     * Reports the dictation lock state for the given item.
     */
    public boolean isDictating(UniversalWorkflowItemId uniqueId) {
        return getDictationLockController(uniqueId).isDictating();
    }

    /**
     * Public bridge to the superclass lookup.
     */
    public UniversalWorkflowItemId lookupSpi(final WorkflowItemId workflowItemId) {
        return super.lookup(workflowItemId);
    }

    /**
     * Public bridge to the superclass save; both trailing arguments are null.
     */
    public void saveDictationSpi(UniversalWorkflowItemId item, boolean unlockDictation) {
        super.saveDictation(item, unlockDictation, null, null);
    }

    /**
     * Builds the system over the PowerScribe COM client, its transactions behind a progress
     * dialog that gives up after DEFAULT_TRANSACTION_TIMEOUT_MILLIS, and logs in. The audio stays
     * in PowerScribe, so the worklist only finishes the orders.
     */
    public static class BiDirectionalPowerscribeDictationSystemBuilder extends AbstractDictationSystemBuilder {

        /**
         * Registers this builder under the BIDIRECTIONAL_POWERSCRIBE enum value.
         */
        public BiDirectionalPowerscribeDictationSystemBuilder() {
            super(DictationSystemFactoryDictationSystemEnum.BIDIRECTIONAL_POWERSCRIBE);
        }

        @Override
        public DictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters params,
                DictationSystemPreferenceParameters preferenceParameters)
                throws DictationSystemFactoryDictationSystemInitializationException {
            BiDirectionalPowerscribeDictationSystem system = new BiDirectionalPowerscribeDictationSystem(params,
                    preferenceParameters,
                    new NoAudioTransferManager(params.getService(), params.getAuditSender(), params.getNotifier()),
                    params.getUserPromptInterface(),
                    new BlockingDialogTransactionExecutor(DEFAULT_TRANSACTION_TIMEOUT_MILLIS,
                            params.getUserPreferenceParent(), new TransactionProgressDialogBuilder() {
                                // Parents the progress dialog to the window that holds
                                // dialogParent, or to no window when dialogParent is null;
                                // cancellability comes from the transaction.
                                public ProgressDialogInterface buildDialog(DialogTransaction transaction,
                                        Component dialogParent, String title) {
                                    return new ProgressDialog(dialogParent == null ? null
                                            : SwingUtilities.getWindowAncestor(dialogParent), title,
                                            transaction.getMessage(), null, null, 0, transaction.isUserCancellable());
                                }
                            }),
                    new BiDirectionalPowerScribeNotificationFiltering(),
                    new PowerScribeCOMInvokerFactory() {
                        // The listener is cast to the COM server event listener type, so anything
                        // else passed here fails with ClassCastException.
                        public Object build(Object listener) {
                            return new BiDirectionalPowerScribeCOMInvoker(
                                    (BiDirectionalPowerScribeCOMServerEventListener) listener);
                        }
                    },
                    new PowerscribePostFixStripper(new PostFixStripper(
                            preferenceParameters.getPowerscribePostFixIdentifiers())));
            try {
                // Start-up runs before the system is returned, so callers receive only a logged-in
                // system. Both failure types become the factory's initialization exception, with
                // the same message passed twice.
                system.startUp();
            } catch (PowerscribeException e) {
                String message = "Could not start " + POWERSCRIBE_NAME + ": " + e.getMessage();
                throw new DictationSystemFactoryDictationSystemInitializationException(message, e, message);
            } catch (InitializationException e) {
                String message = "Could not start " + POWERSCRIBE_NAME + ": " + e.getMessage();
                throw new DictationSystemFactoryDictationSystemInitializationException(message, e, message);
            }
            return system;
        }
    }
}
