/*
 * Builds and wires the desktop radiologist worklist through static entry points. They register
 * preference metadata, wrap a live data service in an opaque container, and assemble the worklist,
 * reservation manager, dictation system manager, patient record system and workflow mediator
 * around one data service and one local order state tracker. createInteleWorklist expects a
 * container returned by createWorklistDataService, because it casts the container back to the
 * private implementation to reach the service. The adapter it returns closes, confirms, configures
 * and extends the session by iterating the feature session states built once at startup.
 */
package com.syrobex.rwl.workflow.factories;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.MinimalMenuInterface;

import Notification.Notifier;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.FatalInitializationException;
import com.syrobex.lib.desktoputilities.preferences.PreferenceMetadataProvider;
import com.syrobex.lib.desktoputilities.reservation.DefaultReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationManager;
import com.syrobex.lib.desktoputilities.reservation.ReservationService;
import com.syrobex.lib.desktoputilities.reservation.ReservationServiceException;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.util.ui.SwingUserPromptInterface;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;
import com.syrobex.rwl.core.InteleWorklist;
import com.syrobex.rwl.dataservice.RadiologistReservationUserUtilities;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.live.LiveWorklistDataService;
import com.syrobex.rwl.dictation.DictationSystemFactory;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemManager;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.dictation.InteleDictationSystem;
import com.syrobex.rwl.dictation.ThirdPartyDictationMediator;
import com.syrobex.rwl.feature.InteleWorklistFeature;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.feature.InteleWorklistFeatureList;
import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.feature.TabbedPaneManager;
import com.syrobex.rwl.feature.WorkflowMediatorExtender;
import com.syrobex.rwl.integration.Voice2Dox.Voice2DoxDictationSystem;
import com.syrobex.rwl.integration.comdic.ComdicDictationSystemBuilder;
import com.syrobex.rwl.integration.comrad.ComradDictationSystem;
import com.syrobex.rwl.integration.crescendo.CrescendoDictationSystemBuilder;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDictationSystem;
import com.syrobex.rwl.integration.powerscribe.bidirectional.BiDirectionalPowerscribeDictationSystem;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereBasedDictationSystem;
import com.syrobex.rwl.integration.winscribe.WinscribeDictationSystem;
import com.syrobex.rwl.localstate.DefaultLocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;
import com.syrobex.rwl.relevancy.PriorRelevancyController.PriorRelevencyOptionProvider;
import com.syrobex.rwl.relevancy.PriorRelevancyOption;
import com.syrobex.rwl.util.GenericImagePrefetchProvider;
import com.syrobex.rwl.workflow.mediator.WorkflowMediator;
import com.syrobex.rwl.workflow.patientrecord.MelvaVoPatientRecordSystem;
import com.syrobex.rwl.workflow.patientrecord.PatientRecordPanelListener;
import com.syrobex.rwl.workflow.worklist.InteleWorkflowWorklist;
import com.syrobex.upgrader.client.CacheBackedFileProvider;
import com.syrobex.upgrader.client.Upgrader;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.integration.RelevantPriorManagerProvider;
import com.syrobex.worklist.integration.ViewerSystem;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistDataServiceContainer;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.integration.WorklistFeatureAdapter;
import com.syrobex.worklistservice.lib.WorklistQueryResult;
import com.syrobex.worklistservice.lib.WorklistServices1;
import com.syrobex.worklistservice.lib.WorklistServices3;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The radiologist worklist's entry points, called by name through the WorklistApiInvoker: the data
 * service, the preference metadata, and the worklist with its dictation system, patient records
 * and the mediator that joins them to the viewer.
 */
public class MelvaVoWorklistFactory {

    /**
     * Key in the roaming patient record preferences that holds the stored value of the prior
     * relevancy option; only the provider from createPriorRelevancyOptionProvider reads and writes
     * it.
     */
    private static final String PRIOR_RELEVANCY_KEY = "Prior Relevancy";

