/*
 * Connects the worklist's dictation workflow to an external reporting application reached through
 * MultiMethodCommunicator, which does the recording and report editing. init checks installation,
 * services and user attributes and then starts the communicator. From then on, the inherited
 * dictation hooks push order information, matched templates and quick texts to that application.
 * Its results come back through the public sign, send-to-transcriptionist and draft methods, which
 * feed the inherited save, sign and close logic. State shared across calls includes the set of
 * opened dictations, per-item organization codes, the fetched templates, a lazily built template
 * persister and a flag that limits the second quick-text fetch. Session renewal and invalidation
 * are relayed to unlock or lock the external window.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import DateUtilities.DicomAgeString;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import Notification.NotificationSeverity;
import Notification.NotificationType;
import Notification.Notifier;

import StringUtilities.StringCheck;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.audio.ui.DictationAudioPanelBuilder;
import com.syrobex.audio.ui.DictationAudioPanelListener;
import com.syrobex.audio.ui.WarningPanel;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistDraft;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.dictionaryservice.lib.RadiologistDictionaryService1;
import com.syrobex.lib.desktoputilities.audio.AudioBytes;
import com.syrobex.lib.desktoputilities.audio.AudioUtilities;
import com.syrobex.lib.desktoputilities.editor.dictionaries.CachedDictionaryProvider;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.template.gui.manager.DefaultTemplateCategoryStrategy;
import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateManagerBuilder;
import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateManagerFrame;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.desktoputilities.workflow.RenamedButtonCloseCommand;
import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.dictation.AbstractDictationSystem;
import com.syrobex.rwl.dictation.CloseDictationBehavior;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.DictationComponentBuilder;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.dictation.DictationFinalizer;
import com.syrobex.rwl.dictation.DictationIoFinishAdapter;
import com.syrobex.rwl.dictation.DictationLockController;
import com.syrobex.rwl.dictation.DictationLockController.DictationIoFinishListener;
import com.syrobex.rwl.dictation.DictationState;
import com.syrobex.rwl.dictation.DictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.dictation.NextOrderCommand;
import com.syrobex.rwl.dictation.OrderDictationState;
import com.syrobex.rwl.dictation.SpeechmikeButtonRelayManager;
import com.syrobex.rwl.dictation.transfermanager.InteleDictationTransferManager;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodConfirmation$SaveCommand;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo.DictationType;
import com.syrobex.rwl.integration.multimethodreporting.communicator.ExternalApplicationLauncherUtils;
import com.syrobex.rwl.integration.multimethodreporting.communicator.MultiMethodCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.communicator.MultiMethodCommunicatorException;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodInitializationException;
import com.syrobex.rwl.integration.multimethodreporting.exception.ReportTextProviderException;
import com.syrobex.rwl.integration.multimethodreporting.external.ExternalAppLaunchExitStatus;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateEngine;
import com.syrobex.rwl.integration.multimethodreporting.template.MatchingTemplateInformation;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.ManageTemplateMatchingFrame;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.TemplatePersister;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.RwlMultiMethodReportTemplatePersistanceUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociationPreferenceUtils;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.orderlinking.DefaultOrderLinker;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.OrganizationNameExtractor;
import com.syrobex.rwl.util.extractors.PatientAgeExtractor;
import com.syrobex.rwl.util.extractors.PatientDobComparableExtractor;
import com.syrobex.rwl.util.extractors.PatientHistoryUtilities;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.upgrader.client.Upgrader;
import com.syrobex.upgrader.client.exception.UnableToUninstallException;
import com.syrobex.upgrader.client.exception.UpgraderException;
import com.syrobex.upgrader.client.progress.UpgraderProgress;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.OrderEvent;
import com.mmodal.cds.ObjectId;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.sound.sampled.AudioFormat;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Extends AbstractDictationSystem so the inherited lock controllers, finalizer and close machinery
 * still drive each order's lifecycle. The overrides here send each step to the communicator
 * instead of recording audio in this process.
 */
public class MultiMethodDictationSystem extends AbstractDictationSystem {
    /**
     * One shared builder instance, created when the class loads and exposed for code that
     * constructs dictation systems.
     */
    public static final DictationSystemBuilder MULTIMETHOD_BUILDER = new MultiMethodDictationSystemBuilder();

    /**
     * Passed as the last positional argument of the superclass constructor, so click-to-record
     * stays enabled for this system.
     */
    public static final boolean MMR_ALLOW_CLICK_TO_RECORD_ENABLED = true;

    /**
     * Appended to user-facing error messages; the two leading line breaks leave a blank line
     * between the error and this advice.
     */
    public static final String CONTACT_ADMIN = "\n\nPlease contact your PACS administrator for assistance.";

    public static final String MULTI_METHOD_NAME = "Multi-Method Reporting";

    /**
     * Returned by the upgrade checks when an upgrade fails, and when a cancelled upgrade leaves an
     * installation that the upgrader does not accept. showUpgradeFailureDialog also displays it.
     */
    public static final String UPGRADE_ERROR_MESSAGE = "An error occurred during a necessary upgrade to Multi-Method Reporting (MMR).\n"
            + "You cannot use MMR until this upgrade takes place. " + CONTACT_ADMIN;

    /**
     * Channel to the external application; almost every call through it can throw
     * MultiMethodCommunicatorException, which the methods here mostly log and swallow.
     */
    private final MultiMethodCommunicator mMultiMethodCommunicator;

    /**
     * Source of the preference repositories that getTemplatePersister uses when it first builds
     * the persister.
     */
    private final DefaultPreferenceItemRepositoryUserPreferenceProvider mUserPreferenceProvider;
    /**
     * Kept so that closeDictationSystem can remove the same listener instance that the constructor
     * registered with the tracker.
     */
    private final SessionIdListener mSessionIdListener;
    private final SessionIdTracker mSessionIdTracker;
    /**
     * Next-order toggle action built from the preference root; every panel from
     * createPRTAudioPanel binds its checkbox to this one instance, so they share its state.
     */
    private final Action mAdvanceToNextAction;
    /**
     * Runs the component upgrade that checkInstallation performs on Windows, with or without a
     * progress dialog.
     */
    private final Upgrader mUpgrader;

    /**
     * Sleep between report-template fetch attempts, passed to ReportTemplateUtils together with
     * the retry limit below.
     */
    public static final int FETCH_REPORT_TEMPLATES_RETRY_SLEEPTIME_IN_SECS = 45;

    /**
     * Maximum number of report-template fetch attempts handed to
     * ReportTemplateUtils.fetchReportTemplatesFromPacs.
     */
    public static final int FETCH_REPORT_TEMPLATES_RETRY_LIMIT = 8;

    /**
     * Sleep between quick-text fetch attempts, used by both the cache fetch and the second
     * quick-text fetch.
     */
    public static final int FETCH_QUICK_TEXTS_RETRY_SLEEPTIME_IN_SECS = 45;

    /**
     * Maximum number of quick-text fetch attempts handed to
     * ReportTemplateUtils.fetchQuickTextsFromPacs.
     */
    public static final int FETCH_QUICK_TEXTS_RETRY_LIMIT = 8;

    /**
     * Organization codes keyed by workflow item; getOrganizationCode reads it when signing, and
     * closeHook removes an item's entry.
     */
    private final Map<UniversalWorkflowItemId, String> mOrganizationCodesForWorkflowItems = new HashMap<>();

    /**
     * Target of notify, which forwards messages from the external application as internal
     * notifications.
     */
    private final Notifier mNotifier;

    /**
     * Built once from the site's organization code map; createOrderInfo uses it to fill in the
     * organization name for each order.
     */
    private final OrganizationNameExtractor mOrganizationNameExtractor;

    /**
     * Report templates last fetched from the PACS. A successful template fetch replaces them;
     * template matching, pushing to the external application and the template matcher frame's
     * preview all read them.
     */
    private final MultiMethodDictationTemplates mTemplates;
    /**
     * Not final because getTemplatePersister creates it on first use rather than in the
     * constructor.
     */
    private TemplatePersister mTemplatePersister;

    /**
     * Set to true once the second quick-text fetch has been scheduled; it is never reset, so that
     * fetch happens at most once per instance.
     */
    private boolean mHasFetchedQuickTextsFromMmodal = false;
    /**
     * Backing data service for everything here; read through getWorklistDataService.
     */
    private final WorklistDataService mService;

