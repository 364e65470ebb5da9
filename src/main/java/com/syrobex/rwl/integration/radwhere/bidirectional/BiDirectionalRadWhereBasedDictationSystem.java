/*
 * Keeps a local worklist and an external dictation system in step in both directions. Local open,
 * park and close events go out to the remote side through a transaction manager. Remote report
 * events come back through a listener, are matched to locally opened orders and become
 * dictation-opened, save, close or discard actions. mUserCloseActions is shared per order:
 * confirmClosing or the reportClosed callback records how the remote report should end, and
 * closeHook reads that value and then clears it. mDictationCache tracks the remote dictations
 * seen, and the order linker and audio panels read it.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import DataStructures.CollectionUtilities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.syrobex.audio.ui.DictationAudioPanelBuilder;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.dictation.CloseDictationBehavior;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.dictation.transfermanager.TransferManager;
import com.syrobex.rwl.integration.AutomaticOpenOrderStrategy;
import com.syrobex.rwl.integration.AutomaticSynchronizationStrategy;
import com.syrobex.rwl.integration.ThirdPartyDictationSystem;
import com.syrobex.rwl.integration.radwhere.RadWhereInitializationException;
import com.syrobex.rwl.integration.radwhere.RadWhereReportStatus;
import com.syrobex.rwl.integration.radwhere.RadWhereReportStatusCreator;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.UserCloseDictationAction;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.BiDirectionalRadWhereListener;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictationImpl;
import com.syrobex.rwl.integration.radwhere.bidirectional.powerscribe360.Powerscribe360ReportStatus;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.orderlinking.OrderLinkingDataStrategy;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Besides the dictation-system hooks, it supplies the order linker with the dictations it has
 * seen, through the shared cache.
 */