    /**
     * Every dictation system this worklist can build; the user's preference picks one.
     */
    public static final List DICTATION_SYSTEM_BUILDERS = ImmutableList.of(
            InteleDictationSystem.INTELEDICTATION_BUILDER,
            BiDirectionalPowerscribeDictationSystem.BI_DIRECTIONAL_POWERSCRIBE_BUILDER,
            BiDirectionalRadWhereBasedDictationSystem.BI_DIRECTIONAL_RADWHERE_BUILDER,
            BiDirectionalRadWhereBasedDictationSystem.POWERSCRIBE_360_BUILDER,
            MultiMethodDictationSystem.MULTIMETHOD_BUILDER, ComradDictationSystem.COMRAD_BUILDER,
            WinscribeDictationSystem.WINSCRIBE_BUILDER, Voice2DoxDictationSystem.VOICE2DOX_BUILDER,
            new CrescendoDictationSystemBuilder(), new ComdicDictationSystemBuilder());

    /**
     * Each node path is the root, a slash, then the regex constant, so a root of "/worklist" gives
     * "/worklist/" followed by the roaming or local GUI regex. The dictation manager then adds its
     * own metadata under the same root.
     */
    public static void initializePreferencesMetadata(String rootPreferenceNodePath, PreferenceMetadataProvider provider) {
        provider.createGeneralPreferenceMetadata(rootPreferenceNodePath + "/" + WorklistPreferenceUtils.PREFERENCES_ROAMING_GUI_REGEX);
        provider.createLocalPreferenceMetadata(rootPreferenceNodePath + "/" + WorklistPreferenceUtils.PREFERENCES_LOCAL_GUI_REGEX);
        DictationSystemManager.applyDictationSystemPreferencesMetadata(provider, rootPreferenceNodePath);
    }

    /**
     * Callers only ever hold the container interface. The service inside is reached again only
     * through the cast in createInteleWorklist.
     */
    public static WorklistDataServiceContainer createWorklistDataService(WorklistDataServiceUser user,
            String pacsIdentifier, SessionInfoProvider sessionInfoProvider, boolean useTls, Notifier notifier,
            boolean allowUi) throws FatalInitializationException {
        // Any FatalInitializationException from creating the live service propagates unchanged; no
        // container is built in that case.
        return new WorklistDataServiceContainerImpl(LiveWorklistDataService.createLiveWorklistDataService(user,
                pacsIdentifier, sessionInfoProvider, useTls, notifier, allowUi));
    }