    /**
     * Items flagged as current and not yet closed. flagOrderAsCurrentHook adds them, closeHook
     * removes them, and the order linker sees an immutable copy. Being a set, a repeated add of
     * the same item has no effect.
     */
    private final Set<UniversalWorkflowItemId> mOpenedDictations = Sets.newHashSet();

    /**
     * Builds the inherited state, then registers the session listener and derives the advance
     * action and organization extractor. Every field the session listener touches is assigned
     * before it is registered.
     */
    public MultiMethodDictationSystem(final WorklistDataService service, final WorklistAuditSender worklistAuditSender,
            final Notifier notifier, final WorklistErrorList errorList, final LocalOrderStateTracker localOrderTracker,
            final NextOrderCommand nextOrderCommand, final PreferenceNodeInterface prefRoot,
            final DictationSystemPreferences dictationSystemPreferences,
            final MultiMethodCommunicator multiMethodCommunicator, final SessionIdTracker sessionIdTracker,
            final DefaultPreferenceItemRepositoryUserPreferenceProvider userPreferenceProvider, final Upgrader upgrader) {
        // Hands the superclass a finalizer that transfers dictations through
        // InteleDictationTransferManager, plus the positional flags false and
        // MMR_ALLOW_CLICK_TO_RECORD_ENABLED.
        super(service, errorList, localOrderTracker, SpeechmikeButtonRelayManager.getInstance(), nextOrderCommand,
                prefRoot, dictationSystemPreferences, new DictationFinalizer(
                        new InteleDictationTransferManager(service, worklistAuditSender, notifier)), sessionIdTracker,
                false, MMR_ALLOW_CLICK_TO_RECORD_ENABLED);
        mService = service;
        mNotifier = notifier;
        mUpgrader = upgrader;

        // Rejected here because addWeakSessionIdListener below, closeDictationSystem and every
        // session callback dereference the tracker.
        if (sessionIdTracker == null) {
            throw new NullPointerException("sessionIdTracker cannot be null for the MultiMethodDictationSystem.");
        }

        mTemplates = new MultiMethodDictationTemplates();
        mMultiMethodCommunicator = multiMethodCommunicator;
        mUserPreferenceProvider = userPreferenceProvider;
        mSessionIdTracker = sessionIdTracker;
        // The listener is created before registration because the constructor keeps the instance
        // in a field for later removal.
        mSessionIdListener = createSessionIdListener();
        // Registering in the constructor rather than in init means session renewals and
        // invalidations reach the communicator from construction on.
        mSessionIdTracker.addWeakSessionIdListener(mSessionIdListener);
        // The action's initial state comes from the preference root, so the user's last advance
        // choice carries over.
        mAdvanceToNextAction = DictationAudioPanelBuilder.buildNextOrderToggleButtonAction(prefRoot);

        // Relies on mService already being assigned above, because getWorklistDataService reads
        // that field.
        mOrganizationNameExtractor = createOrganizationNameExtractor(getWorklistDataService());
    }

    /**
     * Must run before the external application is used. It throws
     * MultiMethodInitializationException carrying the first user-facing error from
     * validatePrerequisite; otherwise it starts the communicator and initializes Organization. A
     * null parentComponent makes the upgrade run without a progress dialog.
     */
    public void init(final Component parentComponent)
            throws MultiMethodInitializationException {

        final String initializationError = validatePrerequisite(parentComponent);
        if (initializationError != null) {
            throw new MultiMethodInitializationException(initializationError);
        }

        // Wraps this system and the data service; the communicator receives it as the first
        // argument of init.
        final WorklistIvCommunicator ivCommunicator = new WorklistIvCommunicator(this, getWorklistDataService());

        // Example: a PACS with ReportTemplateProvider3 and workflow services 5 gives
        // [-enableQuickTextManagement, -enableLongTermParking]. A PACS with neither gives an empty
        // list, and only a trace is logged.
        final List<String> commandLineFlags = new ArrayList<>();
        if (isQuickTextManagementSupported()) {
            commandLineFlags.add("-enableQuickTextManagement");
        }
        if (WorklistDataServiceUtils.isWorkflowServices5Supported(getWorklistDataService())) {
            commandLineFlags.add("-enableLongTermParking");
        } else {
            DebugUtilities
                    .printTrace("The current PACS does not support Long Term Parking, MMR will not be able to use this feature");
        }

        // Started before Organization.initialize, so if the communicator throws, Organization is
        // not initialized with the site's codes.
        mMultiMethodCommunicator.init(ivCommunicator, commandLineFlags);
        Organization.initialize(getWorklistDataService().getSiteConfiguration().getOrganizationCodeMap());
    }

    private WorklistDataService getWorklistDataService() {
        return mService;
    }

    /**
     * Forwards directly; unlike most calls here, a communicator failure propagates to the caller.
     */
    public void openAddWord() throws MultiMethodCommunicatorException {
        mMultiMethodCommunicator.openAddWord();
    }

    /**
     * Runs the checks in a fixed order and returns the first error message, or null when all pass.
     * The order is installation or upgrade, classpath, required services, RIS ID, first name, last
     * name, server URL and launch prerequisites. A failure stops the sequence, so for example the
     * URL is never contacted when the user has no RIS ID.
     */
    private String validatePrerequisite(final Component parentComponent) {
        DebugUtilities.printTrace("Validating MMR before launching");

        final String installationError = checkInstallation(parentComponent);
        if (installationError != null) {
            return installationError;
        }

        // Any exception while loading the classpath becomes a fixed message; the cause is neither
        // logged nor included.
        try {
            ExternalApplicationLauncherUtils.loadClassPath();
        } catch (Exception e) {
            return "Failed to load MMR classpath";
        }

        final String serviceError = validateServiceAvailability();
        if (serviceError != null) {
            return serviceError;
        }

        // The user's RIS ID and names are checked for blankness; the type words passed in end up
        // inside the message the user sees.
        final WorklistDataServiceUser user = getWorklistDataService().getUser();
        final String risError = validateUserAttributesIsNotEmpty(user.getRisId(), "RIS ID");
        if (risError != null) {
            return risError;
        }

        final String fistNameError = validateUserAttributesIsNotEmpty(user.getFirstName(), "first name");
        if (fistNameError != null) {
            return fistNameError;
        }

        final String lastNameError = validateUserAttributesIsNotEmpty(user.getLastName(), "last name");
        if (lastNameError != null) {
            return lastNameError;
        }

        // An IOException has its own message appended so connection problems can be told apart;
        // any other exception is logged and gets the generic launch message.
        try {
            mMultiMethodCommunicator.validateUrl();
        } catch (IOException e) {
            final String error = "Error while connecting to M*Modal server: " + e.getMessage();
            DebugUtilities.printException(error, e);
            return error;
        } catch (Exception e) {
            DebugUtilities.printException("Error while starting MMR", e);
            return "Unexpected error while launching " + MULTI_METHOD_NAME + '.';
        }

        // The exit status is mapped by convert, so NO_ERROR and APPLICATION_DESTROYED make
        // validation pass; a thrown exception gives the generic launch message.
        try {
            final ExternalAppLaunchExitStatus exitStatus = mMultiMethodCommunicator.checkLaunchPrerequisite();
            return convert(exitStatus, getWorklistDataService().getUser().getUsername());
        } catch (Exception e) {
            DebugUtilities.printException("Error while starting MMR", e);
            return "Unexpected error while launching " + MULTI_METHOD_NAME + '.';
        }
    }

    /**
     * Returns the error for the first missing service in the order added, which is workflow
     * services 4, then report conversion, then report template provider. It returns null when all
     * three are present.
     */
    private String validateServiceAvailability() {
        // Keeps the check order and accepts services that are missing (null)
        Map<String, Object> services = new LinkedHashMap<>();
        // Keys double as trace messages, so the log shows which service was being checked when
        // validation stopped.
        services.put("MMR Checking for WorkflowServices version 4+", getWorklistDataService().getWorkflowServices4());
        services.put("MMR Checking for ReportConversionService",
                getWorklistDataService().getReportConversionService());
        services.put("MMR Checking for ReportTemplateProvider", getWorklistDataService().getReportTemplateProvider());

        // Stops at the first missing service; later services in the map are not checked or logged.
        for (Map.Entry<String, Object> service : services.entrySet()) {
            String error = assertServiceAvailable(service.getKey(), service.getValue());
            if (error != null) {
                return error;
            }
        }

        return null;
    }

