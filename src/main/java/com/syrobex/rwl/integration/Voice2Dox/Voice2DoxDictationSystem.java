/*
 * Connects the worklist dictation framework to an external Voice2Dox application through a shared
 * exchange directory and a local listening port. Outgoing login, logout, StudyOpen and
 * StudyDiscard messages are wrapped in DictationMessageFactory objects, and mXmlWriter builds
 * their XML only when the MessageDispatcher asks for the bytes. The dispatcher writes every
 * message to the single study.xml file. Incoming status events reach the handler from
 * createHandler through Voice2DoxEventListener, and that handler saves, discards or returns focus
 * to the worklist. startUp must follow construction before any message is written, because it
 * creates mExchangeFile and mXmlWriter. mLastItemId and mOpenedItems decide when an open is
 * skipped and when a close sends a discard.
 */
package com.syrobex.rwl.integration.Voice2Dox;

import Notification.Notifier;

import com.google.common.collect.Sets;
import com.syrobex.audio.ui.DictationAudioPanelBuilder;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.dictation.CloseDictationBehavior;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationState;
import com.syrobex.rwl.dictation.DictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemException;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.dictation.transfermanager.NoAudioTransferManager;
import com.syrobex.rwl.integration.AsynchronousMessageDispatcher;
import com.syrobex.rwl.integration.AutomaticSynchronizationStrategy;
import com.syrobex.rwl.integration.DefaultThirdPartyLogger;
import com.syrobex.rwl.integration.DictationMessageFactory;
import com.syrobex.rwl.integration.MessageDispatcher;
import com.syrobex.rwl.integration.ThirdPartyDictationSystem;
import com.syrobex.rwl.integration.ThirdPartyIntegrationUtilities;
import com.syrobex.rwl.integration.ThirdPartyLogger;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.security.EncryptionException;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.workflow.OrderClosingTabListener;
import com.syrobex.worklist.workflow.OrderEvent;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Voice2DoxDictationSystem extends ThirdPartyDictationSystem {
    /**
     * Built once at class initialisation from createBuilder, so every system it builds shares one
     * default logger and one asynchronous dispatcher.
     */
    public static final DictationSystemBuilder VOICE2DOX_BUILDER = createBuilder();
    /**
     * Every outgoing message goes to this one file name inside the exchange directory.
     */
    private static final String EXCHANGE_FILE_NAME = "study.xml";
    public static final String NAME = "Voice2Dox";

    private final File mExchangeDirectory;
    public final ThirdPartyLogger mLogger;
    private final int mPortNumber;
    private final MessageDispatcher mMessageDispatcher;
    /**
     * Holds the ids for which openDictationHook ran and closeHook has not yet run. closeHook sends
     * StudyDiscard only for ids in this set.
     */
    private final Set mOpenedItems = Sets.newHashSet();

    /**
     * The id opened most recently. A repeated open of the same id is skipped. Discards and
     * suspends clear it, so the next open of that order sends StudyOpen again.
     */
    private UniversalWorkflowItemId mLastItemId;
    /**
     * Null until startUp succeeds. Each message factory depends on it.
     */
    private Voice2DoxXmlWriter mXmlWriter;
    private Voice2DoxEventListener mEventListener;
    private Voice2DoxEventHandler mEventHandler;
    /**
     * Assigned in startUp. writeMessage and isExchangeFileExist need startUp to have run first.
     */
    private File mExchangeFile;
    private String mSessionId;

    public Voice2DoxDictationSystem(
            WorklistDataService dataService,
            WorklistAuditSender auditSender,
            Notifier notifier,
            WorklistErrorList errorList,
            LocalOrderStateTracker tracker,
            NextOrderCommand nextOrderCommand,
            PreferenceNodeInterface audioGuiPreferenceNode,
            DictationSystemPreferences preferences,
            SessionIdTracker sessionIdTracker,
            String exchangeDirectory,
            int portNumber,
            ThirdPartyLogger logger,
            MessageDispatcher messageDispatcher) {
        super(NAME, dataService, errorList, tracker, nextOrderCommand, audioGuiPreferenceNode,
                preferences, new DictationFinalizer(new NoAudioTransferManager(dataService, auditSender,
                        notifier)), new AutomaticSynchronizationStrategy(false), sessionIdTracker);
        mLogger = logger;
        mMessageDispatcher = messageDispatcher;
        mLogger.printTrace("Creating listener on port " + portNumber);
        mLogger.printTrace("exchange directory: " + exchangeDirectory);
        mExchangeDirectory = new File(exchangeDirectory);
        mPortNumber = portNumber;

        // A placeholder that will not equal a real order id, so the first real openDictationHook
        // call is not taken for a repeat.
        mLastItemId = new UniversalWorkflowItemId("acc", "pid");
        // The handler has to exist before the listener, because the listener receives it here. The
        // listener does not start listening until startUp.
        mEventHandler = createHandler();
        mEventListener = new Voice2DoxEventListener(mPortNumber, mEventHandler);
        // The session id is read once here and later handed to the XML writer in startUp.
        mSessionId = sessionIdTracker.getSessionId();
    }

    /**
     * Checks run in this order: exchange directory, site secret key, current user, XML writer
     * creation, then the event listener. Each failure throws Voice2DoxInitializationException,
     * using the same text for the technical and the user message. Login comes last because it
     * needs both mExchangeFile and mXmlWriter.
     */
    public void startUp() throws Voice2DoxInitializationException {
        if (!mExchangeDirectory.isDirectory()) {
            String message = "Voice2Dox configuration error: " + mExchangeDirectory.getAbsolutePath()
                    + " is not available.";
            throw new Voice2DoxInitializationException(message, null, message);
        }
        mExchangeFile = new File(mExchangeDirectory, EXCHANGE_FILE_NAME);

        String secretKey = getWorklistDataService().getSiteConfiguration().getVoice2DoxSecretKey();
        if (secretKey.isEmpty()) {
            String message = "Voice2Dox configuration error: secret key not available.";
            throw new Voice2DoxInitializationException(message, null, message);
        }
        if (getWorklistDataService().getUser() == null) {
            String message = "Voice2Dox: User name is not available.";
            throw new Voice2DoxInitializationException(message, null, message);
        }

        // The two failure types get different user messages. The original exception is not passed
        // on as the cause.
        try {
            mXmlWriter = new Voice2DoxXmlWriter(getWorklistDataService().getUser(), new Voice2DoxSecurity(secretKey),
                    mSessionId);
        } catch (EncryptionException exception) {
            String message = "Voice2Dox configuration error: encryption using secret key failed.";
            throw new Voice2DoxInitializationException(message, null, message);
        } catch (IOException exception) {
            String message = "Voice2Dox configuration error: secret key has bad format.";
            throw new Voice2DoxInitializationException(message, null, message);
        }

        // Any exception from the listener is logged as a warning and then rethrown as an
        // initialization failure with its message included.
        try {
            mEventListener.startListening();
        } catch (Exception exception) {
            String message = "Error while starting Voice2Dox dictation system: " + exception.getMessage();
            DebugUtilities.printWarning(message);
            throw new Voice2DoxInitializationException(message, null, message);
        }

        // Problems building or writing the login message go to the login CallAdapter, which shows
        // a dialog asking the user to restart.
        login();
    }

    /**
     * The base class closes first. The listener then stops so no further events are handled, and
     * logout is attempted last.
     */
    @Override
    public void threadSafeCloseDictationSystem() {
        super.threadSafeCloseDictationSystem();
        mEventListener.stopListening();
        logout();
    }

    private void login() throws Voice2DoxInitializationException {
        CallAdapter listener = new CallAdapter() {
            @Override
            public void handleException(Exception exception) {
                String message = "Failed to log in to " + getName() + ".\n"
                        + "To dictate with " + getName() + " please restart MelvaVo.\n\n"
                        + "Please contact your PACS administrator if the problem persists.";
                mLogger.printException(message, exception);
                ThirdPartyIntegrationUtilities.showErrorMessage(message);
            }
        };
        writeMessage(createLoginMessageFactory(), listener);
    }

    private DictationMessageFactory createLoginMessageFactory() {
        return new DictationMessageFactory() {
            @Override
            public byte[] createMessage() throws Voice2DoxInitializationException, Voice2DoxXmlException {
                // Built when the dispatcher calls createMessage, not when the factory is created.
                // The bytes use the platform default charset.
                String xml = mXmlWriter.buildMessage("UserLogin");
                return xml.getBytes();
            }

        };
    }

    private boolean isExchangeFileExist() {
        return mExchangeFile.exists();
    }

    private void logout() {
        // While study.xml still exists, no logout message is written at all. It is not queued for
        // later.
        if (!isExchangeFileExist()) {
            mLogger.printTrace("Logout.");
            // The plain CallAdapter adds no error handling of its own for logout.
            writeMessage(createLogoutMessageFactory(), new CallAdapter());
        } else {
            mLogger.printTrace("Logout drop skipped since the exchange file still exists.");
        }
    }

    private DictationMessageFactory createLogoutMessageFactory() {
        return new DictationMessageFactory() {
            @Override
            public byte[] createMessage() throws Voice2DoxXmlException {
                String xml = mXmlWriter.buildMessage("UserLogout");
                return xml.getBytes();
            }
        };
    }

    /**
     * Example: opening order A twice in a row logs "already opened" the second time and writes
     * nothing. After a discard or suspend clears mLastItemId, opening A writes StudyOpen again.
     */
    @Override
    public void openDictationHook(final UniversalWorkflowItemId itemId) {
        if (itemId.equals(mLastItemId)) {
            mLogger.printTrace("Order already opened " + itemId);
            return;
        }
        if (isAddendum(itemId)) {
            mLogger.printTrace("Opening order for addendum " + itemId);
        } else {
            mLogger.printTrace("Opening order for dictation " + itemId);
        }

        CallAdapter listener = new CallAdapter() {
            @Override
            public void handleException(Exception exception) {
                String message = buildSyncErrorMessage(itemId);
                mLogger.printException(message, exception);
                ThirdPartyIntegrationUtilities.showErrorMessage(message);
            }
        };
        // Without an accession number no StudyOpen is written and an error is shown. The id is
        // still recorded below, so a second open of the same id is taken as a repeat.
        if (WorklistOrderUtils.convert(itemId).getAccessionNumber() == null) {
            String message = getName() + ": Failed to generate XML: Accession number is missing.";
            mLogger.printError(message);
            ThirdPartyIntegrationUtilities.showErrorMessage(message);
        } else {
            writeMessage(createMessageFactory(getWorklistDataService(), "StudyOpen", itemId), listener);
        }
        mOpenedItems.add(itemId);
        mLastItemId = itemId;
    }

    /**
     * Returns false when the item has no dictation state.
     */
    private boolean isAddendum(final UniversalWorkflowItemId itemId) {
        boolean addendum = false;
        DictationState dictationState = getDictationState(itemId);
        if (dictationState != null) {
            addendum = dictationState.isAddendumStarted();
        }
        return addendum;
    }

    private void discardMessage(final UniversalWorkflowItemId itemId) {
        mLogger.printTrace("Discard order.");
        CallAdapter listener = new CallAdapter() {
            @Override
            public void handleException(Exception exception) {
                String message = exception.getMessage() + "\nCould not synchronize while discarding an order.";
                mLogger.printWarning(message);
            }
        };
        // Failures here are only logged as warnings. No dialog is shown, unlike open and login.
        writeMessage(createMessageFactory(getWorklistDataService(), "StudyDiscard", itemId), listener);
        // mLastItemId is cleared only if it is the discarded item, so a later open of that item is
        // sent again.
        if (itemId.equals(mLastItemId)) {
            mLastItemId = null;
        }
    }

    @Override
    public void closeHook(OrderEvent event) {
        super.closeHook(event);
        UniversalWorkflowItemId itemId = event.getLoadedItemId();
        if (mOpenedItems.contains(itemId) && null != getDictationState(itemId)) {
            discardMessage(itemId);
        }
        mOpenedItems.remove(itemId);
    }

    private DictationMessageFactory createMessageFactory(final WorklistDataService dataService, final String event,
            final UniversalWorkflowItemId itemId) {
        // The accession number and the addendum flag are captured now. The order is queried and
        // checked later, when the dispatcher calls createMessage.
        final String accessionNumber = WorklistOrderUtils.convert(itemId).getAccessionNumber();
        final boolean isAddendum = isAddendum(itemId);
        return new DictationMessageFactory() {
            @Override
            public byte[] createMessage() throws Voice2DoxXmlException, DictationSystemFactoryDictationSystemException {
                WorklistOrder order = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(dataService,
                        accessionNumber);
                // Any checkOrder failure comes out of createMessage, so it reaches the
                // CallListener passed with this factory.
                checkOrder(order, accessionNumber);
                String xml = mXmlWriter.buildMessage(event, order, isAddendum);
                return xml.getBytes();
            }
        };
    }

    private void writeMessage(DictationMessageFactory factory, CallListener listener) {
        mMessageDispatcher.writeMessage(mExchangeFile, factory, listener);
    }

    /**
     * Throws Voice2DoxInitializationException when no order is found, when the entering
     * organization is missing, or when no scheduled step of any requested procedure has a
     * modality. Example: two procedures whose steps hold modalities CT, null and CT collect to
     * {CT}, so the check passes.
     */
    private static void checkOrder(WorklistOrder order, String accessionNumber) throws DictationSystemFactoryDictationSystemException {
        if (order == null) {
            String message = "Voice2Dox: No unique order for accession number " + accessionNumber;
            throw new Voice2DoxInitializationException(message, null, message);
        }
        String org = (String) order.getProperty(WorklistOrder.EnteringOrganization);
        if (org == null) {
            String message = "Voice2Dox: Organization is not available.";
            throw new Voice2DoxInitializationException(message, null, message);
        }
        Collection requestedProcedures = order.getRequestedProcedures();
        Set modalities = new HashSet();
        for (Object o : requestedProcedures) {
            WorklistRequestedProcedure procedure = (WorklistRequestedProcedure) o;
            Collection steps = procedure.getScheduledProcedureSteps();
            modalities.addAll(ExtractorUtilities.collectNonNullDistinctValues(
                    WorklistScheduledProcedureStep.Modality, steps));
        }
        if (modalities.isEmpty()) {
            String message = "Voice2Dox: Modality is not available.";
            throw new Voice2DoxInitializationException(message, null, message);
        }
    }

    /**
     * handleCommand runs these callbacks on the AWT event dispatch thread. Each callback returns
     * the reply text sent back for that event.
     */
    private Voice2DoxEventHandler createHandler() {
        return new Voice2DoxEventHandler() {
            // If the order is open here, it is saved and closed. Otherwise the order is checked
            // against the worklist, and an error reply is returned if the order is missing,
            // belongs to another patient, or has not been dictated. A dictated order that is not
            // open here still gets the success reply.
            public String handleDictatedGracePeriod(WorkflowItemId workflowItemId) {
                mLogger.printTrace("handle dictated grace period " + workflowItemId.toString());
                UniversalWorkflowItemId uwii = findUwii(workflowItemId);
                if (uwii == null) { // the order is not open here; check it against the worklist
                    WorklistOrder order = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(
                            getWorklistDataService(), workflowItemId.getAccessionNumber());
                    if (order == null) {
                        return createErrorMessage("Order " + workflowItemId.getAccessionNumber()
                                + " does not exist in MelvaVo Worklist.");
                    } else if (!order.getPatient().getPatientId().equals(workflowItemId.getPatientId())) {
                        return createErrorMessage("Order with accession number "
                                + workflowItemId.getAccessionNumber()
                                + " exists in MelvaVo Worklist, but is not associated with patient id "
                                + workflowItemId.getPatientId());
                    } else if (!WorklistOrderUtils.hasBeenDictated(order, getLocalOrderStateTracker())) {
                        return createErrorMessage("Order " + workflowItemId.getAccessionNumber()
                                + " is not currently opened in MelvaVo Worklist.");
                    }
                } else {
                    saveOnClose(uwii);
                }
                return SUCCESS_REPLY_TEXT;
            }

            @Override
            public String handleDictatedSentOut(WorkflowItemId workflowItemId) {
                mLogger.printTrace("handle Dictated SentOut " + workflowItemId.toString());
                return SUCCESS_REPLY_TEXT;
            }

            // Acts only when the event matches the last opened order. The worklist regains focus
            // and mLastItemId is cleared, so reopening that order sends StudyOpen again.
            public String handleSuspended(WorkflowItemId workflowItemId) {
                mLogger.printTrace("handle suspended " + workflowItemId.toString());
                if (sameOrder(workflowItemId, mLastItemId)) {
                    switchToWorklist();
                    mLastItemId = null;
                }
                return SUCCESS_REPLY_TEXT;
            }

            // Unlike the grace-period case, an order that is not open here always gets an error
            // reply. The text says whether the order is missing, belongs to another patient, or is
            // simply not open.
            public String handleDiscarded(WorkflowItemId workflowItemId) {
                mLogger.printTrace("handle discarded " + workflowItemId.toString());
                UniversalWorkflowItemId uwii = findUwii(workflowItemId);
                if (uwii == null) {
                    WorklistOrder order = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(
                            getWorklistDataService(), workflowItemId.getAccessionNumber());
                    if (order == null) {
                        return createErrorMessage("Order " + workflowItemId.getAccessionNumber()
                                + " does not exist in MelvaVo Worklist.");
                    } else if (!order.getPatient().getPatientId().equals(workflowItemId.getPatientId())) {
                        return createErrorMessage("Order with accession number "
                                + workflowItemId.getAccessionNumber()
                                + " exists in MelvaVo Worklist, but is not associated with patient id "
                                + workflowItemId.getPatientId());
                    } else {
                        return createErrorMessage("Order " + workflowItemId.getAccessionNumber()
                                + " is not currently open in MelvaVo Worklist.");
                    }
                } else {
                    discard(uwii);
                    return SUCCESS_REPLY_TEXT;
                }
            }

            // Overrides the accept-all default with an exact, case-sensitive match against the
            // current worklist user's name.
            public boolean isUserNameCorrect(String userName) {
                return getWorklistDataService().getUser().getUsername().equals(userName);
            }
        };
    }

    private void saveOnClose(final UniversalWorkflowItemId uwii) {
        // Other dictations are handled with SAVE before this item is closed. An item in an illegal
        // state is closed without saving. An addendum is saved with the addendum flag and never
        // moves to the next order. Otherwise the audio panel preference decides whether the next
        // order opens.
        saveOrDiscardEverythingElse(uwii, CloseDictationBehavior.SAVE);
        if (isIllegalState(uwii, mLogger)) {
            closeDictation(uwii, false, false);
        } else if (getDictationState(uwii).isAddendumStarted()) {
            mLogger.printTrace("save and closing addendum");
            saveAndCloseDictation(uwii, true, null, null, false);
        } else {
            boolean automaticallyGoNextPreference =
                    DictationAudioPanelBuilder.getAutomaticallyGoNextPreference(getAudioGuiPreferenceNode());
            mLogger.printTrace("save and closing dictation, should open next order = "
                    + automaticallyGoNextPreference);
            saveAndCloseDictation(uwii, false, null, null, automaticallyGoNextPreference);
        }
    }

    private void switchToWorklist() {
        // The tab listener is looked up from the first opened item id. When none is available,
        // only a warning is logged and focus stays where it is.
        final OrderClosingTabListener tabListener = getOrderCloseTabListener(getOpenedUniversalItemIds().iterator()
                .next());
        if (tabListener == null) {
            mLogger.printWarning("Cannot change focus to the ToRead or Patient search tab.");
        } else {
            tabListener.lastTabClosed(null);
        }
    }

    private void discard(final UniversalWorkflowItemId uniWorkflowItemId) {
        // saveOrDiscardEverythingElse is applied with DISCARD, and then completion is reported for
        // this item.
        saveOrDiscardEverythingElse(uniWorkflowItemId, CloseDictationBehavior.DISCARD);
        fireDictationCompleted(uniWorkflowItemId);
    }

    public static DictationSystemBuilder createBuilder() {
        // The logger is named after the system. Every system from this builder shares the
        // asynchronous dispatcher.
        return new Voice2DoxDictationSystemBuilder(new DefaultThirdPartyLogger(NAME), new AsynchronousMessageDispatcher());
    }
}