    /**
     * Builds the worklist tab (inserted first in the tabbed pane), starts the dictation system that
     * the user's preferences name (a failure leaves no dictation system and is shown), and joins
     * worklist, viewer, dictation and patient records through the workflow mediator.
     */
    public static WorklistFeatureAdapter createInteleWorklist(JTabbedPane tabbedPane,
            WorklistDataServiceContainer dataServiceContainer, PreferenceNodeInterface rootPreferences,
            ViewerSystem viewerSystem, WorklistErrorList errorList, SessionInfoProvider sessionInfoProvider,
            RelevantPriorManagerProvider relevantPriorManagerProvider, List privileges,
            WorklistAuditSender auditSender, boolean requiresPools,
            DefaultPreferenceItemRepositoryUserPreferenceProvider userPreferenceProvider, File userDirectory) {
        // This method creates Swing components and inserts, listens to and selects tabs, all of
        // which belongs on the event dispatch thread, so the thread is checked before any work
        // starts.
        EventQueueUtilities.ensureEventDispatcherThread();
        // Only containers made by createWorklistDataService work here; any other implementation
        // fails this cast with a ClassCastException.
        final WorklistDataService service = ((WorklistDataServiceContainerImpl) dataServiceContainer).getService();
        // The immutable copy feeds the feature list and the session states, while the raw
        // privileges list is still used below for the contains checks and is passed to the
        // adapter.
        final ImmutableSet accessRights = ImmutableSet.copyOf(privileges);
        // One tracker is shared by the feature session states, the worklist, the dictation
        // parameters and the patient record system, so all of them see the same local order state.
        LocalOrderStateTracker tracker = new DefaultLocalOrderStateTracker();
        InteleWorklistFeatureExtenderFactory extenderFactory = new InteleWorklistFeatureExtenderFactory();
        // Session states are built for the active features only, and before the worklist exists,
        // because the extender factory needs them at the next line and is then handed to the
        // worklist and the patient record system.
        final ImmutableMap featureSessionStates = createFeatureSessionStates(
                new InteleWorklistFeatureList(accessRights, service, extenderFactory).getActiveFeatures(), accessRights,
                sessionInfoProvider, service, tracker, rootPreferences, userDirectory);
        extenderFactory.setFeatureSessionStateMap(featureSessionStates);
        // The provider reads the roaming patient record preferences on every call instead of
        // caching a value. The same preferences node is also passed to the patient record system
        // below.
        PriorRelevencyOptionProvider relevancyProvider = createPriorRelevancyOptionProvider(
                WorklistPreferenceUtils.getRoamingPatientRecordSystemPreferences(rootPreferences));

        // The manage and reserve flags come from the privileges list. init runs before the manager
        // is passed to the worklist.
        ReservationManager reservationManager = new DefaultReservationManager(createReservationService(service),
                rootPreferences, service.getPacsIdentifier(), privileges.contains(PrivilegeSet.MANAGE_WORKLISTS),
                privileges.contains(PrivilegeSet.RESERVE_WORKLIST_ITEM), service.getUser().getUsername());
        reservationManager.init();

        final InteleWorklist worklist = new InteleWorklist(service, reservationManager, false, requiresPools,
                new MelvaVoLocalImageCountProvider(viewerSystem), rootPreferences, relevancyProvider, tracker,
                new GenericImagePrefetchProvider(viewerSystem), sessionInfoProvider.getSessionIdTracker(),
                relevantPriorManagerProvider, extenderFactory);

        // The third argument is true unless the user holds the privilege that disables send to
        // transcription in multi method reporting.
        DictationSystemPreferences dictationPreferences = new DictationSystemPreferences(
                WorklistPreferenceUtils.getDictationSystemPreferences(rootPreferences), service.getSiteConfiguration(),
                !privileges.contains(PrivilegeSet.DISABLE_SEND_TO_TRANSCRIPTION_IN_MULTI_METHOD_REPORTING));
        // An Upgrader is passed only when userDirectory is non-null and names an existing
        // directory; otherwise null is passed. SwingUtilities.getWindowAncestor returns null if
        // the tabbed pane is not yet inside a window.
        DictationSystemFactoryDictationSystemParameters parameters = new DictationSystemFactoryDictationSystemParameters(
                service, auditSender, service.getNotifier(), errorList, tracker, worklist.getNextOrderCommand(),
                WorklistPreferenceUtils.getAudioGuiPreferences(rootPreferences), dictationPreferences,
                sessionInfoProvider.getSessionIdTracker(),
                new SwingUserPromptInterface(SwingUtilities.getWindowAncestor(tabbedPane)), userPreferenceProvider,
                userDirectory != null && userDirectory.isDirectory()
                        ? new Upgrader(new CacheBackedFileProvider(userDirectory)) : null);
        // The factory offers every builder in DICTATION_SYSTEM_BUILDERS. Which one is started is
        // decided later, by initializeFromPreferences.
        final DictationSystemManager dictationSystemManager = new DictationSystemManager(
                new DictationSystemFactory(parameters, DICTATION_SYSTEM_BUILDERS), dictationPreferences, parameters);
        // Order linking gets the dictation manager before any dictation system has been started.
        worklist.getOrderLinkingManager().init(dictationSystemManager, tabbedPane);

        // The dictation manager must already exist, because the patient record system takes its
        // audio panel producer. The listener forwards prior-order events from patient records to
        // the viewer.
        final MelvaVoPatientRecordSystem patientRecordSystem = new MelvaVoPatientRecordSystem(tabbedPane, service,
                WorklistPreferenceUtils.getRoamingPatientRecordSystemPreferences(rootPreferences),
                WorklistPreferenceUtils.getLocalPatientRecordSystemPreferences(rootPreferences), relevancyProvider,
                dictationSystemManager.getAudioPanelProducer(), relevantPriorManagerProvider, tracker,
                createPatientRecordPanelListener(viewerSystem), tabbedPane, false, extenderFactory);
        // The worklist is wrapped together with its next-order command, the same command given to
        // the dictation parameters. init runs before the extender's listener is added below.
        WorkflowMediator mediator = new WorkflowMediator(new InteleWorkflowWorklist(worklist,
                worklist.getNextOrderCommand()), viewerSystem, dictationSystemManager, patientRecordSystem);
        mediator.init();
        // The third-party dictation mediator needs the finished patient record system, so it is
        // set only after the mediator exists.
        dictationSystemManager.setThirdPartyDictationMediator(new ThirdPartyDictationMediator(patientRecordSystem));
        // The extender both listens to mediator events and receives the mediator's control handle,
        // so features can react to the workflow and drive it.
        WorkflowMediatorExtender mediatorExtender = extenderFactory.createWorkflowMediatorExtender();
        mediator.addWorkflowMediatorListener(mediatorExtender.createWorkflowMediatorListener());
        mediatorExtender.setWorkflowMediatorControl(mediator.getWorkflowMediatorControl());

        // The dictation system is started only after every collaborator is wired. On failure the
        // exception is logged, the manager is switched to no dictation system and the message goes
        // to errorList, so the worklist is still built and returned.
        try {
            dictationSystemManager.initializeFromPreferences();
        } catch (DictationSystemFactoryDictationSystemException e) {
            DebugUtilities.printException("The dictation system could not be started", e);
            dictationSystemManager.setNoDictationSystem();
            errorList.add(e.getMessage());
        }

        // Index 0 makes the worklist the first tab. The change listener is attached before the
        // worklist tab is selected, so it is notified of selection changes from then on.
        tabbedPane.insertTab("Worklist", null, worklist.getWorklistTab(), null, 0);
        tabbedPane.addChangeListener(worklist.createChangeListener());
        tabbedPane.setSelectedComponent(worklist.getWorklistTab());
        // The feature tab extender gets a manager anchored on the worklist tab, after that tab has
        // been inserted.
        extenderFactory.createFeatureTabExtender().extend(new TabbedPaneManager(tabbedPane, worklist.getWorklistTab()));
        return createFeatureAdapter(worklist, dictationSystemManager, patientRecordSystem, service, rootPreferences,
                privileges, featureSessionStates);
    }