    /**
     * Every missing service yields the same server-unsupported text, so the preceding trace line
     * is the only record of which one was absent.
     */
    private String assertServiceAvailable(String message, Object serviceHost) {
        DebugUtilities.printTrace(message);
        if (serviceHost == null) {
            return "The IntelePACS server you are connected to does not support " + MULTI_METHOD_NAME + '.'
                    + CONTACT_ADMIN;
        }
        return null;
    }

    /**
     * Public check for the base report template provider; it repeats one of the checks in
     * validateServiceAvailability.
     */
    public boolean isReportTemplateServicePresent() {
        return getWorklistDataService().getReportTemplateProvider() != null;
    }

    /**
     * The presence of ReportTemplateProvider3 decides both the quick-text management flag in init
     * and whether the second quick-text fetch runs.
     */
    private boolean isQuickTextManagementSupported() {
        return getWorklistDataService().getReportTemplateProvider3() != null;
    }

    /**
     * Public and static so other code can map exit statuses the same way. Example:
     * NO_AUTHOR_FOR_USER_ERROR embeds the given username in quotes. An enum value with no case
     * here throws IllegalStateException rather than passing as success.
     */
    public static String convert(ExternalAppLaunchExitStatus exitStatus, String username) {
        switch (exitStatus) {
        case NO_ERROR:
        case APPLICATION_DESTROYED:
            return null;
        case LAUNCH_ERROR:
        case MMODAL_LIB_ERROR:
            return MULTI_METHOD_NAME + " is incorrectly installed." + CONTACT_ADMIN;
        case SPEECHMIKE_ERROR:
            return "The SpeechMike drivers are incorrectly installed or are not the right version." + CONTACT_ADMIN;
        case NO_AUTHOR_FOR_USER_ERROR:
            return "The user \"" + username + "\" is not associated with an M*Modal author." + CONTACT_ADMIN;
        case OTHER_ERROR:
            return "Unexpected error while launching " + MULTI_METHOD_NAME + '.' + CONTACT_ADMIN;
        default:
            throw new IllegalStateException("status is not handled:" + exitStatus);
        }
    }

    /**
     * Runs the superclass hook first, then tells the external application to discard the item and
     * forgets its organization code and opened status. discardDictation only logs failures, so the
     * local cleanup always runs.
     */
    @Override
    public void closeHook(final OrderEvent orderEvent) {
        super.closeHook(orderEvent);
        final UniversalWorkflowItemId universalId = orderEvent.getLoadedItemId();
        discardDictation(universalId);
        mOrganizationCodesForWorkflowItems.remove(universalId);

        mOpenedDictations.remove(universalId);
    }

    /**
     * Asks the external application whether unsaved work exists for the item. A communicator
     * exception or a null confirmation both give an empty list, so no closing prompt is built.
     */
    @Override
    public List<ClosingMetadata> confirmClosing(final UniversalWorkflowItemId universalItemId) {
        MultiMethodConfirmation confirmation = null;
        try {
            confirmation = mMultiMethodCommunicator.confirmClosing(universalItemId);
        } catch (MultiMethodCommunicatorException e) {
            // confirmation will be null
        }

        if (confirmation == null) {
            return Collections.emptyList();
        }

        final String documentType;
        final String sentType;
        final String saveButtonText;
        // SIGN_REPORT gets report wording and a Sign button; every other command gets the
        // unsent-audio wording and a Save button. Example: SIGN_REPORT gives "The report has not
        // been signed."
        if (confirmation.getCommand().equals(MultiMethodConfirmation$SaveCommand.SIGN_REPORT)) {
            documentType = "report";
            sentType = "signed";
            saveButtonText = "Sign";
        } else {
            documentType = "dictation audio";
            sentType = "sent to the transcriptionist";
            saveButtonText = "Save";
        }

        final String text = "The " + documentType + " has not been " + sentType + '.';

        // The addendum flag is read once, now, from the item's dictation state. The same command
        // object is then passed twice to ClosingMetadata.
        final RenamedButtonCloseCommand simpleCloseCommand = createCloseCommand(universalItemId, saveButtonText,
                confirmation.getCommand(), getDictationState(universalItemId).isAddendumStarted());

        return Collections.<ClosingMetadata> singletonList(new ClosingMetadata(getClosingContext(), text,
                simpleCloseCommand, simpleCloseCommand));
    }

