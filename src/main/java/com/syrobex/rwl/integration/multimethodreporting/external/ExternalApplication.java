/*
 * Runs as its own process. main parses the arguments, optionally resets the debug keys, and in
 * check mode only tries to load the speech libraries and exits with the result. Otherwise start,
 * on the event thread, opens the server on the given port, sets the exit listener and hands
 * ExternalApplicationInitializer to CallableUtilities with the event-thread invoker; the resulting
 * EditorWrapper goes to buildWindow. buildWindow creates the actions, the dictation panel and the
 * controller, registers actions for device buttons and navigation, and loads templates, all around
 * the shared MmrWorkflowManager. Each startup failure exits with its own
 * ExternalAppLaunchExitStatus code.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.mmodal.cds.ObjectId;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickTextUtilities;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.PersistenceUtils;
import com.syrobex.lib.desktoputilities.persistence.Persister;
import com.syrobex.lib.desktoputilities.persistence.cache.SynchronizedCache;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.integration.multimethodreporting.MmrExitListener;
import com.syrobex.rwl.integration.multimethodreporting.MmrWindowModel;
import com.syrobex.rwl.integration.multimethodreporting.MmrWorkflowManager;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodActionRepos;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDraftData;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodReportingException;
import com.syrobex.rwl.integration.multimethodreporting.exception.SigningException;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.MultiMethodAction;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.AddPrivateQuickText;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.DeleteQuickText;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.FetchQuickTexts;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.FetchReportTemplates;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.FinishedLoadingDraft;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvAction;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicatorException;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.Notify;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.OpenTemplateMatcher;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.SaveDraft;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.SendToTranscriptionist;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.Server;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.SignReport;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.UpdateQuickText;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.DictationPanel;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManager;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalSpeechMikeListener;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.model.TextEditorWrapperFactory;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.MultiModalEditorWrapperFactory;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplateRepository;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * The multi-method reporting window: a program of its own, which the worklist starts
 * (DefaultMultiMethodCommunicator) with the port that it connects to. The worklist drives it
 * through the server (orders, templates, quick texts, visibility); the window calls back through
 * the IV communicator (drafts, signing, sending to transcription).
 */
public class ExternalApplication {

    final ExternalApplicationParameters mExternalApplicationParameters;
    /**
     * Supplies the author id for templates and takes the speech mic device listener registered in
     * buildWindow.
     */
    final MModalComponentManager mMModalComponentManager = new MModalComponentManager();
    /**
     * Shared by the server, the window model and every action built in buildWindow; most user
     * actions end in a call on it.
     */
    final MmrWorkflowManager mMmrWorkflowManager = new MmrWorkflowManager();
    /**
     * This field and the next two are not assigned in this class; buildWindow reads them after
     * ExternalApplicationInitializer, which is given this instance, has succeeded.
     */
    EditorWrapperFactory mEditorWrapperFactory;
    CachingPersister mCachedQuickTextProvider;
    MultiMethodRecognizerCommandHandler mRecognizerCommandHandler;
    /**
     * Set by start and stopped by the exit listener.
     */
    private Server mServer;
    /**
     * Null until buildWindow runs, hence the null check before dispose on exit.
     */
    private JFrame mFrame;

    public ExternalApplication(ExternalApplicationParameters parameters) {
        mExternalApplicationParameters = parameters;
    }