    /**
     * Each active feature with the session state it made, in the order of the feature list.
     */
    private static ImmutableMap createFeatureSessionStates(List features, ImmutableSet accessRights,
            SessionInfoProvider sessionInfoProvider, WorklistDataService service, LocalOrderStateTracker tracker,
            PreferenceNodeInterface configuration, File userDirectory) {
        // ImmutableMap keeps insertion order, so every later walk over keys or values follows the
        // feature list. The same feature appearing twice would make build throw
        // IllegalArgumentException.
        ImmutableMap.Builder builder = ImmutableMap.builder();
        for (Iterator it = features.iterator(); it.hasNext();) {
            InteleWorklistFeature feature = (InteleWorklistFeature) it.next();
            builder.put(feature, feature.createSessionState(accessRights, sessionInfoProvider, service, tracker,
                    configuration, userDirectory));
        }
        return builder.build();
    }

    private static WorklistFeatureAdapter createFeatureAdapter(final InteleWorklist worklist,
            final DictationSystemManager dictationSystemManager, final MelvaVoPatientRecordSystem patientRecordSystem,
            final WorklistDataService service, final PreferenceNodeInterface rootPreferences, final List privileges,
            final ImmutableMap featureSessionStates) {
        // Every method closes over the same objects built in createInteleWorklist, so the adapter
        // acts on the live session rather than on copies.
        return new WorklistFeatureAdapter() {
            public void handleSessionClosed() {
                // Both the thread-safe close and the plain close are called. The dictation system
                // goes first, then the worklist, then each feature session state in feature order.
                dictationSystemManager.threadSafeCloseDictationSystem();
                dictationSystemManager.closeDictationSystem();
                worklist.handleSessionClosed();
                for (Iterator it = featureSessionStates.values().iterator(); it.hasNext();) {
                    ((InteleWorklistFeatureSessionState) it.next()).close();
                }
            }

            /**
             * What the open patient records and the features still hold, to be confirmed together.
             */
            public List confirmSessionClosing() {
                // The list starts with the patient record messages and then gets each feature's
                // items in feature order. Copying into a new ArrayList keeps addAll from writing
                // into the list the patient record system returned.
                List closingMetadata = new ArrayList(patientRecordSystem.shutdownConfirmationMessage());
                for (Iterator it = featureSessionStates.values().iterator(); it.hasNext();) {
                    closingMetadata.addAll(((InteleWorklistFeatureSessionState) it.next()).confirmSessionClosing());
                }
                return closingMetadata;
            }

            public ImmutableList getPreferencePanes() {
                ImmutableList.Builder panes = ImmutableList.builder();
                // The dictation pane is always first; only the enabled dictation systems from the
                // site configuration, together with the privileges, shape it.
                panes.add(DictationSystemManager.createPreferencePane(dictationSystemManager,
                        service.getSiteConfiguration().getEnabledDictationSystems(), privileges));
                // A feature with no preference pane returns null and is skipped, so the list holds
                // one dictation pane plus zero or more feature panes.
                for (Iterator it = featureSessionStates.keySet().iterator(); it.hasNext();) {
                    PreferencePane pane = ((InteleWorklistFeature) it.next()).getPreferencePane(rootPreferences);
                    if (pane != null) {
                        panes.add(pane);
                    }
                }
                return panes.build();
            }

            public ImmutableList getTemplateEditorPanes(Category category, PreferenceNodeInterface preferenceNode) {
                ImmutableList.Builder panes = ImmutableList.builder();
                // The general panel reads the dictation preferences under the given node, not
                // under the root preferences, so it edits the template's own settings.
                panes.add(worklist.buildTemplateEditorGeneralPanel(WorklistPreferenceUtils.getDictationSystemPreferences(preferenceNode)));
                for (Iterator it = featureSessionStates.keySet().iterator(); it.hasNext();) {
                    PreferencePane pane = ((InteleWorklistFeature) it.next()).getTemplateEditorPane(category,
                            preferenceNode);
                    if (pane != null) {
                        panes.add(pane);
                    }
                }
                return panes.build();
            }

            /**
             * Shows the order's own report in its open patient record.
             */
            public void showReport(UniversalWorkflowItemId universalId, String userName) {
                // The order's accession number is passed together with its id, so the record shows
                // the report of that same order.
                patientRecordSystem.showReport(universalId, universalId.getAccessionNumber());
            }

            /**
             * The patient of the order with the accession number (a scanned barcode), from the
             * worklist service; null when no order has it.
             */
            public String getPatientId(String accessionNumber) {
                // The query is a single clause asking for orders whose accession number equals the
                // given value exactly.
                Match match = new Match(new Clause(new Term(WorklistOrder.AccessionNumber.getName(), Operator.EQUALS, accessionNumber)));
                List orders;
                try {
                    // A ServiceException is rewrapped below as an unchecked IllegalStateException
                    // that names the accession number, since the method declares no checked
                    // exception.
                    orders = ((WorklistQueryResult) service.getWorklistServices().query(match).getResult()).getOrders();
                } catch (ServiceException e) {
                    throw new IllegalStateException("Unable to look up the order of accession number " + accessionNumber, e);
                }
                // When several orders share the accession number, the first order in the result
                // supplies the patient id.
                return orders.isEmpty() ? null : ((WorklistOrder) orders.get(0)).getPatient().getPatientId();
            }

            public WorklistServices1 getWorklistServices() {
                return service.getWorklistServices();
            }

            public void extendUtilityMenu(MinimalMenuInterface menu) {
                // Walking the entries pairs each feature with the session state it created, in
                // feature order.
                for (Iterator it = featureSessionStates.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    ((InteleWorklistFeature) entry.getKey()).extendUtilityMenu(menu,
                            (InteleWorklistFeatureSessionState) entry.getValue());
                }
            }

            public WorklistServices3 getWorklistServices3() {
                return service.getWorklistServices3();
            }
        };
    }