    /**
     * Records the item as opened before contacting the communicator, so a failed synchronization
     * still leaves it tracked until closeHook. The failure is logged and shown in a modal error
     * dialog with no parent.
     */
    @Override
    public void flagOrderAsCurrentHook(final OrderEvent orderEvent) {

        final UniversalWorkflowItemId newUniversalId = orderEvent.getLoadedItemId();
        DebugUtilities.printTrace("MMR opening dictation: " + newUniversalId);

        // Reads the id again from the event rather than using newUniversalId; both come from
        // getLoadedItemId.
        mOpenedDictations.add(orderEvent.getLoadedItemId());

        try {
            mMultiMethodCommunicator.setCurrentDictation(newUniversalId);
        } catch (MultiMethodCommunicatorException e) {
            DebugUtilities.printException("Could not open dictation in Multi-Method Reporting.", e);
            MultiMonitorOptionDialog.showConfirmDialog(null,
                    "Could not synchronize with Multi-Method Reporting window.", "Error while synchronizing",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
        // Brings the external window forward only when the event carries a load type; with a null
        // load type the window's visibility is left unchanged.
        if (orderEvent.getLoadType() != null) {
            try {
                mMultiMethodCommunicator.setVisible(true);
            } catch (MultiMethodCommunicatorException e) {
                DebugUtilities.printException(
                        "Unexpected error while tryin to bring the Multi-Method Reporting Window to front.", e);
            }
        }
    }

    /**
     * Saves the other open dictations first, then saves this one with the given audio file and
     * closes it through the inherited saveAndCloseDictation.
     */
    public void sendToTranscriptionist(final UniversalWorkflowItemId universalWorkflowItemId, final File audioFile) {
        saveOrDiscardEverythingElse(universalWorkflowItemId, CloseDictationBehavior.SAVE);

        final DictationState dictationState = getDictationState(universalWorkflowItemId);
        final boolean addendum = dictationState.isAddendumStarted();

        // Example: preference on and no addendum gives true; any addendum gives false, whatever
        // the preference says.
        final boolean automaticallyGoNextAfterClosingInvokedFromDictation = !addendum
                && DictationAudioPanelBuilder.getAutomaticallyGoNextPreference(getAudioGuiPreferenceNode());

        saveAndCloseDictation(universalWorkflowItemId, addendum, audioFile,
                automaticallyGoNextAfterClosingInvokedFromDictation);
    }

    /**
     * Same sequence as sendToTranscriptionist, but signs with the supplied RTF text and the item's
     * mapped organization code, which is null when none is mapped.
     */
    public void sign(final UniversalWorkflowItemId universalWorkflowItemId, final String reportInRtf) {
        saveOrDiscardEverythingElse(universalWorkflowItemId, CloseDictationBehavior.SAVE);

        final DictationState dictationState = getDictationState(universalWorkflowItemId);
        final boolean addendum = dictationState.isAddendumStarted();

        // Same rule as in sendToTranscriptionist, with the operands of the and-expression in
        // reverse order; automatic advance is suppressed for addenda.
        final boolean automaticallyGoNextAfterClosingInvokedFromSign = DictationAudioPanelBuilder
                .getAutomaticallyGoNextPreference(getAudioGuiPreferenceNode())
                && !addendum;
        signAndCloseDictation(universalWorkflowItemId, addendum, createSimpleReportTextProvider(reportInRtf),
                getOrganizationCode(universalWorkflowItemId), automaticallyGoNextAfterClosingInvokedFromSign);
    }

    /**
     * Saves the other open dictations, then stores this one as a draft built from the data the
     * external application supplied.
     */
    public void saveDraft(final UniversalWorkflowItemId universalWorkflowItemId,
            final MultiMethodDraftData multiMethodDraftData) {
        saveOrDiscardEverythingElse(universalWorkflowItemId, CloseDictationBehavior.SAVE);

        final DictationState dictationState = getDictationState(universalWorkflowItemId);
        final boolean addendum = dictationState.isAddendumStarted();

        final boolean advanceAfterClosingInvokedFromSaveDraft = DictationAudioPanelBuilder
                .getAutomaticallyGoNextPreference(getAudioGuiPreferenceNode())
                && !addendum;

        // Closing sits in finally, so the dictation is closed even when saving the draft throws;
        // the exception still propagates after the close.
        try {
            saveDraftDictation(universalWorkflowItemId, addendum,
                    MultiMethodDraftDataUtils.createDraftDataSupplier(multiMethodDraftData));
        } finally {
            closeDictation(universalWorkflowItemId, addendum, advanceAfterClosingInvokedFromSaveDraft);
        }
    }

    /**
     * Called once a draft has been loaded into the external application. There must already be a
     * dictation state; a call for an item without one throws IllegalStateException instead of
     * being ignored.
     */
    public void finishedLoadingDraft(final UniversalWorkflowItemId universalWorkflowItemId) {
        final DictationState dictationState = getDictationState(universalWorkflowItemId);
        if (dictationState == null) {
            throw new IllegalStateException(
                    "Received finishedLoadingDraft() call without a dictation state for universal item id: "
                            + universalWorkflowItemId);
        }
        dictationState.finishLoadingDraft();
    }

    /**
     * Shuts down in a fixed order: superclass, then removing the session listener so no later
     * session events reach the communicator, then exiting the external application. An exit
     * failure is only logged.
     */
    @Override
    public void closeDictationSystem() {
        super.closeDictationSystem();
        mSessionIdTracker.removeSessionIdListener(mSessionIdListener);
        try {
            mMultiMethodCommunicator.exit();
        } catch (MultiMethodCommunicatorException e) {
            DebugManager.getDefault().printException("Error while exiting multi method external app.", e);
        }
    }

    /**
     * Lets the shared asynchronous utility choose which panel to build; it calls back into the
     * component builder below for the warning, dictation, request or addendum variant.
     */
    @Override
    public AudioPanel buildAudioPanel(final WorklistOrder worklistOrder, final UniversalWorkflowItemId universalId) {
        final DictationAudioPanelListener panelListener = createDictationAudioPanelListener(universalId);
        final DictationLockController dictationLockController = getDictationLockController(universalId);
        final PreferenceNodeInterface audioGuiPreferenceNode = getAudioGuiPreferenceNode();

        return AsynchronousDictationSystemUtilities.buildDictationPanel(worklistOrder, universalId,
                getOrderDictationStateAlgorithm(), dictationLockController, panelListener, audioGuiPreferenceNode,
                buildComponentBuilder());
    }

    /**
     * Both callbacks throw UnsupportedOperationException, so any code path that tries to record or
     * start an addendum through this listener fails loudly.
     */
    private DictationAudioPanelListener createDictationAudioPanelListener(final UniversalWorkflowItemId universalId) {
        return new DictationAudioPanelListener() {
            @Override
            public void startAddendum() {
                throw new UnsupportedOperationException(
                        "The DictationAudioPanelListener is not used for MultiMethodDictationSystem");
            }

            @Override
            public void dictationCompleted(final AudioFormat audioFormat, final byte[] audio, final boolean oneTake,
                    final boolean requestedAddendum) {
                throw new UnsupportedOperationException(
                        "The DictationAudioPanelListener is not used for MultiMethodDictationSystem");
            }
        };
    }

    /**
     * Every variant except the warning panel returns the same panel from createPRTAudioPanel. The
     * variants differ in when order information reaches the external application and what goes
     * with it.
     */
    private AsynchronousDictationSystemUtilities.DictationComponentBuilder buildComponentBuilder() {
        return new AsynchronousDictationSystemUtilities.DictationComponentBuilder() {
            // Sends the order with no draft and returns a warning panel; the shared utility builds
            // its message from the lock controller and the local order state.
            @Override
            public AudioPanel buildWarningPanel(final WorklistOrder worklistOrder,
                    final UniversalWorkflowItemId universalId, final DictationLockController dictationLockController) {
                DebugUtilities.printTrace("MultiMethodDictationSystem - buildWarningPanel for " + universalId);

                sendOrderInformation(universalId, null, worklistOrder, dictationLockController);
                final WarningPanel warnPanel = new WarningPanel(DictationSystemUtilities.buildWarningMessage(
                        worklistOrder, dictationLockController, getLocalOrderStateTracker()), null);
                return warnPanel;
            }

            // Sends the order with the controller's current draft, which may be null, and returns
            // the external-window panel.
            @Override
            public AudioPanel buildDictationPanel(final WorklistOrder worklistOrder,
                    final UniversalWorkflowItemId universalId, final DictationLockController dictationLockController,
                    final DictationAudioPanelListener panelListener, final PreferenceNodeInterface audioGuiPreferenceNode) {
                DebugUtilities.printTrace("MultiMethodDictationSystem - buildDictationPanel" + universalId);

                sendOrderInformation(universalId, dictationLockController.getDraft(), worklistOrder,
                        dictationLockController);
                return createPRTAudioPanel();
            }

            // Sets the completion listener before starting dictation. Order information is sent
            // when the controller's I/O finishes, not while the panel is being built.
            @Override
            public AudioPanel buildDictateRequestPanel(final WorklistOrder worklistOrder,
                    final UniversalWorkflowItemId universalId, final DictationLockController dictationLockController,
                    final DictationComponentBuilder dictationComponentBuilder,
                    final DictationAudioPanelListener panelListener, final PreferenceNodeInterface audioGuiPreferenceNode) {
                DebugUtilities.printTrace("MultiMethodDictationSystem - buildDictateRequestPanel" + universalId);

                dictationLockController.setIoFinishedListener(
                        createDraftReceivedListener(dictationLockController, universalId, worklistOrder));
                dictationLockController.startDictation();
                return createPRTAudioPanel();
            }

            // Looks up the lock controller by id, since this variant receives none. The addendum
            // request runs asynchronously, and the listener sends order information when it
            // completes.
            @Override
            public AudioPanel buildAddendumPanel(final WorklistOrder worklistOrder,
                    final UniversalWorkflowItemId universalId, final DictationAudioPanelListener panelListener,
                    final PreferenceNodeInterface audioGuiPreferenceNode) {
                DebugUtilities.printTrace("MultiMethodDictationSystem - buildAddendumPanel" + universalId);

                final DictationLockController dictationLockController = getDictationLockController(universalId);
                final DictationIoFinishListener listener = createDraftReceivedListener(dictationLockController,
                        universalId, worklistOrder);
                getDictationState(universalId).startAsynchronousAddendumRequest(listener);
                return createPRTAudioPanel();
            }
        };
    }

    /**
     * The panel reports MULTI_METHOD_AUDIO_PANEL as its mode, and getComponent builds a new Swing
     * panel on each call rather than caching one.
     */
    private AudioPanel createPRTAudioPanel() {
        return new AudioPanel() {
            @Override
            public JComponent getComponent() {
                return buildShowExternalApplicationPanel(mMultiMethodCommunicator, mAdvanceToNextAction);
            }

            @Override
            public AudioPanelMode getAudioPanelMode() {
                return AudioPanelMode.MULTI_METHOD_AUDIO_PANEL;
            }
        };
    }

    /**
     * Both completion paths forward to sendOrderInformation with the same order and controller;
     * the no-argument path sends no draft.
     */
    private DictationIoFinishListener createDraftReceivedListener(final DictationLockController dictationController,
            final UniversalWorkflowItemId universalItemId, final WorklistOrder worklistOrder) {

        return new DictationIoFinishAdapter() {
            @Override
            public void ioFinished() {
                sendOrderInformation(universalItemId, null, worklistOrder, dictationController);
            }

            @Override
            public void ioFinished(final WorklistDraft worklistDraft) {
                sendOrderInformation(universalItemId, worklistDraft, worklistOrder, dictationController);
            }
        };
    }

    /**
     * Derives the dictation type from the third-party order state and whether a report exists,
     * then forwards. Communicator failures are logged, not rethrown, so panel building and I/O
     * completion continue.
     */
    private void sendOrderInformation(final UniversalWorkflowItemId universalItemId,
            final WorklistDraft worklistDraft, final WorklistOrder worklistOrder,
            final DictationLockController dictationController) {

        final OrderDictationState dictationState = DictationSystemUtilities.determineThirdPartyOrderDictationState(
                worklistOrder, universalItemId, dictationController, getOrderDictationStateAlgorithm());

        final boolean reportAvailable = WorklistOrderUtils.isReportAvailable(worklistOrder);

        final DictationType dictationType = getDictationType(dictationState, reportAvailable);

        try {
            sendOrderInformation(mMultiMethodCommunicator, worklistOrder, universalItemId, dictationType,
                    worklistDraft);
        } catch (MultiMethodCommunicatorException e) {
            DebugUtilities.printException("Unexpected Exception while sending order info.", e);
        }
    }

    /**
     * Returns a new default status for every item without contacting any service.
     */
    @Override
    public DictationLockStatus acquireDictationLock(final UniversalWorkflowItemId universalId) {
        return new DictationLockStatus();
    }

    /**
     * Closing prompts produced by confirmClosing are tagged with this context.
     */
    @Override
    public ClosingContext getClosingContext() {
        return ClosingContext.MULTI_METHOD_DICTATION;
    }

    // External application specific methods, in the context of dictation,
    // below.

    private static JComponent buildShowExternalApplicationPanel(
            final MultiMethodCommunicator multiMethodCommunicator, final Action advanceToNextAction) {

        // Two-row grid: a button at the top, anchored north-east, that brings the external window
        // to the front, and below it a checkbox bound to the shared advance action, anchored
        // south-east. A failure to show the window is only logged.
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        final GridBagBuilder gbb = new GridBagBuilder();
        final AbstractAction action = new AbstractAction("Show Multi-Method Reporting Window") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    multiMethodCommunicator.setVisible(true);
                } catch (MultiMethodCommunicatorException ex) {
                    DebugUtilities.printException("Could not show the Multi-Method Reporting window.", ex);
                }
            }
        };
        // setFill with zero weights keeps the button at its preferred size instead of stretching
        // across the panel.
        panel.add(new JButton(action), gbb.setFill(GridBagConstraints.NONE, 0, 0)
                .setAnchor(GridBagConstraints.NORTHEAST).getConstraints());
        panel.add(new JCheckBox(advanceToNextAction),
                gbb.setLocation(0, 1).setAnchor(GridBagConstraints.SOUTHEAST).getConstraints());
        return panel;
    }

    /**
     * ADDENDUM with an available report gives ADDENDUM, and without one gives AUDIO_ADDENDUM_ONLY;
     * DICTATION gives DICTATION. Any other state, including null, falls through to READ_ONLY,
     * because equals called on a constant with a null argument returns false.
     */
    private OrderInfo.DictationType getDictationType(final OrderDictationState orderDictationState,
            final boolean reportAvailable) {
        if (OrderDictationState.ADDENDUM.equals(orderDictationState)) {
            return reportAvailable ? DictationType.ADDENDUM : DictationType.AUDIO_ADDENDUM_ONLY;
        } else if (OrderDictationState.DICTATION.equals(orderDictationState)) {
            return DictationType.DICTATION;
        } else {
            return DictationType.READ_ONLY;
        }
    }

    /**
     * Matches a template for the order from the current template list and the persister's cached
     * active associations, then sends it along with the built order info. Communicator exceptions
     * propagate to the caller, and this call may be the one that first creates the persister.
     */
    private void sendOrderInformation(final MultiMethodCommunicator multiMethodCommunicator,
            final WorklistOrder worklistOrder, final UniversalWorkflowItemId universalItemId,
            final OrderInfo.DictationType dictationType, final WorklistDraft draft)
            throws MultiMethodCommunicatorException {

        DebugUtilities.printTrace("Setting order information for: " + universalItemId);

        final OrderInfoBuilder orderInfoBuilder = createOrderInfo(worklistOrder, dictationType, universalItemId, draft);

        final MatchingTemplateInformation templateInformation = MatchingTemplateEngine.matchTemplate(worklistOrder,
                mTemplates.getTemplates(), getTemplatePersister().getAllCachedActiveItems());

        multiMethodCommunicator.setOrderInformation(universalItemId, orderInfoBuilder.build(), templateInformation);
    }

    /**
     * Gathers the order's distinct non-null study descriptions, age and sex, birth date, converted
     * draft, names, history, organization and study date into a builder. The caller calls build on
     * it.
     */
    private OrderInfoBuilder createOrderInfo(final WorklistOrder worklistOrder, final OrderInfo.DictationType dictationType,
            final UniversalWorkflowItemId universalItemId, final WorklistDraft draft) {

        final Collection<WorklistRequestedProcedure> requestedProcedures = worklistOrder.getRequestedProcedures();

        final LinkedHashSet<String> descriptions = ExtractorUtilities.collectNonNullDistinctValues(
                WorklistRequestedProcedure.StudyDescription, requestedProcedures);

        // The patient is checked for null before its sex is read, so a missing patient leaves the
        // sex null here.
        String patientSex = null;
        final WorklistPatient patient = worklistOrder.getPatient();
        if (patient != null) {
            patientSex = (String) patient.getProperty(WorklistPatient.PatientSex);
        }

        String ageSexString = null;
        // Whether the PACS implements the age query is passed to the extractor, which uses it to
        // decide how the age is obtained.
        final boolean patientAgeQueryImplemented = WorklistOrderUtils.isPatientAgeQueryImplemented(getWorklistDataService());
        final DicomAgeString patientAge = new PatientAgeExtractor(patientAgeQueryImplemented)
                .extractValue(worklistOrder);
        // Example: age A and sex F give " ( A F ) "; with no sex it is " ( A ) ". With no age the
        // string stays null even when the sex is known.
        if (patientAge != null) {
            ageSexString = " ( " + patientAge + (patientSex != null ? " " + patientSex : "") + " ) ";
        }

        // The cast expects the comparable extractor to yield a Date or null.
        final Date dob = (Date) new PatientDobComparableExtractor().extractValue(worklistOrder);

        // Draft data is converted only when a draft exists; otherwise null is set on the builder.
        final MultiMethodDraftData multiMethodDraftData = draft == null ? null : MultiMethodDraftDataUtils
                .convert(universalItemId, draft.getDraftData());

        // The dictating radiologist is the logged-in user, taken from the data service rather than
        // from the order.
        final PersonName dictatingRadiologist = extractDictatingRadiologist(getWorklistDataService().getUser());
        final PersonName referringPhysician = extractReferringPhysician(worklistOrder);
        final PersonName patientName = extractPatientName(worklistOrder);

        final OrderInfoBuilder orderInfoBuilder = new OrderInfoBuilder();
        // Accession numbers come from the workflow item id, so every accession linked into the
        // item is included, not only those on this order.
        orderInfoBuilder
                .setAccessionNumbers(
                        Lists.newArrayList(WorklistOrderUtils.extractAllAccessionNumbers(universalItemId)))
                .setPatientId(worklistOrder.getPatient().getPatientId()).setAgeSexString(ageSexString).setDob(dob)
                .setStudyDescriptions(descriptions)
                .setPatientHistory(PatientHistoryUtilities.extractHistory(worklistOrder))
                .setOrganization(mOrganizationNameExtractor.extractValue(worklistOrder))
                .setDictationType(dictationType).setDraftData(multiMethodDraftData)
                .setReferringPhysician(referringPhysician)
                .setStudyDate(WorklistOrderUtils.getOrderStudyDate(worklistOrder))
                .setDictatingRadiologist(dictatingRadiologist)
                .setPatientName(patientName);
        return orderInfoBuilder;
    }

    /**
     * Reads the name property of the order's patient; a null name yields null through
     * createPersonName.
     */
    private static PersonName extractPatientName(final WorklistOrder worklistOrder) {
        return createPersonName((WorklistPersonName) worklistOrder.getPatient().getProperty(WorklistPatient.PatientName));
    }

    /**
     * The referring doctor property is cast to WorklistPersonName, and a missing property yields
     * null.
     */
    private static PersonName extractReferringPhysician(final WorklistOrder worklistOrder) {
        return createPersonName((WorklistPersonName) worklistOrder.getProperty(WorklistOrder.ReferringDoctor));
    }

    /**
     * Copies first, middle and last name; a null input yields null.
     */
    private static PersonName createPersonName(final WorklistPersonName name) {
        if (name == null) {
            return null;
        }
        return new PersonName(name.getFirstName(), name.getMiddleName(), name.getLastName());
    }

    /**
     * Builds the name from the user's first and last name only, so the middle name is always null;
     * a null user yields null.
     */
    private PersonName extractDictatingRadiologist(final WorklistDataServiceUser user) {
        final WorklistDataServiceUser radiologist = user;
        if (radiologist == null) {
            return null;
        }
        return new PersonName(radiologist.getFirstName(), null, radiologist.getLastName());
    }

    /**
     * Failures are logged so that callers such as closeHook and the closing command's discard keep
     * going.
     */
    private void discardDictation(final UniversalWorkflowItemId universalId) {
        try {
            mMultiMethodCommunicator.discard(universalId);
        } catch (MultiMethodCommunicatorException e) {
            DebugManager.getDefault().printException("Could not close dictation: " + universalId, e);
        }
    }

    /**
     * Asks the external application to finalize the dictation and return an audio file. It checks
     * that the file exists as a regular file and reads it as audio. Either failure adds a message
     * to the error list and returns without saving; on success the inherited saveDictation stores
     * the format and bytes.
     */
    private void retrieveAudioAndSaveDictation(final UniversalWorkflowItemId universalId, final boolean addendum)
            throws MultiMethodCommunicatorException {
        DebugUtilities
                .printTrace("User has requested saving Multi-Method Reporting window contents as an audio dictation from a closed order confirmation dialog");
        final File finalizeDictation = mMultiMethodCommunicator.finalizeDictation(universalId);
        // A null result, a missing path and a directory all count as failure; the message still
        // prints the path, which may be null.
        if (finalizeDictation == null || !finalizeDictation.exists() || !finalizeDictation.isFile()) {
            final String error = "Could not get the dictation audio from the " + MULTI_METHOD_NAME + " window.\nFile: "
                    + finalizeDictation + " does not exist.";
            getErrorList().add(error);
            DebugUtilities.printError(error);
            return;
        }

        // A null result means the file could not be read as audio; the message names a wav file as
        // the expected form.
        final AudioBytes audio = AudioUtilities.readAudio(finalizeDictation);

        if (audio == null) {
            final String error = "Could not get the dictation audio from the " + MULTI_METHOD_NAME + " window.\n"
                    + "File: " + finalizeDictation + " can't be read or is not a wav file.";
            getErrorList().add(error);
            DebugUtilities.printError(error);
            return;
        }

        DebugUtilities.printTrace("Successfully read the audio file from the " + MULTI_METHOD_NAME
                + " window. " + "Audio file is " + audio.getAudioBytes().length + " bytes long and "
                + audio.getAudioFormat());

        saveDictation(universalId, addendum, audio.getAudioFormat(), audio.getAudioBytes());
    }

    /**
     * save acts on the confirmation's command. SIGN_REPORT signs with text that is fetched from
     * the external application only when the signing needs it. SEND_TO_TRANSCRIPTIONIST retrieves
     * and saves the audio, and any other command is logged as an error. Communicator failures
     * become error-list entries; discard forwards to discardDictation, and cancel leaves
     * everything as it is.
     */
    private RenamedButtonCloseCommand createCloseCommand(final UniversalWorkflowItemId universalId,
            final String acceptButtonText, final MultiMethodConfirmation$SaveCommand saveCommand, boolean addendum) {
        return new RenamedButtonCloseCommand(acceptButtonText, null, null) {
            @Override
            public void save() {
                try {
                    if (saveCommand.equals(MultiMethodConfirmation$SaveCommand.SIGN_REPORT)) {
                        DebugUtilities
                                .printTrace("User has requested signing M*Modal extenal application contents as a test report from a close order confirmation dialog");
                        signDictation(universalId, addendum, createReportTextFromMmrProvider(universalId),
                                getOrganizationCode(universalId));
                    } else if (saveCommand.equals(MultiMethodConfirmation$SaveCommand.SEND_TO_TRANSCRIPTIONIST)) {
                        retrieveAudioAndSaveDictation(universalId, addendum);
                    } else {
                        DebugUtilities
                                .printError("User has requested an unknown action from a close order confirmation dialog: "
                                        + saveCommand + ". This is a programmer's error.");
                    }
                } catch (MultiMethodCommunicatorException e) {
                    DebugUtilities.printException("Error while signing report", e);
                    getErrorList().add("Could not save the contents of the " + MULTI_METHOD_NAME + " window for "
                            + universalId + ".\n" + e.getMessage());
                }
            }

            @Override
            public void discard() {
                discardDictation(universalId);
            }

            @Override
            public void cancel() {
                // Do nothing.
            }
        };
    }

    /**
     * Fetches the report text only when getReport is called, and wraps communicator failures in
     * ReportTextProviderException carrying the item id.
     */
    private ReportTextProvider createReportTextFromMmrProvider(final UniversalWorkflowItemId universalId) {
        return new ReportTextProvider() {
            @Override
            public String getReport() throws ReportTextProviderException {
                try {
                    return mMultiMethodCommunicator.finalizeReportText(universalId);
                } catch (MultiMethodCommunicatorException e) {
                    throw new ReportTextProviderException("Unable to get the report from MMR"
                            + " external application for " + universalId, e);
                }
            }
        };
    }

    /**
     * Returns the given RTF unchanged on every call; no external call is made.
     */
    private static ReportTextProvider createSimpleReportTextProvider(final String reportInRtf) {
        return new ReportTextProvider() {
            @Override
            public String getReport() {
                return reportInRtf;
            }
        };
    }

    /**
     * Builds the matching frame on the multi-method preference node, sharing this system's
     * persister, template preview provider and session tracker.
     */
    public ManageTemplateMatchingFrame createTemplateMatcher(boolean readonly) {
        return new ManageTemplateMatchingFrame(getDictationSystemPreferences().getMultiMethodPreferenceNode(),
                getTemplatePersister(), mSessionIdTracker, mTemplates.createTemplatePreviewProvider(), readonly);
    }

    /**
     * Each call creates a new template persister and starts a new asynchronous dictionary fetch,
     * so two open managers do not share a dictionary cache.
     */
    public TemplateManagerFrame createTemplateManager(final Window parent, boolean readonly) {

        return TemplateManagerBuilder.getTemplateManager(parent,
                RwlMultiMethodReportTemplatePersistanceUtils.createTemplatePersister(getWorklistDataService(),
                        readonly),
                getDictationSystemPreferences().getMultiMethodPreferenceNode(),
                RwlMultiMethodReportTemplatePersistanceUtils.createDocumentModelRetrieverCallable(
                        getWorklistDataService()),
                new DefaultTemplateCategoryStrategy(getWorklistDataService().getUser().getUsername()),
                mSessionIdTracker, createDictionaryProvider(getWorklistDataService()));
    }

    /**
     * The cached provider receives the pending Future at once, so building it does not wait for
     * the word list.
     */
    private DictionaryProvider createDictionaryProvider(WorklistDataService worklistDataService) {
        return new CachedDictionaryProvider(fetchDictionaryAsync(worklistDataService.getRadiologistDictionaryService1()));
    }

    /**
     * Submits the fetch to the shared thread cache from CallableUtilities, so the caller can
     * continue while the word list loads.
     */
    private static Future<List> fetchDictionaryAsync(
            final RadiologistDictionaryService1 radiologistDictionaryService1) {
        return CallableUtilities.getUnderlyingThreadCache().submit(new Callable<List>() {
            @Override
            public List call() {
                return fetchDictionary(radiologistDictionaryService1);
            }
        });
    }

    /**
     * A missing service or a ServiceException yields an empty mutable list. Other runtime
     * exceptions escape from call and surface through the Future.
     */
    private static List fetchDictionary(RadiologistDictionaryService1 radiologistDictionaryService1) {
        List<String> dictionary;
        try {
            DebugUtilities.printTrace("Getting spell checking wordlist...");

            if (radiologistDictionaryService1 == null) {
                DebugUtilities
                        .printTrace("Dictionary service not available on current PACS, returning empty word list");
                return Lists.newArrayList();
            }

            final DictionaryData dictionaryData = radiologistDictionaryService1.getDictionaryData();
            dictionary = dictionaryData.getWordList();

            DebugUtilities.printTrace("Received: " + dictionary.size()
                    + " words from the service for language: " + dictionaryData.getLanguage()
                    + " and country: " + dictionaryData.getCountry());
        } catch (ServiceException e) {
            DebugUtilities.printException("Failed to load dictionary data from service", e);
            dictionary = Lists.newArrayList();
        }

        return dictionary;
    }

    /**
     * Example: type "RIS ID" with a blank value gives "Your user must have a RIS ID in order to
     * use Multi-Method Reporting." followed by the admin note. Blank is decided by
     * StringCheck.isStringBlank, and a non-blank value gives null.
     */
    private static String validateUserAttributesIsNotEmpty(final String userAttribute, final String type) {
        DebugUtilities.printTrace("MMR Checking for " + type + " which is: " + userAttribute);
        if (StringCheck.isStringBlank(userAttribute)) {
            return "Your user must have a " + type + " in order to use " + MULTI_METHOD_NAME + '.' + CONTACT_ADMIN;
        }
        return null;
    }

    /**
     * Runs the fetch asynchronously through CallableUtilities; the listener's callbacks go through
     * the event-thread invoker, where templates are stored and pushed.
     */
    public void pushReportTemplatesToExternalApp(final ObjectId authorId) {
        CallableUtilities.execute(createTaskToFetchReportTemplates(authorId),
                createFetchReportTemplatesCallListener(authorId), Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Returns the service's provider directly, which may be null on a PACS without report
     * templates.
     */
    public ReportTemplateProvider getReportTemplateProvider() {
        return getWorklistDataService().getReportTemplateProvider();
    }

    /**
     * Unknown severity strings throw IllegalArgumentException. Notifier receives messageDetails
     * before message, with an INTERNAL type and the given origin.
     */
    public void notify(final String origin, final String message, final String messageDetails,
            final String severityString) {
        final NotificationSeverity severity = NotificationSeverity.getInstance(severityString);
        if (severity == null) {
            throw new IllegalArgumentException("Severity " + severityString + " is unknown to the system.");

        }
        mNotifier.notifyOnlyOnce(severity, messageDetails, message, NotificationType.INTERNAL, origin);
    }

    /**
     * Returns null when no code is mapped for the item; sign and the closing command's signing
     * pass that value on as it is.
     */
    private String getOrganizationCode(final UniversalWorkflowItemId universalWorkflowItemId) {
        return mOrganizationCodesForWorkflowItems.get(universalWorkflowItemId);
    }

    /**
     * The provider is looked up when the task runs, not when it is created, so a missing provider
     * shows up as the task's exception.
     */
    private Callable<List> createTaskToFetchReportTemplates(final ObjectId authorId) {
        return new Callable<List>() {
            @Override
            public List call() throws Exception {
                final ReportTemplateProvider reportTemplateProvider = getWorklistDataService()
                        .getReportTemplateProvider();
                if (reportTemplateProvider == null) {
                    throw new IllegalStateException("No report template provider available");
                }

                return ReportTemplateUtils.fetchReportTemplatesFromPacs(authorId,
                        FETCH_REPORT_TEMPLATES_RETRY_LIMIT, FETCH_REPORT_TEMPLATES_RETRY_SLEEPTIME_IN_SECS,
                        reportTemplateProvider);
            }
        };
    }

    /**
     * On success it replaces the templates and clears persisted associations that the new set
     * obstructs. It then logs the count and pushes the active templates; the push comes after the
     * update so the external application gets the new list.
     */
    private CallListener<List> createFetchReportTemplatesCallListener(final ObjectId authorId) {
        return new CallListener<List>() {
            @Override
            public void handleSuccess(final List reportTemplates) {
                mTemplates.updateTemplates(reportTemplates);
                getTemplatePersister().clearObstructedTemplateAssociations(mTemplates.getTemplates());
                if (mTemplates.getTemplates().isEmpty()) {
                    DebugUtilities
                            .printWarning("The author has no report templates (which is valid, but suspicious).");
                } else {
                    DebugUtilities.printTrace("Fetched " + mTemplates.getTemplates().size()
                            + " report template(s) from the PACS.");
                }
                pushTemplatesToExternalApp();
            }

            // A failed fetch is only logged with the author id; the templates held before stay
            // unchanged.
            @Override
            public void handleException(final Exception e) {
                DebugUtilities.printException("There was a problem getting the report templates from the PACS for the "
                        + "author " + authorId.toString() + ".", e);
            }

            @Override
            public void handleCancel() {
                // Nothing to do here.
            }

            @Override
            public void handleFinally() {
                // Nothing to do here.
            }
        };
    }

    /**
     * Sends only the templates the persister does not mark inactive; a communicator failure is
     * logged and nothing is retried.
     */
    public void pushTemplatesToExternalApp() {
        try {
            final List filterDisabledTemplates = getTemplatePersister().filterInactive(
                    mTemplates.getTemplates());

            mMultiMethodCommunicator.setReportTemplates(filterDisabledTemplates);
        } catch (MultiMethodCommunicatorException e) {
            DebugUtilities.printException("There was a problem "
                    + "sending report templates to the external application.", e);
        }
    }

    /**
     * Without linking support it returns the identity linker and logs a warning. Otherwise it
     * builds a default linker whose strategy sees the currently opened dictations and the site's
     * predefined-linking setting.
     */
    @Override
    public OrderLinker createOrderLinkerSpi(final WorklistDataService service,
            final PreferenceNodeInterface preferenceNodeInterface, final Component parent) {
        if (!shouldStoreLinkingInformation()) {
            DebugUtilities
                    .printWarning("The current PACS does not support Order Linking. "
                            + "User will not be able to dictate multiple orders at once.");
            return OrderLinker.IDENTITY;
        }

        return new DefaultOrderLinker(new MultiMethodOrderLinkingDataStrategy(service, getLocalOrderStateTracker(),
                preferenceNodeInterface, parent, createOpenedDictationsTracker(), shouldStoreLinkingInformation()),
                service.getSiteConfiguration().getPredefinedLinkingEnabled());
    }

    /**
     * The first fetch reads quick texts from the cache side (false flag); its listener may then
     * trigger the second fetch.
     */
    public void pushQuickTextsToExternalApp(final ObjectId authorId) {
        CallableUtilities.execute(createTaskToFetchQuickTextsFromCache(authorId),
                createFetchQuickTextsCallListener(authorId), Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * The false flag is passed through as isFetchedFromMmodal for the first quick-text fetch.
     */
    private Callable<List> createTaskToFetchQuickTextsFromCache(final ObjectId authorId) {
        return createTaskToFetchQuickTexts(authorId, false);
    }

    /**
     * Same task with the flag set to true, scheduled only by the listener's second-fetch step.
     */
    private Callable<List> createTaskToFetchQuickTextsFromMmodal(final ObjectId authorId) {
        return createTaskToFetchQuickTexts(authorId, true);
    }

    /**
     * Both fetches share this task; only the flag differs. The flag goes to ReportTemplateUtils
     * with both providers, and the third provider may be null.
     */
    private Callable<List> createTaskToFetchQuickTexts(final ObjectId authorId,
            final boolean isFetchedFromMmodal) {
        return new Callable<List>() {
            @Override
            public List call() throws Exception {
                final ReportTemplateProvider reportTemplateProvider = getWorklistDataService()
                        .getReportTemplateProvider();
                if (reportTemplateProvider == null) {
                    throw new IllegalStateException("No report template provider available");
                }

                return ReportTemplateUtils.fetchQuickTextsFromPacs(authorId, FETCH_QUICK_TEXTS_RETRY_LIMIT,
                        FETCH_QUICK_TEXTS_RETRY_SLEEPTIME_IN_SECS, reportTemplateProvider,
                        getWorklistDataService().getReportTemplateProvider3(), isFetchedFromMmodal);
            }
        };
    }

    /**
     * On success it logs the count and sends the quick texts to the external application, then may
     * start the second fetch. A send failure is logged but does not stop that second fetch.
     */
    private CallListener<List> createFetchQuickTextsCallListener(final ObjectId authorId) {

        return new CallListener<List>() {
            @Override
            public void handleSuccess(final List quickTexts) {
                if (quickTexts.isEmpty()) {
                    DebugUtilities
                            .printWarning("The author has no quick texts (which is valid, but suspicious).");
                } else {
                    DebugUtilities.printTrace("Fetched " + quickTexts.size() + " quick text(s) from the PACS.");
                }

                try {
                    mMultiMethodCommunicator.setQuickTexts(quickTexts);
                } catch (MultiMethodCommunicatorException e) {
                    DebugUtilities.printException("There was a problem "
                            + "sending quick texts to the external application for the author " + authorId.toString()
                            + ".", e);
                }

                fetchQuickTextsFromMmodal(authorId);
            }

            @Override
            public void handleException(final Exception e) {
                DebugUtilities.printException(
                        "There was a problem getting the quick texts from the PACS for the "
                                + "author " + authorId.toString() + ".", e);
            }

            // Runs the second fetch at most once per instance, and only when
            // ReportTemplateProvider3 exists. The flag is set before scheduling, so when the
            // nested listener reaches here the flag is true and it stops. Example: first success
            // with the flag false sets it and schedules; the second success finds it true and
            // stops, as do later pushes.
            private void fetchQuickTextsFromMmodal(final ObjectId authorId) {
                final boolean quickTextManagementEnabled = getWorklistDataService().getReportTemplateProvider3() != null;
                final boolean firstFetchHappenedFromPacs = !mHasFetchedQuickTextsFromMmodal;
                if (quickTextManagementEnabled && firstFetchHappenedFromPacs) {
                    mHasFetchedQuickTextsFromMmodal = true;

                    DebugUtilities.printTrace("Fetching the quick text(s) again, this time from M*Modal...");
                    CallableUtilities.execute(createTaskToFetchQuickTextsFromMmodal(authorId),
                            createFetchQuickTextsCallListener(authorId), Invoker.EVENT_THREAD_INVOKER);
                }
            }

            @Override
            public void handleCancel() {
                // Nothing to do here.
            }

            @Override
            public void handleFinally() {
                // Nothing to do here.
            }
        };
    }

    /**
     * On renewal the new session id is sent as the password before unlocking, so the external
     * application is not unlocked with the old id. When the session is about to be invalidated, it
     * is locked; failures are logged.
     */
    private SessionIdListener createSessionIdListener() {
        return new SessionIdListener() {
            @Override
            public void sessionIdRenewed() {
                try {
                    mMultiMethodCommunicator.setPassword(mSessionIdTracker.getSessionId());
                    mMultiMethodCommunicator.setSessionLocked(false);
                } catch (MultiMethodCommunicatorException e) {
                    DebugUtilities.printException(
                            "Error while trying to show the Multi Method Window on locking session renewal.", e);
                }
            }

            @Override
            public void sessionIdWillInvalidate() {
                try {
                    mMultiMethodCommunicator.setSessionLocked(true);
                } catch (MultiMethodCommunicatorException e) {
                    DebugUtilities.printException(
                            "Error while trying to hide the Multi Method Window on locking session.", e);
                }
            }
        };
    }

    /**
     * Non-Windows platforms skip the check and pass. On Windows, a parent component selects the
     * dialog-driven upgrade; otherwise the upgrade runs silently.
     */
    private String checkInstallation(final Component parentComponent) {
        if (!PlatformUtilities.isWindows()) {
            DebugUtilities.printTrace("We are not running on Windows. Skipping the MMR installation check.");
            return null;
        }

        if (parentComponent != null) {
            return upgradeWithDialog(parentComponent, mUpgrader);
        }
        return upgradeWithoutDialog(mUpgrader);
    }

    /**
     * An uninstall failure returns that exception's own message, and any other failure returns the
     * generic upgrade error. A cancelled dialog passes only if the upgrader accepts the existing
     * installation as a safe upgrade; an upgrader exception there also gives the generic error.
     */
    private static String upgradeWithDialog(final Component parentComponent, final Upgrader upgrader) {
        final ProgressDialog dialog = createProgressDialog(parentComponent, upgrader);
        final Throwable throwable = dialog.getThrowable();
        if (throwable != null) {
            if (throwable instanceof UnableToUninstallException) {
                DebugUtilities.printTrace("Failure while uninstalling files: " + throwable.getMessage());
                return throwable.getMessage();
            } else {
                DebugUtilities.printException("Upgrader failed.", dialog.getThrowable());
                return UPGRADE_ERROR_MESSAGE;
            }
        }
        if (dialog.isCancelled()) {
            DebugUtilities.printTrace("Component upgrade dialog was cancelled");
            try {
                if (upgrader.isSafeUpgrade(new MultiMethodUpgradable())) {
                    return null;
                }
                return UPGRADE_ERROR_MESSAGE;
            } catch (UpgraderException e) {
                DebugUtilities.printException("Upgrader failed.", dialog.getThrowable());
                return UPGRADE_ERROR_MESSAGE;
            }
        }
        return null;
    }

    /**
     * Runs the upgrade with no progress reporting. On failure it queues an error dialog and
     * returns the generic message.
     */
    private static String upgradeWithoutDialog(final Upgrader upgrader) {
        try {
            upgrader.upgrade(new MultiMethodUpgradable(), UpgraderProgress.EMPTY_PROGRESS);
        } catch (UpgraderException e) {
            showUpgradeFailureDialog();
            DebugUtilities.printException("Upgrader failed.", e);
            return UPGRADE_ERROR_MESSAGE;
        }
        return null;
    }

    /**
     * invokeLater puts the dialog on the Swing event thread, whatever thread the upgrade failed
     * on.
     */
    private static void showUpgradeFailureDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MultiMonitorOptionDialog.showMessageDialog(null, UPGRADE_ERROR_MESSAGE,
                        MULTI_METHOD_NAME + " Initialization Failure", JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Progress from the upgrader is relayed to the dialog's status text and meter. The caller
     * reads the dialog's throwable and cancelled state right after show returns.
     */
    private static ProgressDialog createProgressDialog(final Component parentComponent, final Upgrader upgrader) {
        final ProgressDialog dialog = new ProgressDialog(determineWindow(parentComponent), MULTI_METHOD_NAME
                + " Upgrade", "Please wait while " + MULTI_METHOD_NAME + " is upgraded...",
                        DesktopUtilitiesGuiCache.loadImage("logo32.png"),
                        DesktopUtilitiesGuiCache.loadImage("logo32.png"));
        dialog.setCallable(
                createUpgraderCallable(upgrader,
                        new UpgraderProgress() {
                            @Override
                            public void setStatus(final String message) {
                                dialog.setStatus(message);
                            }

                            @Override
                            public void advanceMeter(final double by) {
                                dialog.advanceMeter(by);
                            }
                        }));
        dialog.show();
        return dialog;
    }

    /**
     * A cancellable callable, so cancelling the dialog can forward to upgrader.cancel; call
     * returns null because only success or an exception matters.
     */
    private static Callable createUpgraderCallable(final Upgrader upgrader, final UpgraderProgress progress) {
        return new CancellableCallable() {
            @Override
            public Object call() throws Exception {
                upgrader.upgrade(new MultiMethodUpgradable(), progress);
                return null;
            }

            @Override
            public void cancel() {
                upgrader.cancel();
            }
        };
    }

    /**
     * Uses the component itself when it is a window; otherwise it takes its nearest window
     * ancestor.
     */
    private static Window determineWindow(final Component parentComponent) {
        if (parentComponent instanceof Window) {
            return (Window)parentComponent;
        }
        return (Window)GuiUtilities.getAncestorOfClass(parentComponent, Window.class);
    }

    private static OrganizationNameExtractor createOrganizationNameExtractor(
            final WorklistDataService worklistDataService) {
        return new OrganizationNameExtractor(worklistDataService.getSiteConfiguration().getOrganizationCodeMap());
    }

    /**
     * Creates the persister on first call from the association repository, the inactive-list
     * repository and the shared template holder, then returns the same instance every time.
     */
    private TemplatePersister getTemplatePersister() {
        if (mTemplatePersister == null) {
            mTemplatePersister = new TemplatePersister(
                    TemplateAssociationPreferenceUtils.buildPreferenceItemRepository(mUserPreferenceProvider),
                    TemplateAssociationPreferenceUtils.buildInactiveListRepos(mUserPreferenceProvider
                            .getPreferenceNodeInterfaceRoot()), mTemplates);
        }

        return mTemplatePersister;
    }

    /**
     * Returns a fresh immutable copy on each call, so the linker sees a fixed set while items keep
     * opening and closing.
     */
    private MultiMethodDictationSystemOpenedDictationsTracker createOpenedDictationsTracker() {
        return new MultiMethodDictationSystemOpenedDictationsTracker() {
            @Override
            public ImmutableSet<UniversalWorkflowItemId> getOpenedDictations() {
                return ImmutableSet.copyOf(mOpenedDictations);
            }
        };
    }

}