    public static void main(String[] args) {
        final ExternalApplicationParameters parameters = ExternalApplicationParameters.parse(args);
        // Only a given debug level replaces the debug keys; otherwise the defaults stay.
        if (parameters.getDebugLevel() != null) {
            DebugManager.getDefault().resetKeys(parameters.getDebugLevel());
        }
        if (parameters.isCheckMode()) {
            // Check mode never reaches the GUI, because System.exit ends the JVM with the load
            // result before invokeLater.
            System.exit(checkPrerequisites().getExitStatus());
        }
        // The window is built on the Swing event thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new ExternalApplication(parameters).start();
            }
        });
    }

    /**
     * The check the worklist runs before it starts the window for real.
     */
    static ExternalAppLaunchExitStatus checkPrerequisites() {
        try {
            MModalComponentManager.loadMModalLibraries();
            return ExternalAppLaunchExitStatus.NO_ERROR;
        } catch (Throwable e) {
            DebugUtilities.printException("Could not load the M*Modal libraries", e);
            return ExternalAppLaunchExitStatus.MMODAL_LIB_ERROR;
        }
    }

    public MultiModalTemplateRepository getTemplateRepository() {
        return MultiModalTemplateRepository.getInstance();
    }

    public static EditorWrapperFactory createEditorWrapperFactoryInterface(MModalComponentManager componentManager) {
        // Falls back to a plain text editor whenever the speech component reports itself
        // unavailable.
        if (componentManager.isMultiModalAvailable()) {
            return new MultiModalEditorWrapperFactory(componentManager);
        }
        return new TextEditorWrapperFactory();
    }

    /**
     * The author's quick texts, fetched through the worklist and sorted by name; they can be
     * changed only where the PACS manages quick texts.
     */
    public static CachingPersister createQuickTextProvider(IvCommunicator ivCommunicator, ObjectId authorId,
            MultiModalQuickTextFetcher quickTextFetcher, boolean quickTextManagementEnabled) {
        // Without quick text management, Persister.NULL_PERSISTER replaces the persister that
        // writes changes back through the IV communicator; fetching uses quickTextFetcher either
        // way.
        Persister persister = quickTextManagementEnabled ? new ExternalQuickTextPersister(ivCommunicator, authorId.toString())
                : Persister.NULL_PERSISTER;
        // The cache is keyed by each quick text's id, and the list is kept in QUICKTEXT_COMPARATOR
        // order.
        return PersistenceUtils.createSortedCachingPersister(quickTextFetcher, persister,
                SynchronizedCache.createCache(QuickTextUtilities.getIdFunction()),
                MultiModalQuickTextUtilities.QUICKTEXT_COMPARATOR);
    }

    /**
     * Serves the worklist on the given port, then connects to the speech vendor and builds the
     * window; the window stays hidden until the worklist shows it.
     */
    void start() {
        // Exits with LAUNCH_ERROR when the server cannot start; at that point nothing else has
        // been created.
        mServer = new Server(mExternalApplicationParameters.getPort(), mMmrWorkflowManager);
        if (!mServer.start()) {
            System.exit(ExternalAppLaunchExitStatus.LAUNCH_ERROR.getExitStatus());
        }
        // Every call the window makes to the worklist goes through this server.
        final IvCommunicator ivCommunicator = createIvCommunicator(mServer);
        // Exit may be requested from any thread; the cleanup is queued on the event thread, stops
        // the server, disposes the window if there is one and exits with NO_ERROR.
        mMmrWorkflowManager.setExitListener(new MmrExitListener() {
            public void onExit() {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        mServer.stop();
                        if (mFrame != null) {
                            mFrame.dispose();
                        }
                        System.exit(ExternalAppLaunchExitStatus.NO_ERROR.getExitStatus());
                    }
                });
            }
        });
        // buildWindow runs only after the initializer succeeds, and an EditorException while
        // building is passed to the same handler, so any startup failure exits with OTHER_ERROR.
        CallableUtilities.execute(new ExternalApplicationInitializer(this, ivCommunicator), new CallAdapter<EditorWrapper>() {
            @Override
            public void handleSuccess(EditorWrapper editorWrapper) {
                try {
                    buildWindow(editorWrapper, ivCommunicator);
                } catch (EditorException e) {
                    handleException(e);
                }
            }

            @Override
            public void handleException(Exception e) {
                DebugUtilities.printException("Could not start the multi-method reporting window", e);
                System.exit(ExternalAppLaunchExitStatus.OTHER_ERROR.getExitStatus());
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    private void buildWindow(final EditorWrapper editorWrapper, IvCommunicator ivCommunicator) throws EditorException {
        // Order matters below: the panel needs the actions and the editor, the controller needs
        // the panel, and the action registrations need the finished actions; mFrame is created
        // first so every action can refer to it.
        final DictationProvider dictationProvider = mMmrWorkflowManager.createCurrentDictationProvider();
        mFrame = new JFrame("Multi-Method Reporting");
        // The worklist opens and closes the window; closing it by hand only hides it.
        mFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        // Discard and Edit Report need getDictation from DictationAwareAction; they are the two
        // actions handed to ExternalApplicationController.
        final DictationAwareAction discardAction = new DictationAwareAction("Discard", null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing happens without a current dictation, and the discard needs the user's
                // Yes.
                if (getDictation() != null && JOptionPane.showConfirmDialog(mFrame, "Discard this dictation?", "Discard",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    mMmrWorkflowManager.discard(getDictation().getUniversalItemId());
                }
            }
        };
        final DictationAwareAction editReportAction = new DictationAwareAction("Edit Report", null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // A draft is requested only for a live dictation; a failure is logged, not
                    // shown.
                    if (getDictation() != null && getDictation().isLive()) {
                        getDictation().requestDraft();
                    }
                } catch (MultiMethodDictationException ex) {
                    DebugUtilities.printException("Could not request the draft of " + getDictation(), ex);
                }
            }
        };
        Action signAction = new AbstractAction("Sign") {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A signing failure is both logged and shown, while draft and navigation
                    // failures are only logged.
                    mMmrWorkflowManager.signCurrentReport();
                } catch (SigningException ex) {
                    DebugUtilities.printException("Could not sign the report", ex);
                    JOptionPane.showMessageDialog(mFrame, "The report could not be signed.", "Sign",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        Action sendToTranscriptionistAction = new AbstractAction("Send to Transcriptionist") {
            public void actionPerformed(ActionEvent e) {
                mMmrWorkflowManager.sendCurrentToTranscriptionist(mFrame);
            }
        };
        // Sending is disabled when the launch parameters deny it; the same Action object is
        // registered for the device button below.
        sendToTranscriptionistAction.setEnabled(mExternalApplicationParameters.userCanSendToTranscriptionist());
        Action saveDraftAction = new AbstractAction("Save Draft") {
            public void actionPerformed(ActionEvent e) {
                try {
                    mMmrWorkflowManager.saveDraft();
                } catch (MultiMethodReportingException ex) {
                    DebugUtilities.printException("Could not save the draft", ex);
                }
            }
        };
        // Save Draft is enabled only when long-term parking is enabled.
        saveDraftAction.setEnabled(mExternalApplicationParameters.isLongTermParkingEnabled());

        // The panel receives the cached quick text provider, which must already be set at this
        // point.
        DictationPanel dictationPanel = new DictationPanel(sendToTranscriptionistAction, signAction, discardAction,
                editReportAction, saveDraftAction, mCachedQuickTextProvider);
        dictationPanel.initGui(mEditorWrapperFactory, editorWrapper, new ReportEditorModelImplementation(dictationProvider),
                mRecognizerCommandHandler);
        // Click-to-record comes from the launch parameters; the same listener is registered with
        // the action repository below.
        ControllerDictationWorkflowListener workflowListener = new ControllerDictationWorkflowListener(
                mExternalApplicationParameters.allowClickToRecord());
        mMmrWorkflowManager.setGuiController(new ExternalApplicationController(dictationPanel, workflowListener,
                Arrays.asList(new DictationAwareAction[] {discardAction, editReportAction})));
        // The workflow manager shows and hides the window through this model, and showing it also
        // brings it to the front.
        mMmrWorkflowManager.setMmrWindowModel(new MmrWindowModel() {
            public void setVisible(boolean isVisible) {
                mFrame.setVisible(isVisible);
                if (isVisible) {
                    mFrame.toFront();
                }
            }

            public boolean isVisible() {
                return mFrame.isVisible();
            }
        });

        // Every action that a speech mic button can trigger is registered before the device
        // listener is attached with the button mapping from the launch parameters.
        MultiMethodActionRepos actionRepos = new MultiMethodActionRepos();
        actionRepos.register(workflowListener);
        actionRepos.register(MultiMethodAction.SIGN_REPORT, signAction);
        actionRepos.register(MultiMethodAction.SEND_TO_TRANSCRIPTIONIST, sendToTranscriptionistAction);
        actionRepos.register(MultiMethodAction.SAVE_AS_DRAFT, saveDraftAction);
        actionRepos.register(MultiMethodAction.GET_DRAFT, editReportAction);
        // Unlike the window model, this action always shows the window and brings it to the front.
        actionRepos.register(MultiMethodAction.BRING_MULTI_METHOD_REPORTING_WINDOW_TO_FRONT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                mFrame.setVisible(true);
                mFrame.toFront();
            }
        });
        registerNavigation(actionRepos, editorWrapper.getEditor());
        mMModalComponentManager.registerDeviceListener(new MultiModalSpeechMikeListener(new SpeechMikeButtonMappingConnector(
                actionRepos, mExternalApplicationParameters.getSpeechMikeMapping())));

        // The listener is added before init, so whatever init reports already reaches the panel.
        getTemplateRepository().addRepositoryListener(new DefaultTemplateRepositoryListener(dictationProvider, dictationPanel,
                getTemplateRepository()));
        getTemplateRepository().init(ivCommunicator, mMModalComponentManager.getAuthorId());

        // Packed and centered but not shown: visibility is left to the window model and the
        // actions above.
        mFrame.getContentPane().add(dictationPanel.getComponent());
        mFrame.pack();
        mFrame.setLocationRelativeTo(null);
    }

    /**
     * Registers one action per navigation direction; the switch's default case handles
     * NAVIGATE_TO_NEXT_SECTION, the only one of the four left.
     */
    private static void registerNavigation(MultiMethodActionRepos actionRepos, final Editor editor) {
        MultiMethodAction[] actions = {MultiMethodAction.NAVIGATE_TO_PREVIOUS_FIELD, MultiMethodAction.NAVIGATE_TO_NEXT_FIELD,
            MultiMethodAction.NAVIGATE_TO_PREVIOUS_SECTION, MultiMethodAction.NAVIGATE_TO_NEXT_SECTION};
        // The loop variable is final so each anonymous action captures its own direction.
        for (final MultiMethodAction action : actions) {
            actionRepos.register(action, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        switch (action) {
                        case NAVIGATE_TO_PREVIOUS_FIELD:
                            editor.navigateToPreviousField();
                            break;
                        case NAVIGATE_TO_NEXT_FIELD:
                            editor.navigateToNextField();
                            break;
                        case NAVIGATE_TO_PREVIOUS_SECTION:
                            editor.navigateToPreviousSection();
                            break;
                        default:
                            editor.navigateToNextSection();
                        }
                    } catch (EditorException ex) {
                        DebugUtilities.printException("Could not navigate the report", ex);
                    }
                }
            });
        }
    }

    /**
     * The window's calls to the worklist, each sent as an action over the server's connection.
     */
    private static IvCommunicator createIvCommunicator(final Server server) {
        return new IvCommunicator() {
            // An ExecutionException is unwrapped, so the caller gets the real failure as the
            // cause; any other exception is wrapped as it is.
            private Serializable doAction(IvAction action) throws IvCommunicatorException {
                try {
                    return server.doAction(action);
                } catch (ExecutionException e) {
                    throw new IvCommunicatorException(e.getCause());
                } catch (Exception e) {
                    throw new IvCommunicatorException(e);
                }
            }

            /**
             * Hands the server's own failures (unknown author, duplicate name ...) on as they are.
             */
            private Serializable doServiceAction(IvAction action) throws ServiceException, IvCommunicatorException {
                // Example: a ServiceException thrown on the worklist side arrives as the cause of
                // an ExecutionException, doAction wraps it, and this method rethrows it unwrapped;
                // any other failure stays an IvCommunicatorException.
                try {
                    return doAction(action);
                } catch (IvCommunicatorException e) {
                    if (e.getCause() instanceof ServiceException) {
                        throw (ServiceException) e.getCause();
                    }
                    throw e;
                }
            }

            public void notify(String description, String notificationId, String uniqueKey, String severity)
                    throws IvCommunicatorException {
                doAction(new Notify(description, notificationId, uniqueKey, severity));
            }

            public void finishedLoadingDraft(UniversalWorkflowItemId draftId) throws IvCommunicatorException {
                doAction(new FinishedLoadingDraft(draftId));
            }

            // Unlike the other calls, a failed draft save is only logged, so the caller never sees
            // it.
            public void saveDraft(UniversalWorkflowItemId universalId, MultiMethodDraftData draftData) {
                try {
                    doAction(new SaveDraft(universalId, draftData));
                } catch (IvCommunicatorException e) {
                    DebugUtilities.printException("Could not save the draft of " + universalId, e);
                }
            }

            public void fetchQuickTexts(ObjectId ownerId) throws IvCommunicatorException {
                doAction(new FetchQuickTexts(ownerId));
            }

            public void fetchReportTemplates(ObjectId ownerId) throws IvCommunicatorException {
                doAction(new FetchReportTemplates(ownerId));
            }

            public void openTemplateMatcher(List templatePreviews) throws IvCommunicatorException {
                doAction(new OpenTemplateMatcher(templatePreviews));
            }

            public void sendToTranscriptionist(UniversalWorkflowItemId internalId, File draftAudioFile)
                    throws IvCommunicatorException {
                doAction(new SendToTranscriptionist(internalId, draftAudioFile));
            }

            public void signReport(UniversalWorkflowItemId itemId, String report) throws IvCommunicatorException {
                doAction(new SignReport(itemId, report));
            }

            // The quick text calls use doServiceAction, so the caller can tell a ServiceException
            // apart from a communication failure.
            public MultiModalQuickText addPrivateQuickText(String owner, MultiModalQuickText quickText)
                    throws ServiceException, IvCommunicatorException {
                return (MultiModalQuickText) doServiceAction(new AddPrivateQuickText(owner, quickText));
            }

            public MultiModalQuickText updateQuickText(MultiModalQuickText quickText) throws ServiceException,
                    IvCommunicatorException {
                return (MultiModalQuickText) doServiceAction(new UpdateQuickText(quickText));
            }

            public boolean deleteQuickText(MultiModalQuickText quickText) throws ServiceException, IvCommunicatorException {
                // The server's answer to a delete is cast to Boolean and unboxed.
                return ((Boolean) doServiceAction(new DeleteQuickText(quickText))).booleanValue();
            }
        };
    }
}