    /**
     * Both events go to the viewer unchanged; a selected order is reported to the viewer as a
     * selected prior order.
     */
    private static PatientRecordPanelListener createPatientRecordPanelListener(final ViewerSystem viewerSystem) {
        return new PatientRecordPanelListener() {
            public void notifyOfNewPriorOrders(UniversalWorkflowItemId id, Set priorWorklistOrderIds) {
                viewerSystem.notifyOfNewPriorOrders(id, priorWorklistOrderIds);
            }

            public void patientOrderSelected(UniversalWorkflowItemId id, OrderId selectedOrderId) {
                viewerSystem.patientPriorOrderSelected(id, selectedOrderId);
            }
        };
    }

    private static PriorRelevencyOptionProvider createPriorRelevancyOptionProvider(
            final PreferenceNodeInterface preferences) {
        return new PriorRelevencyOptionProvider() {
            public PriorRelevancyOption getPriorRelevancyOption() {
                // The preference is read with a null default, so an unset key reaches lookup as
                // null.
                return PriorRelevancyOption.lookup(preferences.get(PRIOR_RELEVANCY_KEY, null));
            }

            public void setPriorRelevancyOption(PriorRelevancyOption priorRelevancyOption) {
                // The current option is looked up first, and its stored value is passed as the
                // third argument next to the new value.
                preferences.put(PRIOR_RELEVANCY_KEY, priorRelevancyOption.getPrefValue(),
                        getPriorRelevancyOption().getPrefValue());
            }
        };
    }