public class BiDirectionalRadWhereBasedDictationSystem extends ThirdPartyDictationSystem
    implements BiDirectionalRadWhereOrderLinker.OpenedDictationsProvider {

    public static final String RADWHERE_NAME = "Bi-Directional RadWhere";
    public static final String POWERSCRIBE360_LABEL = "PowerScribe360";
    /**
     * Display name that getNameForDialog returns for the POWERSCRIBE360 variant; the other variant
     * uses getName() unchanged.
     */
    public static final String POWERSCRIBE360_NAME = "Powerscribe 360";

    /**
     * The two builders differ only in their enum constant and report-status creator, and the
     * creator decides how reportClosed reads a report id.
     */
    public static final DictationSystemBuilder BI_DIRECTIONAL_RADWHERE_BUILDER =
        new BiDirectionalRadWhereDictationSystemBuilder(DictationSystemFactoryDictationSystemEnum.BIDIRECTIONAL_RADWHERE,
            BiDirectionalRadWhereReportStatus.REPORT_STATUS_CREATOR);

    public static final DictationSystemBuilder POWERSCRIBE_360_BUILDER =
        new BiDirectionalRadWhereDictationSystemBuilder(DictationSystemFactoryDictationSystemEnum.POWERSCRIBE360,
            Powerscribe360ReportStatus.REPORT_STATUS_CREATOR);

    /**
     * Next-order toggle built once from the audio preferences and passed into every panel that
     * createAudioPanel builds.
     */
    private final Action mAdvanceToNextAction;
    private final UserPromptInterface mUserPromptInterface;
    /**
     * Raw map from UniversalWorkflowItemId to UserCloseDictationAction. An order with no entry
     * gives null in closeHook, and that null is passed on to closeReportInRadWhere.
     */
    private final Map mUserCloseActions;
    private final BiDirectionalRadWhereTransactionManager mTransactionManager;
    private final BiDirectionalRadWhereDictationCache mDictationCache;
    private final OrderLinkingDataStrategy mOrderLinkingDataStrategy;
    /**
     * Not final because flagOrderLinkingEnabled swaps in a stricter handler after construction.
     */
    private BiDirectionalRadWhereBasedDictationSystemAccessionNumbersChangedHandler mAccessionNumbersChangedHandler;

    public BiDirectionalRadWhereBasedDictationSystem(DictationSystemFactoryDictationSystemParameters parameters, TransferManager transferManager,
                                                     UserPromptInterface userPromptInterface,
                                                     BiDirectionalRadWhereFacade biDirectionalRadWhere,
                                                     BiDirectionalRadWhereDictationCache dictationCache,
                                                     final RadWhereReportStatusCreator reportCreator,
                                                     DictationSystemFactoryDictationSystemEnum dictationSystemEnum,
                                                     OrderLinkingDataStrategy orderLinkingDataStrategy) {
        // The synchronization strategy always opens a dictation automatically, but opens an
        // addendum only when the order has no preliminary or signed reports.
        super(dictationSystemEnum.getLabel(), parameters.getService(), parameters.getErrorList(),
            parameters.getTracker(), parameters.getNextOrderCommand(), parameters.getAudioGuiPreferencesRoot(),
            parameters.getDictationSystemPreferences(), new DictationFinalizer(transferManager),
            new AutomaticSynchronizationStrategy(new AutomaticOpenOrderStrategy() {
                @Override
                public boolean shouldOpenDictation() {
                    return true;
                }

                @Override
                public boolean shouldOpenAddendum(boolean containsPreliminaryOrSignedReports) {
                    // With existing preliminary or signed reports this gives false, so no addendum
                    // opens automatically; buildAddendumPanel offers an explicit open action
                    // instead.
                    return !containsPreliminaryOrSignedReports;
                }
            }), parameters.getSessionIdTracker());
         mAdvanceToNextAction =
            DictationAudioPanelBuilder.buildNextOrderToggleButtonAction(parameters.getAudioGuiPreferencesRoot());
        mUserPromptInterface = userPromptInterface;
        // The listener is registered on the filtered wrapper, and that same wrapper goes to the
        // transaction manager, so outgoing calls and incoming callbacks both pass through it.
        BiDirectionalRadWhereFacade filteredBiDirectionalRadWhere = new FilteredBiDirectionalRadWhere(biDirectionalRadWhere);
        filteredBiDirectionalRadWhere.setListener(new BiDirectionalRadWhereListener() {

            // Copied from the final constructor parameter so the anonymous listener's helper
            // methods can create report statuses.
            private final RadWhereReportStatusCreator mReportCreator = reportCreator;

            @Override
            public void userLoggedIn(String username) {
            }

            @Override
            @SuppressWarnings("hiding")
            public void userLoggedOut(String username) {
            }

            @Override
            @SuppressWarnings("hiding")
            public void reportOpened(String username, RadWhereDictation radWhereDictation, int reportId, Boolean draft,
            String worklist, String result) {
                // The dictation is cached before matching, so the cache knows about it even when
                // no local order matches.
                mDictationCache.add(radWhereDictation);

                // If no opened order matches, a new id is built from the dictation's item ids, so
                // dictation-opened always fires with a non-null id.
                UniversalWorkflowItemId universalItemId = findMatchingDictationInIVOrCreate(radWhereDictation);

                fireDictationOpened(universalItemId, getOrderCloseTabListener(universalItemId));
            }

            @Override
            @SuppressWarnings("hiding")
            public void reportClosed(String username, RadWhereDictation radWhereDictation, int reportId,
                    Boolean preliminary, String worklist, String result) {
                // The status comes from the report id through the variant's creator. A discarded
                // report is dropped from the cache before lookup.
                RadWhereReportStatus report = createReport(reportId);
                if (report.isDiscarded()) {
                    mDictationCache.remove(radWhereDictation);
                }
                UniversalWorkflowItemId universalItemId = findMatchingDictationInIv(radWhereDictation);
                BiDirectionalRadWhereUtilities.printTrace("reportClosed() callback [" + radWhereDictation + "], resolved to " + universalItemId);

                // No local order matches this remote report, so the code tries to pull the remote
                // side back to the current local order instead of closing anything.
                if (universalItemId == null) {
                    BiDirectionalRadWhereUtilities.printWarning("Unable to find a matching open order in IV for any of the following RadWhere orders: "
                        + radWhereDictation);
                    syncRadWhereWithIVIfPossible();
                    return;
                }

                // Recording NOTHING means that when closeHook later runs for this order, it passes
                // NOTHING to the transaction manager instead of a sign or close request.
                mUserCloseActions.put(universalItemId, UserCloseDictationAction.NOTHING);

                // A draft close only moves focus to the worklist; the local order stays open and
                // nothing is saved.
                if (report.isDraft()) {
                    BiDirectionalRadWhereUtilities.printTrace("closing draft report");
                    switchToWorklist();
                } else if (report.isPreliminary()) {
                    BiDirectionalRadWhereUtilities.printTrace("closing preliminary report.");
                        saveOnClose(preliminary, universalItemId);
                } else if (report.isFinal()) {
                    BiDirectionalRadWhereUtilities.printTrace("closing final report.");
                    saveOnClose(preliminary, universalItemId);
                } else if (report.isDiscarded()) {
                    BiDirectionalRadWhereUtilities.printTrace("closing discarded report.");
                    // Discard is the default; the prompt-to-save preference turns it into a
                    // prompt. In both cases dictation-completed fires afterwards.
                    CloseDictationBehavior closeDictationBehavior = CloseDictationBehavior.DISCARD;
                    if (getDictationSystemPreferences().radWherePromptToSave()) {
                        closeDictationBehavior = CloseDictationBehavior.PROMPT;
                    }
                    saveOrDiscardEverythingElse(universalItemId, closeDictationBehavior);
                    fireDictationCompleted(universalItemId);
                }
            }

            @Override
            @SuppressWarnings("hiding")
            public void accessionNumbersChanged(RadWhereDictation dictation) {
                // Goes through the field at call time, so a handler installed later by
                // flagOrderLinkingEnabled takes effect for later callbacks.
                mAccessionNumbersChangedHandler.handleAccessionNumbersChanged(dictation);
            }

            private RadWhereReportStatus createReport(int reportId) {
                return mReportCreator.createReportStatus(reportId);
            }

            // With a current local order, that order is reopened remotely so both sides show the
            // same report; a failed open or an exception is only logged. With no current order,
            // focus moves to the worklist.
            private void syncRadWhereWithIVIfPossible() {
                UniversalWorkflowItemId workflowItem = getCurrentOrder();
                if (workflowItem != null) {
                    try {
                        BiDirectionalRadWhereUtilities.printTrace("Forcing " + getName() + " to synch with IV by opening: "
                            + workflowItem);

                        boolean wasOpened = mTransactionManager.openReportInRadWhere(workflowItem);
                        if (!wasOpened) {
                            BiDirectionalRadWhereUtilities.printTrace("Synchronization of: " + getName()
                                    + " with IV failed, report not opened.");                    }

                    } catch (RadWhereException e) {
                        BiDirectionalRadWhereUtilities.printException("An exception occurred while trying to synch "
                            + getName() + " with IV.", e);
                    }
                } else {
                    BiDirectionalRadWhereUtilities.printTrace("Switching to worklist.");
                    switchToWorklist();
                }
            }

            // Every other open dictation is saved first. Then the order's dictated state decides
            // between a full save-and-close and a plain close.
            private void saveOnClose(Boolean isPreliminaryOrder, UniversalWorkflowItemId universalItemId) {
                Preconditions.checkNotNull(universalItemId);
                BiDirectionalRadWhereUtilities.printTrace("Attempting to save and close " + universalItemId);

                saveOrDiscardEverythingElse(universalItemId, CloseDictationBehavior.SAVE);
                WorklistOrder worklistOrder = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(getWorklistDataService(),
                    universalItemId.getAccessionNumber());

                // Example: a final close (preliminary false) on an order the tracker already marks
                // as dictated goes to closeDictation without saving again. Any preliminary close,
                // or an order not yet dictated, is saved and closed.
                if (isPreliminaryOrder || !WorklistOrderUtils.hasBeenDictated(worklistOrder, getLocalOrderStateTracker())) {

                    // Always false for preliminary closes, so only final reports can advance to
                    // the next order.
                    boolean shouldOpenNext = shouldOpenNextOrder(isPreliminaryOrder);
                    BiDirectionalRadWhereUtilities.printTrace("save and closing dictation, should open next order = "
                        + shouldOpenNext);

                    saveAndCloseDictation(universalItemId, isPreliminaryOrder, null, null, shouldOpenNext);
                } else {
                    BiDirectionalRadWhereUtilities.printTrace("Closing dictation");
                    closeDictation(universalItemId, isPreliminaryOrder, false);
                }
            }
        });

        // These fields are assigned after the listener is registered; the listener's callbacks
        // read mDictationCache, mUserCloseActions and mTransactionManager when they run.
        mDictationCache = dictationCache;
        mUserCloseActions = Maps.newHashMap();
        // Remote login uses the worklist user's username and password, and the always-show
        // preference.
        mTransactionManager = new BiDirectionalRadWhereTransactionManager(dictationSystemEnum, filteredBiDirectionalRadWhere,
            getWorklistDataService().getUser().getUsername(), getWorklistDataService().getUser().getPassword(),
            getDictationSystemPreferences().alwaysShowRadWhere());
        // The default handler only re-caches the changed dictation, with no checks against the
        // current order.
        mAccessionNumbersChangedHandler = new BiDirectionalRadWhereBasedDictationSystemAccessionNumbersChangedHandler() { // default implementation

            @Override
            public void handleAccessionNumbersChanged(RadWhereDictation dictation) {
                mDictationCache.add(dictation); // let's make sure that we never lose sight of the opened RW dictations
            }
        };
        mOrderLinkingDataStrategy = orderLinkingDataStrategy;
    }

    /**
     * Delegates start-up to the transaction manager, and any RadWhereInitializationException from
     * it propagates to the caller.
     */
    final void startUp() throws RadWhereInitializationException {
        mTransactionManager.startUp();
    }

    /**
     * The base shutdown runs first, and the remote session is logged out after it.
     */
    @Override
    public void threadSafeCloseDictationSystem() {
        super.threadSafeCloseDictationSystem();
        mTransactionManager.logout();
    }

    /**
     * Asks the remote side to open the order. If the transaction manager reports the two sides out
     * of sync, the code adopts whatever the remote side shows; otherwise it caches a dictation
     * built from the order's item ids. The boolean result of openReportInRadWhere is not used;
     * isRadWhereOutOfSynch decides.
     */
    @Override
    public void openDictationHook(UniversalWorkflowItemId universalItemId) {

        BiDirectionalRadWhereUtilities.printTrace("opening " + universalItemId);
        try {
            mTransactionManager.openReportInRadWhere(universalItemId);

            if (mTransactionManager.isRadWhereOutOfSynch(universalItemId)) {
                BiDirectionalRadWhereUtilities.printTrace("Cannot open the requested order ( " + universalItemId
                        + "). Trying to synchronize with RadWhere." );
                // If the remote dictation matches no local order, this throws, and the catch below
                // shows the error dialog.
                synchronizeWithRadWhere();
            } else {
                mDictationCache.add(RadWhereDictationImpl.createRadWhereDictation(WorklistOrderUtils.extractAllWorkflowItemIdsAsList(universalItemId)));
            }
        } catch (RadWhereException e) {
            BiDirectionalRadWhereUtilities.printException("Failed to open dictation: " + universalItemId, e);
            String nameForDialog = getNameForDialog();
            mUserPromptInterface.showErrorDialog(getName() + " error.",
                "Could not open report with acc# " + universalItemId.getAccessionNumber() + " in "
                    + nameForDialog + ".\nMelvaVo and dictation system are not synchronized."
                    + "\n\nPlease close the current report and try opening from " + nameForDialog + " instead.");

        } finally {
            // Runs even after a failure, so the last opened dictation is always what the remote
            // side actually holds; the order-linking handler uses it to revert accession changes.
            mDictationCache.setLastOpenedDictation(mTransactionManager.getCurrentDictationInRadWhere());
        }
    }

    /**
     * Looks up the dictation the remote side currently holds among the local orders and fires
     * dictation-opened for the match through the deferred path. Having no match is an error, not a
     * silent no-op.
     */
    private void synchronizeWithRadWhere() throws RadWhereException {
        RadWhereDictation dictationInRadWhere = mTransactionManager.getCurrentDictationInRadWhere();
        UniversalWorkflowItemId matchingDictation = findMatchingDictationInIv(dictationInRadWhere);
        if (matchingDictation != null) {
            invokeFireOpenDictation(matchingDictation);
        } else {
            throw new RadWhereException("Unable to find a matching order in IV to synch with RadWhere.");
        }
    }

    @Override
    public void flagOrderAsParkedHook(OrderEvent orderEvent) {
        // Parking always closes the remote report without signing. The finally block enables the
        // addendum button only when no remote report is left open, even if the close throws.
        UniversalWorkflowItemId universalItemId = orderEvent.getLoadedItemId();
        try {
            BiDirectionalRadWhereUtilities.printTrace("Parking " + universalItemId);
            mTransactionManager.closeReportInRadWhere(universalItemId, UserCloseDictationAction.CLOSE_WITHOUT_SIGNING);
        } finally {
            mDictationCache.setAddendumButtonEnabled(!mTransactionManager.isReportOpenedInRadWhere());
        }
    }

    @Override
    public ClosingContext getClosingContext() {
        return ClosingContext.BIDIRECTIONAL_RADWHERE;
    }

    /**
     * The base close runs first. The remote report is then closed using the action recorded for
     * this order. A failed signing is reported to the user and falls back to closing without
     * signing.
     */
    @Override
    public void closeHook(OrderEvent orderEvent) {
        UniversalWorkflowItemId universalItemId = orderEvent.getLoadedItemId();
        BiDirectionalRadWhereUtilities.printTrace("Closing " + universalItemId);
        try {
            super.closeHook(orderEvent);
            UserCloseDictationAction userResponse = (UserCloseDictationAction) mUserCloseActions.get(universalItemId);
            boolean didRadWhereCloseOfUserResponse = mTransactionManager.closeReportInRadWhere(universalItemId, userResponse);

            if (userResponse == UserCloseDictationAction.SIGN && !didRadWhereCloseOfUserResponse) {
                String systemName = getNameForDialog();
                mUserPromptInterface.showErrorDialog(systemName + " - Report Signing Failed",
                    "Unable to sign report in " + systemName + ", closing without signing.");

                mTransactionManager.closeReportInRadWhere(universalItemId,
                    UserCloseDictationAction.CLOSE_WITHOUT_SIGNING);
            }
        } finally {
            // Cleanup runs whatever happens above: the addendum action and recorded close action
            // are dropped, so a later close of the same order starts with no stale answer.
            mDictationCache.removeAddendumAction(universalItemId);
            mDictationCache.setAddendumButtonEnabled(!mTransactionManager.isReportOpenedInRadWhere());
            mUserCloseActions.remove(universalItemId);
        }
    }

    @Override
    public AudioPanel buildDictationPanel(UniversalWorkflowItemId universalItemId) {
        final JComponent dictationPanelComponent = super.buildDictationPanel(universalItemId).getComponent();
        // Built without an addendum action, so the dictation panel has no open-addendum control.
        return createAudioPanel(AudioPanelMode.DICTATION, dictationPanelComponent, null);
    }

    @Override
    public AudioPanel buildAddendumPanel(UniversalWorkflowItemId universalItemId, boolean containsPreliminaryOrSignedReports) {
        // Stays null when there are no preliminary or signed reports, so the addendum panel then
        // shows no open-addendum control.
        Action openAddendumAction = null;
        if (containsPreliminaryOrSignedReports) {
            Action addendumInSystemAction = createOpenAddenumInRadWhereAction(universalItemId);
            openAddendumAction = DictationSystemUtilities.createOpenAddendumAction(
                createThirdPartyAudioPanelListener(universalItemId), addendumInSystemAction, null, null);
            // Registered in the cache so closeHook can remove it when this order closes.
            mDictationCache.addAddendumAction(openAddendumAction, universalItemId);
        }

        AudioPanel addendumPanel = super.buildAddendumPanel(universalItemId, containsPreliminaryOrSignedReports);
        final JComponent dictationPanelComponent = addendumPanel.getComponent();
        return createAudioPanel(AudioPanelMode.ADDENDUM, dictationPanelComponent, openAddendumAction);
    }

    /**
     * Running the action reuses openDictationHook. Whether it is enabled is computed on every
     * query, so it is enabled only while no report is open remotely.
     */
    private Action createOpenAddenumInRadWhereAction(final UniversalWorkflowItemId universalItemId) {
        return new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                openDictationHook(universalItemId);
            }

            @Override
            public boolean isEnabled() {
                return !mTransactionManager.isReportOpenedInRadWhere();
            }
        };
    }

    /**
     * getComponent builds a new wrapped component on every call, each with a new hide/show action,
     * around the same base component and shared next-order action.
     */
    private AudioPanel createAudioPanel(final AudioPanelMode mode,
            final JComponent dictationPanelComponent, final Action openAddendumAction) {
        return new AudioPanel() {

            @Override
            public AudioPanelMode getAudioPanelMode() {
                return mode;
            }

            @Override
            public JComponent getComponent() {
                final JComponent componentToDisplay;
                componentToDisplay = BiDirectionalRadWhereUtilities.createAudioPanel(dictationPanelComponent, mode,
                    mAdvanceToNextAction, openAddendumAction,
                    createHideShowButtonAction());
                return componentToDisplay;
            }
        };
    }


    @Override
    public List confirmClosing(final UniversalWorkflowItemId universalItemId) {
        // No question needs asking when this is the current order and nothing is open remotely, so
        // an empty list lets the close go ahead.
        if (universalItemId.equals(getCurrentOrder()) && !mTransactionManager.isReportOpenedInRadWhere()) {
            return Collections.emptyList();
        }

        WorklistOrder worklistOrder = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(getWorklistDataService(), universalItemId.getAccessionNumber());
        // With isAfterCm true and no report available, the close goes ahead without a prompt and
        // the remote report is closed unsigned.
        boolean afterCm = WorklistOrderUtils.isAfterCm(worklistOrder);
        boolean reportIsAvailable = WorklistOrderUtils.isReportAvailable(worklistOrder);
        if (afterCm && !reportIsAvailable) {
            mUserCloseActions.put(universalItemId, UserCloseDictationAction.CLOSE_WITHOUT_SIGNING);
            return Collections.emptyList();
        }

        // The user's choice is recorded for closeHook: save marks SIGN and saves the dictation (as
        // an addendum if one was started), and discard marks CLOSE_WITHOUT_SIGNING. cancel records
        // nothing, so any earlier entry stays.
        CloseCommand command = new CloseCommand() {

            @Override
            public void save() {
                mUserCloseActions.put(universalItemId, UserCloseDictationAction.SIGN);

                boolean isAddendum = getDictationState(universalItemId).isAddendumStarted();
                saveDictation(universalItemId, isAddendum, null, null);
            }

            @Override
            public void discard() {
                mUserCloseActions.put(universalItemId, UserCloseDictationAction.CLOSE_WITHOUT_SIGNING);
            }

            @Override
            public void cancel() {
                // Do nothing.
            }
        };
        return Collections.singletonList(new ClosingMetadata(getClosingContext(),
            "You have a report in-progress in " + getName() + " .", command));
    }

    @Override
    public void flagOrderLinkingEnabled() {
        // In order-linking mode, a remote change that still matches the current order is only
        // recorded. Otherwise the code first tries to restore the last opened dictation's
        // accession numbers on the remote side and warns the user if that works. If it fails, the
        // code accepts the remote dictation and warns about orders the remote side has lost.
        mAccessionNumbersChangedHandler = new BiDirectionalRadWhereBasedDictationSystemAccessionNumbersChangedHandler() {
            @Override
            public void handleAccessionNumbersChanged(RadWhereDictation radWhereDictation) {
                UniversalWorkflowItemId universalItemId = getCurrentOrder();
                ImmutableList<WorkflowItemId> workflowItemIds = WorklistOrderUtils.extractAllWorkflowItemIdsAsList(universalItemId);
                // getCurrentOrder() may be null here; the match test and the id extraction both
                // receive it as it is.
                if (radWhereDictation.isMatching(universalItemId)) {
                    mDictationCache.setLastOpenedDictation(radWhereDictation);
                    return;
                }
                if (mTransactionManager.updateAccessionNumbersForCurrentOrder(mDictationCache.getLastOpenedDictation())) {
                    String systemName = getNameForDialog();
                    mUserPromptInterface.showWarningDialog("Accession Numbers Changed...",
                        "MelvaVo has detected that the accession numbers for the current order have been changed in "
                            + systemName + ".\nThe change has been reverted to maintain synchronization between MelvaVo and "
                            + systemName + ".\n\nTo change the linking information for this order, "
                            + "discard the report in " + systemName);
                } else {
                    RadWhereDictation dictationInRadWhere = mTransactionManager.getCurrentDictationInRadWhere();
                    mDictationCache.add(dictationInRadWhere);
                    mDictationCache.setLastOpenedDictation(dictationInRadWhere);
                    // Example: local item ids {A, B} and remote ids {A} leave {B}, and the warning
                    // names B's accession number. Only the first leftover id is named.
                    Collection<WorkflowItemId> workflowItemIdsInIVOnly = CollectionUtilities.removeAll(workflowItemIds, dictationInRadWhere.getItemIds());
                    if (!workflowItemIdsInIVOnly.isEmpty()) {
                        mUserPromptInterface.showWarningDialog("Accession Numbers Changed...",
                            "MelvaVo has more orders open than " + getNameForDialog()
                                + ".\n\nAdd the order identified by accession number: "
                                + workflowItemIdsInIVOnly.iterator().next().getAccessionNumber()
                                + " back to the list of orders in " + getNameForDialog());
                    }
                }
            }
        };
    }

    @Override
    public OrderLinker createOrderLinkerSpi(WorklistDataService worklistDataService, PreferenceNodeInterface audioGuiPreferencesRoot,
        Component audioPanelLocationFinder) {

        // Passes this object as the OpenedDictationsProvider and shares the same dictation cache,
        // so the linker and the callbacks see one set of dictations.
        return new BiDirectionalRadWhereOrderLinker(this, worklistDataService, getLocalOrderStateTracker(),
            audioGuiPreferencesRoot, audioPanelLocationFinder, mDictationCache, mOrderLinkingDataStrategy);
    }

    /**
     * A null id is ignored. The nested invokeLater posts the real firing from inside an
     * event-dispatch task, so it runs after every event already queued when the outer task ran.
     */
    private void invokeFireOpenDictation(final UniversalWorkflowItemId universalItemId) {
        if (universalItemId == null) {
            return;
        }
        BiDirectionalRadWhereUtilities.printTrace("Manually Firing dictationOpened( " + universalItemId + ")");
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        fireDictationOpened(universalItemId, getOrderCloseTabListener(universalItemId));
                    }
                });
            }
        });
    }

    /**
     * The label starts as Maximize. After each toggle it names the opposite of the state the
     * transaction manager reports. On an exception only a log entry is written and the label stays
     * as it was.
     */
    private Action createHideShowButtonAction() {
        return new AbstractAction() {
            {
                putValue(Action.NAME, "Maximize " + getName());
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    boolean isShowing = mTransactionManager.toggleShowHideRadWhere();
                    if (isShowing) {
                        putValue(Action.NAME, "Minimize " + getName());
                    } else {
                        putValue(Action.NAME, "Maximize " + getName());
                    }
                } catch (RadWhereException exception) {
                    BiDirectionalRadWhereUtilities.printException("Failed to Minimize/Maximize ", exception);
                }
            }
        };
    }

    /**
     * Focus moves by telling the first opened order's tab listener that its last tab closed. With
     * no opened orders, or no listener for that order, only a warning is logged.
     */
    private void switchToWorklist() {
        if (getOpenedUniversalItemIds().isEmpty()) {
            BiDirectionalRadWhereUtilities.printWarning("No orders opened in IV. Cannot change focus to the ToRead or Patient search tab.");
            return;
        }

        UniversalWorkflowItemId universalWorkflowItemId = getOpenedUniversalItemIds().iterator().next();
        OrderClosingTabListener orderClosingTabListener = getOrderCloseTabListener(universalWorkflowItemId);
        if (orderClosingTabListener == null) {
            BiDirectionalRadWhereUtilities.printWarning("Cannot change focus to the ToRead or Patient search tab.");
            return;
        }
        orderClosingTabListener.lastTabClosed(null);
    }

    /**
     * True only when the automatic go-next preference is on and the report is not preliminary.
     */
    private boolean shouldOpenNextOrder(boolean isPreliminaryOrder) {
        return DictationAudioPanelBuilder.getAutomaticallyGoNextPreference(getAudioGuiPreferenceNode())
                && !isPreliminaryOrder;
    }

    /**
     * Candidates are the current order first, then the other opened orders, with duplicates
     * removed and order kept by the LinkedHashSet. A full containment match on any candidate beats
     * a partial match, even one on the current order. Returns null when neither pass finds a
     * match.
     */
    private UniversalWorkflowItemId findMatchingDictationInIv(RadWhereDictation currentOpenDictation) {

        Set<UniversalWorkflowItemId> societyItemIds = new LinkedHashSet<>();
        UniversalWorkflowItemId currentItem = getCurrentOrder();
        if (currentItem != null) {
            societyItemIds.add(currentItem);
        }
        societyItemIds.addAll(getOpenedUniversalItemIds());

        for (UniversalWorkflowItemId itemId : societyItemIds) {
            if (currentOpenDictation.contains(WorklistOrderUtils.convert(itemId))) {
               return itemId;
            }
        }

        for (UniversalWorkflowItemId itemId : societyItemIds) {
            if (currentOpenDictation.isPartiallyMatching(itemId)) {
                return itemId;
            }
        }

        return null;
    }

    private UniversalWorkflowItemId findMatchingDictationInIVOrCreate(RadWhereDictation currentOpenDictation) {
        UniversalWorkflowItemId matchingItem = findMatchingDictationInIv(currentOpenDictation);
        if (matchingItem != null) {
            return matchingItem;
        }

        // Used only when nothing matches, so the remote dictation's own item ids define the new
        // order id.
        return WorklistOrderUtils.createUniversalItemIdFromScratch(currentOpenDictation.getItemIds());
    }

    /**
     * getName() comes from the enum label given to the superclass, so it maps back to a constant.
     * BIDIRECTIONAL_RADWHERE keeps getName(), POWERSCRIBE360 gets its display name, and any other
     * constant throws IllegalArgumentException.
     */
    private String getNameForDialog() {
        DictationSystemFactoryDictationSystemEnum name = DictationSystemFactoryDictationSystemEnum.fromString(getName());
        switch (name) {
            case BIDIRECTIONAL_RADWHERE:
                return getName();
            case POWERSCRIBE360:
                return POWERSCRIBE360_NAME;
            default:
                throw new IllegalArgumentException("The dictation system: " + name + " is invalid.");
        }
    }
}