    /**
     * Reserving for other radiologists needs workflow service version 2, which lists the dictating
     * users.
     */
    public static ReservationService createReservationService(final WorklistDataService service) {
        // Both methods check getWorkflowServices2 on every call, so their answers follow the
        // service as it is at that moment.
        return new ReservationService() {
            public List retrieveReservationUsers() throws ReservationServiceException {
                // A null version 2 service means reservation for others is unsupported. The
                // exception is thrown before any remote call is made.
                if (service.getWorkflowServices2() == null) {
                    throw new ReservationServiceException(
                            "Cannot retrieve dictating users. The PACS does not support reservation for others.");
                }
                try {
                    return RadiologistReservationUserUtilities.createReservationUsers(
                            service.getWorkflowServices2().getDictatingUsers());
                } catch (ServiceException e) {
                    // A failed remote call is rewrapped as ReservationServiceException, keeping
                    // the cause, so callers handle one exception type.
                    throw new ReservationServiceException("Unable to retrieve dictating users from the PACS.", e);
                }
            }

            public boolean isReserveForOthersAvailable() {
                return service.getWorkflowServices2() != null;
            }
        };
    }

    /**
     * Holds one service reference and nothing else. Its getter is package-private, so outside code
     * can pass the container around but never reach the service.
     */
    private static class WorklistDataServiceContainerImpl implements WorklistDataServiceContainer {
        private final WorklistDataService mService;

        WorklistDataServiceContainerImpl(WorklistDataService service) {
            mService = service;
        }

        WorklistDataService getService() {
            return mService;
        }
    }
}
