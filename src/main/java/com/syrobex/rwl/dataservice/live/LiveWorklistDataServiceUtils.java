/*
 * Builds the live worklist data service by contacting each server-side service, recording which
 * API versions and features the server offers, and handing everything to one
 * LiveWorklistDataService. The public factory starts the control file fetch, the component
 * upgrader probe, and the workflow and worklist service setup as background tasks. It then probes
 * the remaining services one after another on the calling thread, while those tasks run. It waits
 * on the futures only when assembling the result, so the slow calls overlap. Optional services
 * that fail their probe are logged and replaced by null or a fallback instance. Failure to reach
 * the workflow or worklist services, or a missing control file, stops initialization with a
 * FatalInitializationException.
 */
package com.syrobex.rwl.dataservice.live;

import DataStructures.CollectionUtilities;

import Notification.Notifier;

import TimeUtilities.StopWatch;

import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.worklistcommon.dictionary.DictionaryData;
import com.syrobex.dictionaryservice.lib.RadiologistDictionaryService1;
import com.syrobex.dictionaryservice.lib.RadiologistDictionaryServiceClient;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.desktoputilities.FatalInitializationException;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.util.ControlFileUtils;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;
import com.syrobex.mpiservice.lib.CandidatePatientResults;
import com.syrobex.mpiservice.lib.MpiClient;
import com.syrobex.mpiservice.lib.MpiServices1;
import com.syrobex.multimethodreporting.lib.ReportConversionService1;
import com.syrobex.noteservice.lib.NoteClient;
import com.syrobex.orderlinkingservice.lib.OrderLinkingClient;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService1;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateClient;
import com.syrobex.reporttemplateservice.lib.RadiologistReportTemplateService1;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.rwl.dataservice.OrderLinkingService;
import com.syrobex.rwl.dataservice.ScannedDocumentService;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.integration.multimethodreporting.MmrServiceFactory;
import com.syrobex.scanneddocservice.lib.ScannedDocumentClient;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService1;
import com.syrobex.scanneddocservice.lib.ScannedDocumentService2;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.upgrader.lib.ComponentUpgraderClient;
import com.syrobex.upgrader.lib.ComponentUpgraderService1;
import com.syrobex.worklist.integration.WorklistDataServiceUser;
import com.syrobex.worklistservice.lib.WorkflowClient;
import com.syrobex.worklistservice.lib.WorkflowServices1;
import com.syrobex.worklistservice.lib.WorkflowServices2;
import com.syrobex.worklistservice.lib.WorkflowServices3;
import com.syrobex.worklistservice.lib.WorkflowServices4;
import com.syrobex.worklistservice.lib.WorkflowServices5;
import com.syrobex.worklistservice.lib.WorklistClient;
import com.syrobex.worklistservice.lib.WorklistServices1;
import com.syrobex.worklistservice.lib.WorklistServices2;
import com.syrobex.worklistservice.lib.WorklistServices3;
import com.syrobex.worklistservice.lib.WorklistServices4;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Static-only factory; every member is static, and each helper that contacts the server takes the
 * SessionInfoProvider for its base URL, username and session id.
 */
public class LiveWorklistDataServiceUtils
{
    /**
     * Name of the worklist control file requested from the server's base URL in fetchControlFile.
     */
    private static final String NEW_CONFIG_CONTROL_FILE = "InteleWorklist.cfg";
    /**
     * Fallback for "Dictated Query Maximum Time Range" when the server omits it or sends a value
     * that is not a Long.
     */
    private static final long DEFAULT_DICTATED_QUERY_MAX_VALUE = 48L;
    /**
     * Appended to log and exception messages when a workflow or worklist lookup made during
     * initialization fails, since those lookups are not retried later.
     */
    private static final String RESTART_IV_WARNING = "\nAdditionally, these features will be unavailable until IV is restarted irrespective of "
            + "whether WorklistServices eventually become available or not.";

    /**
     * Returns the assembled service or throws FatalInitializationException; any other asynchronous
     * failure is rethrown unchecked. The flag enableCandidatePatientQueries decides whether MPI
     * candidate queries are offered, and permissionBackEndWorklist decides whether the list of
     * dictating users is fetched.
     */
    public static WorklistDataService createLiveWorklistDataService(
            WorklistDataServiceUser worklistDataServiceUser,
            String preferenceNodePath,
            SessionInfoProvider sessionInfoProvider,
            boolean enableCandidatePatientQueries,
            Notifier notifier,
            boolean permissionBackEndWorklist)
            throws FatalInitializationException
    {
        // Times the whole setup so the elapsed time can be traced once the service is built.
        StopWatch stopWatch = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
        stopWatch.start();

        // These tasks are submitted before the synchronous probes below, so their network calls
        // run while this thread creates the other services.
        Future<ControlFile> futureControlFile = fetchControlFileAsync(sessionInfoProvider);
        Future<ComponentUpgraderService1> futureComponentUpgraderService = createComponentUpgraderServiceAsync(
                sessionInfoProvider);
        Future<ReportConversionService1> futureReportConversionService =
                MmrWorklistDataServiceUtils.createReportConversionServiceFactory(sessionInfoProvider);
        MmrServiceFactory mmrServiceFactory = MmrWorklistDataServiceUtils.createReportTemplateProviderFactory(
                sessionInfoProvider);
        MmrServiceFactory reportTemplateServiceFactory3 = MmrWorklistDataServiceUtils.createReportTemplateProvider3Factory(sessionInfoProvider);
        // Each of these probes contacts the server on the calling thread and may return null or a
        // fallback instance when the server lacks the service.
        MpiServices1 mpiServices1 = createMpiServices(sessionInfoProvider, enableCandidatePatientQueries);
        LiveSigningServices liveSigningServices = new LiveSigningServices(sessionInfoProvider);
        OrderLinkingService orderLinkingService = createOrderLinkingService(sessionInfoProvider);
        ScannedDocumentService scannedDocumentService = createScannedDocumentService(sessionInfoProvider);
        NoteService noteService = createNoteService(sessionInfoProvider);
        RadiologistReportTemplateService1 radiologistReportTemplateService1 =
                createRadiologistReportTemplateService(sessionInfoProvider);
        RadiologistDictionaryService1 radiologistDictionaryService = createRadiologistDictionaryService(
                sessionInfoProvider);
        // The workflow and worklist tasks may fail with FatalInitializationException; that
        // exception surfaces here as the cause of an ExecutionException and is unwrapped below.
        Future<LiveWorkflowServices> futureLiveWorkflowServices = createWorkflowServicesAsync(sessionInfoProvider,
                permissionBackEndWorklist);
        Future<LiveWorklistServices> futureLiveWorklistServices = createWorklistServicesAsync(sessionInfoProvider);

        try {
            // Java evaluates arguments left to right, so the waits on the component upgrader
            // future and then the report conversion future finish before the inner factory waits
            // on the control file, worklist and workflow futures.
            WorklistDataService worklistDataService = createLiveWorklistDataService(
                    worklistDataServiceUser,
                    preferenceNodePath,
                    notifier,
                    futureControlFile,
                    mpiServices1,
                    liveSigningServices,
                    futureLiveWorklistServices,
                    futureLiveWorkflowServices,
                    futureComponentUpgraderService.get(),
                    mmrServiceFactory,
                    reportTemplateServiceFactory3,
                    futureReportConversionService.get(),
                    orderLinkingService,
                    scannedDocumentService,
                    noteService,
                    radiologistReportTemplateService1,
                    radiologistDictionaryService);
            DebugUtilities.printTrace("Initializing LiveWorklistDataService took "
                    + stopWatch.getElapsedTimeUiString() + ".");
            return worklistDataService;
        }
        catch (InterruptedException e) {
            // An interrupt while waiting on a future is turned into an unchecked exception; the
            // interrupt flag is not restored.
            throw new RuntimeException(e) {
            };
        }
        catch (ExecutionException e) {
            // A FatalInitializationException thrown inside a background task is rethrown as is, so
            // callers see the same type whether the failure happened on this thread or on another.
            if (e.getCause() instanceof FatalInitializationException) {
                throw (FatalInitializationException) e.getCause();
            }

            // The background tasks catch ServiceException themselves, so one arriving here means a
            // task broke that rule; it is reported as an IllegalStateException.
            if (e.getCause() instanceof ServiceException) {
                throw new IllegalStateException(
                        "Uncaught ServiceException. The *Async* methods should be catching" +
                                " their ServiceExceptions and "
                                + " returning null or throw a FatalInitializationException.",
                        e);
            }
            else {
                throw new RuntimeException(e) {
                };
            }
        }
        catch (ControlFileException e) {
            // A control file problem met while building the service is treated as fatal.
            throw new FatalInitializationException("Error in the control file.", e);
        }
    }

    /**
     * Runs createWorkflowServices on the shared executor; a FatalInitializationException it throws
     * is delivered through the returned Future.
     */
    private static Future<LiveWorkflowServices> createWorkflowServicesAsync(
            final SessionInfoProvider sessionInfoProvider,
            final boolean permissionBackEndWorklist)
    {
        return doCallable(new Callable<LiveWorkflowServices>() {
            @Override
            public LiveWorkflowServices call()
                    throws FatalInitializationException
            {
                return createWorkflowServices(sessionInfoProvider, permissionBackEndWorklist);
            }
        });
    }

    /**
     * Runs createWorklistServices on the shared executor; its FatalInitializationException
     * surfaces when the Future is read.
     */
    private static Future<LiveWorklistServices> createWorklistServicesAsync(
            final SessionInfoProvider sessionInfoProvider)
    {
        return doCallable(new Callable<LiveWorklistServices>() {
            @Override
            public LiveWorklistServices call()
                    throws FatalInitializationException
            {
                return createWorklistServices(sessionInfoProvider);
            }
        });
    }

    /**
     * Fetches the control file in the background; a null result is only detected later, when the
     * inner factory reads the Future.
     */
    private static Future<ControlFile> fetchControlFileAsync(final SessionInfoProvider sessionInfoProvider)
    {
        return doCallable(new Callable<ControlFile>() {
            @Override
            public ControlFile call()
            {
                return fetchControlFile(sessionInfoProvider);
            }
        });
    }

    /**
     * Probes the component upgrader in the background; the Future holds null when the server lacks
     * that service.
     */
    private static Future<ComponentUpgraderService1> createComponentUpgraderServiceAsync(
            final SessionInfoProvider sessionInfoProvider)
    {
        return doCallable(new Callable<ComponentUpgraderService1>() {
            @Override
            public ComponentUpgraderService1 call()
            {
                return createComponentUpgraderService(sessionInfoProvider);
            }
        });
    }

    /**
     * Returns null when the server does not support MPI or when candidate queries are disabled.
     * The server probe runs before the flag is checked, so a probe is made even when the flag is
     * false.
     */
    private static MpiServices1 createMpiServices(
            final SessionInfoProvider sessionInfoProvider,
            final boolean enableCandidatePatientQueries)
    {
        if (!isMpiServiceSupported(sessionInfoProvider)) {
            DebugUtilities.printTrace("MPI service is not supported");
            return null;
        }
        if (!enableCandidatePatientQueries) {
            DebugUtilities.printTrace("No MPI service available: enableCandidatePatientQueries key is set to false");
            return null;
        }
        // The wrapper builds a fresh MpiClient on every query, reading the provider's base URL,
        // username and session id each time rather than keeping the probe's client.
        return new MpiServices1() {
            @Override
            public CandidatePatientResults getCandidatePatients(String stringToMatch, double overallThreshold)
                    throws ServiceException
            {
                return MpiClient.createMpiClient(
                        sessionInfoProvider.getBaseUrl(),
                        sessionInfoProvider.getUsername(),
                        sessionInfoProvider.getSessionId()).getCandidatePatients(stringToMatch, overallThreshold);
            }
        };
    }

    /**
     * Runs in a background task. A failure to create the client is fatal. Otherwise the client's
     * type decides which API versions are recorded. For example, a client implementing
     * WorkflowServices2 and WorkflowServices3 but not 4 or 5 yields {1, 2, 3}, and the version 4
     * and 5 features are reported as unavailable.
     */
    private static LiveWorkflowServices createWorkflowServices(
            SessionInfoProvider sessionInfoProvider,
            boolean permissionBackEndWorklist)
            throws FatalInitializationException
    {
        DebugUtilities.printTrace("Creating the Workflow service");
        // Any ServiceException from client creation becomes fatal, because the workflow service is
        // required.
        WorkflowServices1 workflowServices1 = null;
        try {
            workflowServices1 = createWorkflowClient(sessionInfoProvider);
        }
        catch (ServiceException e) {
            throw new FatalInitializationException(
                    "Could not call LiveWorklistDataServiceUtils.createWorklistClient1() due to an " + e
                            + ". Is the worklist service is down?" + RESTART_IV_WARNING, e);
        }

        // Version 1 is always present once the client exists; higher versions are added only by
        // the instanceof checks below.
        Set<Integer> supportedVersions = new HashSet<Integer>();
        supportedVersions.add(1);

        // Stays null unless version 2 is available and the lookup succeeds; LiveWorkflowServices
        // receives null in every other case.
        List<String> dicatatingUsers = null;

        // Dictating users are fetched only through the version 2 interface, so this call happens
        // inside the version 2 check.
        if (workflowServices1 instanceof WorkflowServices2) {
            supportedVersions.add(2);
            dicatatingUsers = extractDictatingUsers(workflowServices1, permissionBackEndWorklist);
        }
        else {
            DebugUtilities.printTrace("WorkflowServices version 2 is not available on this server. " +
                    "Reserve dictation by user will not be available.");
        }

        if (workflowServices1 instanceof WorkflowServices3) {
            supportedVersions.add(3);
        }
        else {
            DebugUtilities.printTrace("WorkflowServices version 3 is not available on this server. " +
                    "Marking a case for third party addendum functionality will not be available.");
        }

        if (workflowServices1 instanceof WorkflowServices4) {
            supportedVersions.add(4);
        }
        else {
            DebugUtilities.printTrace("WorkflowServices version 4 is not available on this server. " +
                    "Signing report and addendum functionality will not be available.");
        }

        if (workflowServices1 instanceof WorkflowServices5) {
            supportedVersions.add(5);
        }
        else {
            DebugUtilities.printTrace("WorkflowServices version 5 is not available on this server. " +
                    "Long Term Parking and Order Linking functionality will not be available.");
        }


        // The same provider, the detected version set and the possibly null user list are passed
        // on.
        return new LiveWorkflowServices(sessionInfoProvider, supportedVersions, dicatatingUsers);
    }

    /**
     * Returns null when the user lacks the back-end worklist permission or when the server call
     * fails. The caller has already checked that the client is a WorkflowServices2, which makes
     * the cast below succeed.
     */
    private static List<String> extractDictatingUsers(
            WorkflowServices1 workflowServices1,
            boolean permissionBackEndWorklist)
    {

        // Checking the permission first avoids a server call whose result the user could not use.
        if (permissionBackEndWorklist == false) {
            DebugUtilities.printTrace("User does not have the privilege to get the list of dictating users." +
                    " The list won't be available.");
            return null;
        }

        try {
            return ((WorkflowServices2) workflowServices1).getDictatingUsers();
        }
        catch (ServiceException e) {
            // The failure is logged and not rethrown, so initialization continues without
            // reservation for other radiologists.
            DebugUtilities.printException("Unable to get the dictating users from the service. " +
                    "Reservation for other radiologists will not be available." + RESTART_IV_WARNING, e);
        }

        return null;
    }

    /**
     * Runs in a background task. A failure to create the client is fatal. Service properties are
     * read only from version 2 clients, and each property is checked for type before being stored.
     * Without version 2, serviceProperties stays null for LiveWorklistServices.
     */
    private static LiveWorklistServices createWorklistServices(SessionInfoProvider sessionInfoProvider)
            throws FatalInitializationException
    {
        WorklistServices1 worklistServices1 = null;
        try {
            worklistServices1 = createWorklistClient(sessionInfoProvider);
        }
        catch (ServiceException e) {
            throw new FatalInitializationException(
                    "Could not call LiveWorklistDataServiceUtils.createWorklistClient()." +
                            " Is the worklist service is down?" + RESTART_IV_WARNING, e);
        }

        Set<Integer> supportedVersions = new HashSet<Integer>();
        // Version 1 is implied by a successful client creation; versions 2 to 4 depend on the
        // client's interfaces.
        supportedVersions.add(1);

        Map<String, Object> serviceProperties = null;

        if (worklistServices1 instanceof WorklistServices2) {
            supportedVersions.add(2);
            // The properties are copied into a new HashMap because validateServiceProperties
            // writes checked values back into the map it receives.
            Map<String, Object> uncheckedServiceProperties = new HashMap<String, Object>(extractServiceProperties(
                    worklistServices1));
            // Printing happens before validation, so the trace shows the raw server values rather
            // than the replaced ones.
            printServiceProperties(uncheckedServiceProperties);
            validateServiceProperties(uncheckedServiceProperties);
            // The map is wrapped only after validation has finished writing into it.
            serviceProperties = CollectionUtilities.finalMap(uncheckedServiceProperties);
        }
        else {
            DebugUtilities.printTrace("WorklistServices2 is not available. Please upgrade the server to" +
                    " post 4-1-2 or higher. History tab will not be enabled.");
        }

        if (worklistServices1 instanceof WorklistServices3) {
            supportedVersions.add(3);
        }
        else {
            DebugUtilities.printTrace("WorklistServices3 is not available. IV will always query for " +
                    "reports on PatientID and AccessionNumber queries.");
        }

        if (worklistServices1 instanceof WorklistServices4) {
            supportedVersions.add(4);
        }
        else {
            DebugUtilities.printTrace("WorklistServices4 is not available. " +
                    "Long Term Parked information will not be available.");
        }

        return new LiveWorklistServices(sessionInfoProvider, supportedVersions, serviceProperties);
    }

    /**
     * Returns null if the probe fails, otherwise a delegate. A CommunicationException adds
     * "Servlet is not responding" to the trace. An UnsupportedProtocolException is treated as an
     * expected absence and gets no stack trace. Any other ServiceException is also logged with its
     * stack trace.
     */
    private static ComponentUpgraderService1 createComponentUpgraderService(
            final SessionInfoProvider sessionInfoProvider)
    {
        try {
            // The probe client is discarded; it only shows whether the service exists.
            ComponentUpgraderClient.createClientUpgraderClient(
                    sessionInfoProvider.getBaseUrl(),
                    sessionInfoProvider.getUsername(),
                    sessionInfoProvider.getSessionId());
        }
        catch (ServiceException e) {
            boolean communicationException = e instanceof CommunicationException;
            DebugUtilities.printTrace("ComponentUpgraderService1 is not supported on this server." +
                    (communicationException ? " Servlet is not responding." : ""));
            if (!(e instanceof UnsupportedProtocolException) && !communicationException) {
                DebugUtilities.printException("Unexpected exception. Is the Component Upgrader Service running?", e);
            }
            return null;
        }

        // Each delegate method goes through getClient, so calls made later in the session use the
        // session id held by the provider's tracker at call time.
        return new ComponentUpgraderService1() {
            private ComponentUpgraderService1 getClient()
                    throws UnsupportedProtocolException, ServiceException
            {
                // A new client is created on every call, using the current session id.
                return ComponentUpgraderClient.createClientUpgraderClient(
                        sessionInfoProvider.getBaseUrl(),
                        sessionInfoProvider.getUsername(),
                        sessionInfoProvider.getSessionIdTracker().getSessionId());
            }

            @Override
            public List verifyHashes(List hashes)
                    throws UnsupportedProtocolException, ServiceException
            {
                return getClient().verifyHashes(hashes);
            }

            @Override
            public InputStream download(String filename)
                    throws UnsupportedProtocolException, ServiceException
            {
                return getClient().download(filename);
            }

            @Override
            public InputStream getManifest(String arch, String jvm)
                    throws UnsupportedProtocolException, ServiceException
            {
                return getClient().getManifest(arch, jvm);
            }
        };
    }

    /**
     * Logs every property as a "| key = value" line between a header and an underline of the same
     * width. The header is 53 characters, so the underline is 53 underscores.
     */
    private static void printServiceProperties(Map<String, Object> serviceProperties)
    {
        // A null map prints nothing; createWorklistServices always passes a HashMap, so this guard
        // only matters for other callers.
        if (serviceProperties == null) {
            return;
        }

        String preString = "__________ [ WorklistServices properties ] __________";
        StringBuilder builder = new StringBuilder("\n" + preString + "\n");
        for (Map.Entry<String, Object> property : serviceProperties.entrySet()) {
            builder.append("| " + property.getKey() + " = " + property.getValue() + "\n");
        }

        // The underline is built from the header's length, so the two stay the same width if the
        // header text changes.
        StringBuilder underScoreLine = new StringBuilder(preString.length());
        for (int i = 0; i < preString.length(); i++) {
            underScoreLine.append("_");
        }

        builder.append(underScoreLine + "\n");

        DebugUtilities.printTrace(builder.toString());
    }

    /**
     * Replaces each known property in place with a checked value or a default. For example, when
     * the server sent nothing and the map is empty, "In Progress Statuses" and both mappings
     * become null, the boolean flags become false, and the time range becomes 48. Keys not named
     * here stay as the server sent them.
     */
    private static void validateServiceProperties(Map<String, Object> serviceProperties)
    {
        // A value that is missing or holds anything other than a list of strings is stored as
        // null, and the key is still written.
        List<String> inProgressStatuses = extractInProgressStatuses(serviceProperties);
        serviceProperties.put("In Progress Statuses", inProgressStatuses);

        // Passing false for missingIsFalse still yields false when the key is absent, but also
        // logs an error. Required flags are passed false so that their absence is reported.
        boolean inProgressSupport = extractBooleanValue(
                "In Progress Query Support",
                serviceProperties, false);
        serviceProperties.put("In Progress Query Support", inProgressSupport);

        boolean dictatingSupport = extractBooleanValue("Dictated Query Support",
                serviceProperties, false);
        serviceProperties.put("Dictated Query Support", dictatingSupport);

        // A value of another numeric type, such as an Integer 24, is not a Long, so it is replaced
        // by the default of 48.
        long dictatedQueryMaximumTimeRangeValue = extractLongObject(serviceProperties,
                "Dictated Query Maximum Time Range",
                DEFAULT_DICTATED_QUERY_MAX_VALUE);
        serviceProperties.put("Dictated Query Maximum Time Range",
                dictatedQueryMaximumTimeRangeValue);

        // The two mappings are passed as optional, so their absence is only traced, not reported
        // as an error, and the stored value is null.
        List<List<String>> patientClassDescriptionMapping = extractListOfPairs(
                "Worklist Patient Class Description Mapping",
                serviceProperties, true);
        serviceProperties.put(
                "Worklist Patient Class Description Mapping",
                patientClassDescriptionMapping);

        List<List<String>> patientLocationDepartmentMapping = extractListOfPairs(
                "Worklist Patient Location Department Mapping",
                serviceProperties, true);
        serviceProperties.put(
                "Worklist Patient Location Department Mapping",
                patientLocationDepartmentMapping);

        // These three flags are passed as optional: a missing key quietly means false, and only a
        // value of the wrong type is reported as an error.
        boolean patientAgeQuerySupport = extractBooleanValue(
                "Computed Patient Age Query Support Property",
                serviceProperties, true);
        serviceProperties.put(
                "Computed Patient Age Query Support Property",
                patientAgeQuerySupport);

        boolean computedOrderStatusQuerySupport = extractBooleanValue(
                "ComputedOrderStatus Query Support",
                serviceProperties, true);
        serviceProperties.put(
                "ComputedOrderStatus Query Support",
                computedOrderStatusQuerySupport);

        boolean patientInsuranceTypeSupport = extractBooleanValue(
                "Patient Insurance Type Property Support",
                serviceProperties, true);
        serviceProperties.put(
                "Patient Insurance Type Property Support",
                patientInsuranceTypeSupport);
    }

    /**
     * Returns the stored Long or the default. A null or non-Long value logs an error naming the
     * received class and then falls back.
     */
    private static long extractLongObject(Map<String, Object> serviceProperties,
                                         String propertyName, long defaultValue)
    {
        Object received = serviceProperties.get(propertyName);

        if (!(received instanceof Long)) {
            DebugUtilities.printError("Could not get " + propertyName + " from the serviceProperties. " +
                    "Was expecting a " + Long.class + " got " + extractClassName(received) +
                    ". Using default value " + defaultValue);
            return defaultValue;
        }
        return (Long) received;
    }

    /**
     * Gives false in two cases: a missing key when missingIsFalse is true, which is silent, and a
     * value that is null or not a Boolean, which logs an error. Only a real Boolean is returned as
     * is.
     */
    private static boolean extractBooleanValue(String propertyName, Map<String, Object> serviceProperties,
                                               boolean missingIsFalse)
    {
        Object received =  serviceProperties.get(propertyName);

        if (received == null && missingIsFalse) {
            return false;
        }
        else if (!(received instanceof Boolean)) {
            DebugUtilities.printError("Can't get " + propertyName + " from the serviceProperties. " +
                    "Was expecting a " + Boolean.class + " got " + extractClassName(received));
            return false;
        }
        return (Boolean) received;
    }

    /**
     * Returns the list only when it is a List whose every element is a String. An empty list
     * passes. One bad element rejects the whole list, and the error logs the full contents.
     */
    private static List<String> extractInProgressStatuses(
            Map<String, Object> serviceProperties)
    {
        Object inProgressStatuses = serviceProperties.get("In Progress Statuses");
        if (!(inProgressStatuses instanceof List)) {
            DebugUtilities.printError(
                    "Can't get In Progress Statuses from the serviceProperties. " +
                            "Was expecting a " + List.class + " got " + extractClassName(inProgressStatuses));
            return null;
        }

        for (Object item : ((List<?>) inProgressStatuses)) {
            if (!(item instanceof String)) {
                DebugUtilities.printError("Can't get In Progress Statuses from the serviceProperties." +
                        " List should contain " + String.class + " found item of class " + extractClassName(item) +
                        ". Full list contents: " + inProgressStatuses);
                return null;
            }
        }

        // The cast is backed by the element check in the loop above.
        return (List<String>) inProgressStatuses;
    }

    /**
     * Accepts only a list whose entries are lists of exactly two Strings. For example,
     * [["A","B"],["C","D"]] is returned as is, while [["A"]] fails the size check and gives null.
     * A missing value with optional set to false falls through to the List check, which logs an
     * error.
     */
    private static List<List<String>> extractListOfPairs(String propertyName,
                                                        Map<String, Object> serviceProperties,
                                                        boolean optional)
    {
        Object mapping = serviceProperties.get(propertyName);

        // An absent optional property is expected on servers without it, so it is traced rather
        // than logged as an error.
        if (mapping == null && optional) {
            DebugUtilities.printTrace(propertyName + " property is not available from the service." );
            return null;
        }

        if (!(mapping instanceof List)) {
            DebugUtilities.printError("Can't get " + propertyName + " from the serviceProperties. " +
                    "Was expecting a " + List.class + " got " + extractClassName(mapping));
            return null;
        }

        for (Object pairContainer : ((List<?>) mapping)) {
            if (!(pairContainer instanceof List)) {
                DebugUtilities.printError("Can't get " + propertyName + " from the service properties." +
                        " List should contain " + List.class + ", but got item of class " +
                        extractClassName(pairContainer) +
                        ". Full list contents: " + mapping);
                return null;
            }

            List<?> pairObjectContainer = (List<?>) pairContainer;

            // An entry of the wrong size rejects the whole mapping rather than being skipped.
            if (pairObjectContainer.size() != 2) {
                DebugUtilities.printError("Can't get " + propertyName + " from the service properties." +
                        " List should contain " +
                        "pairs, but got an item containing " + pairObjectContainer.size() + "item(s). " +
                        "Full list contents: " + mapping);
                return null;
            }

            // Both elements of the pair must be Strings; the loop stops at the first element that
            // is not.
            for (int i = 0; i < 2; i++) {
                if (!(pairObjectContainer.get(i) instanceof String)) {
                    DebugUtilities.printError("Can't get " + propertyName + " from the service properties." +
                            " List should contain pairs of " + String.class + " found a pair containing item of " +
                            "class " + extractClassName(pairObjectContainer.get(i)) +
                            ". Full list contents: " + mapping);
                    return null;
                }
            }
        }

        return (List<List<String>>) mapping;
    }

    /**
     * Gives "null" for a null argument so error messages can name the received type without a null
     * check at each call site.
     */
    private static String extractClassName(Object object)
    {
        if (object == null) {
            return "null";
        }
        else {
            return object.getClass().getName();
        }
    }

    /**
     * Never returns null. A null map from the server or a ServiceException is logged and replaced
     * by an empty HashMap, so validation then fills in defaults. The caller has already checked
     * that the client is a WorklistServices2.
     */
    private static Map<String, Object> extractServiceProperties(WorklistServices1 worklistServices1)
    {
        try {
            Map<String, Object> serviceProperties = CollectionUtilities.finalMap(
                    ((WorklistServices2) worklistServices1).getServiceProperties());
            if (serviceProperties == null) {
                DebugUtilities.printError("Server sent a null ServiceProperties map.");
                serviceProperties = new HashMap<String, Object>();
            }
            return serviceProperties;
        }
        catch (ServiceException e) {
            DebugUtilities.printException("Could not get the ServiceProperties from the server." +
                    " Certain features may not work correctly." + RESTART_IV_WARNING, e);
            return new HashMap<String, Object>();
        }
    }

    /**
     * The ServiceException is left to the caller, which makes it fatal.
     */
    private static WorkflowServices1 createWorkflowClient(SessionInfoProvider sessionInfoProvider)
            throws ServiceException
    {
        return WorkflowClient.createWorkflowClient(
                sessionInfoProvider.getBaseUrl(),
                sessionInfoProvider.getUsername(),
                sessionInfoProvider.getSessionId());
    }

    /**
     * The ServiceException is left to createWorklistServices, which makes it fatal.
     */
    private static WorklistServices1 createWorklistClient(SessionInfoProvider sessionInfoProvider)
            throws ServiceException
    {
        return WorklistClient.createWorklistClient(
                sessionInfoProvider.getBaseUrl(),
                sessionInfoProvider.getUsername(),
                sessionInfoProvider.getSessionId());
    }


    /**
     * Checks whether the server supports the MPI service by trying to create a client.
     */
    private static boolean isMpiServiceSupported(SessionInfoProvider sessionInfoProvider)
    {
        // An UnsupportedProtocolException means the server lacks MPI and is only traced; any other
        // ServiceException is logged with its stack trace. Both cases return false.
        try {
            MpiClient.createMpiClient(
                    sessionInfoProvider.getBaseUrl(),
                    sessionInfoProvider.getUsername(),
                    sessionInfoProvider.getSessionId());
        }
        catch (UnsupportedProtocolException e) {
            DebugUtilities.printTrace("MPI service is *NOT* supported by server");
            return false;
        }
        catch (ServiceException e) {
            DebugUtilities.printException("Unexpected exception when creating Mpi service:" +
                            " Mpi service may be not available",
                    e);
            return false;
        }

        DebugUtilities.printTrace("MPI service is supported by server");
        return true;
    }

    /**
     * Submits the task to the executor returned by CallableUtilities; an exception thrown inside
     * the task reaches callers as an ExecutionException from Future.get.
     */
    private static <T> Future<T> doCallable(Callable<T> callable)
    {
        return CallableUtilities.getUnderlyingThreadCache().submit(callable);
    }

    /**
     * Reads the control file named by NEW_CONFIG_CONTROL_FILE from the provider's base URL; a null
     * result is turned into a fatal error by the factory that reads the Future.
     */
    private static ControlFile fetchControlFile(SessionInfoProvider sessionInfoProvider)
    {
        return ControlFileUtils.getWorklistControlFile(
                sessionInfoProvider.getBaseUrl(),
                NEW_CONFIG_CONTROL_FILE);
    }

    /**
     * Reads the futures in a fixed order: control file, then worklist services, then workflow
     * services. Each get blocks until its task ends, and a task's exception surfaces as
     * ExecutionException to the public factory.
     */
    private static WorklistDataService createLiveWorklistDataService(
            WorklistDataServiceUser worklistDataServiceUser,
            String preferenceNodePath, Notifier notifier,
            Future<ControlFile> futureControlFile,
            MpiServices1 mpiServices1,
            LiveSigningServices liveSigningServices,
            Future<LiveWorklistServices> futureLiveWorklistServices,
            Future<LiveWorkflowServices> futureLiveWorkflowServices,
            ComponentUpgraderService1 componentUpgraderService,
            MmrServiceFactory mmrServiceFactory,
            MmrServiceFactory reportTemplateServiceProvider3Factory,
            ReportConversionService1 reportConversionService1,
            OrderLinkingService orderLinkingService,
            ScannedDocumentService scannedDocumentService,
            NoteService noteService,
            RadiologistReportTemplateService1 radiologistReportTemplateService1,
            final RadiologistDictionaryService1 radiologistDictionaryService1)
            throws InterruptedException, ExecutionException, ControlFileException, FatalInitializationException
    {
        // The control file is checked first, so a missing file stops initialization before the
        // worklist and workflow results are awaited.
        ControlFile controlFile = futureControlFile.get();
        if (controlFile == null) {
            throw new FatalInitializationException("Could not get the control file.");
        }

        DebugUtilities.printTrace("InteleWorklist control file, see: " + controlFile.getFilename()
                + " for more info.");
        // The key "DEBUG" being accepted by the default DebugManager is passed to logString, so
        // the logged control file content depends on the debug settings.
        String controlFileStringRepresentation = controlFile.logString("INTELEWORKLIST",
                DebugManager.getDefault().isKeyAccepted("DEBUG"));
        DebugUtilities.printTrace("Printing out the content of the InteleWorklist control file:"
                + controlFileStringRepresentation);

        // futureLiveWorkflowServices.get() runs later, inside the constructor's argument list,
        // after the worklist services are available.
        LiveWorklistServices liveWorklistServices = futureLiveWorklistServices.get();

        return new LiveWorklistDataService(
                worklistDataServiceUser,
                preferenceNodePath,
                controlFile,
                futureLiveWorkflowServices.get(),
                liveWorklistServices,
                mpiServices1,
                liveSigningServices,
                componentUpgraderService,
                mmrServiceFactory,
                reportTemplateServiceProvider3Factory,
                reportConversionService1,
                notifier,
                orderLinkingService,
                scannedDocumentService,
                noteService,
                radiologistReportTemplateService1,
                radiologistDictionaryService1);
    }

    /**
     * Returns OrderLinkingService.TRIVIAL_INSTANCE when the probe fails, so callers never receive
     * null for this service. The probe's client is kept and handed to LiveOrderLinkingService.
     */
    private static OrderLinkingService createOrderLinkingService(SessionInfoProvider sessionInfoProvider)
    {
        OrderLinkingService1 orderLinkingService1;
        try {
            orderLinkingService1 = OrderLinkingClient.createOrderLinkingServiceClient(
                    sessionInfoProvider.getBaseUrl(),
                    sessionInfoProvider.getUsername(),
                    sessionInfoProvider.getSessionId());
        }
        catch (ServiceException e) {
            DebugUtilities.printTrace("OrderLinkingService1 is not supported on this server.");
            if (!(e instanceof UnsupportedProtocolException)) {
                DebugUtilities.printException("Unexpected exception. Is the worklist service web app running?", e);
            }
            // An UnsupportedProtocolException only produces the trace above; other
            // ServiceExceptions also log their stack trace.
            return OrderLinkingService.TRIVIAL_INSTANCE;
        }

        return new LiveOrderLinkingService(orderLinkingService1, sessionInfoProvider);
    }

    /**
     * Returns ScannedDocumentService.NULL_INSTANCE when the probe fails. Otherwise the probe
     * client's type sets the available versions: {1} or {1, 2}. Only the version set and the
     * provider are passed on; the probe client is not kept.
     */
    private static ScannedDocumentService createScannedDocumentService(SessionInfoProvider sessionInfoProvider)
    {
        DebugUtilities.printTrace("Creating the Scanned Document Service");
        ScannedDocumentService1 scannedDocumentService1 = null;
        try {
            scannedDocumentService1 = ScannedDocumentClient.createScannedDocumentServiceClient(
                    sessionInfoProvider.getBaseUrl(),
                    sessionInfoProvider.getUsername(),
                    sessionInfoProvider.getSessionId());
        }
        catch (ServiceException e) {
            DebugUtilities.printTrace("ScannedDocumentService1 is not supported on this server.");
            if (!(e instanceof UnsupportedProtocolException)) {
                DebugUtilities.printException("Unexpected exception. Is the worklist service web app running?", e);
            }
            return ScannedDocumentService.NULL_INSTANCE;
        }

        Set<Integer> availableApiVersions = new HashSet<Integer>();
        availableApiVersions.add(1);

        if (scannedDocumentService1 instanceof ScannedDocumentService2) {
            availableApiVersions.add(2);
        }
        else {
            DebugUtilities.printTrace("ScannedDocumentService version 2 is not available on this server. " +
                    "Document conversion won't be available.");
        }

        // The version set is copied into an ImmutableSet before being handed over.
        return new LiveScannedDocumentService(sessionInfoProvider, ImmutableSet.copyOf(availableApiVersions));
    }

    /**
     * Returns NoteService.NULL_INSTANCE when the probe fails. The probe only shows that the
     * service exists; LiveNoteService gets just the provider.
     */
    private static NoteService createNoteService(SessionInfoProvider sessionInfoProvider)
    {
        DebugUtilities.printTrace("Creating the Note Service");
        try {
            NoteClient.createNoteServiceClient(
                    sessionInfoProvider.getBaseUrl(),
                    sessionInfoProvider.getUsername(),
                    sessionInfoProvider.getSessionId());
        }
        catch (ServiceException e) {
            DebugUtilities.printTrace("NoteServices1 is not supported on this server.");
            if (!(e instanceof UnsupportedProtocolException)) {
                DebugUtilities.printException("Unexpected exception. Is the worklist service web app running?", e);
            }
            return NoteService.NULL_INSTANCE;
        }
        return new LiveNoteService(sessionInfoProvider);
    }

    /**
     * Returns null, not a fallback instance, when the probe fails, so callers of this service must
     * handle null. On success, the delegate gets only the provider.
     */
    private static RadiologistReportTemplateService1 createRadiologistReportTemplateService(
            SessionInfoProvider sessionInfoProvider)
    {
        try {
            // This is just a check to see if the service is supported.
            RadiologistReportTemplateClient.
                    createRadiologistReportTemplateClient(
                            sessionInfoProvider.getBaseUrl(),
                            sessionInfoProvider.getUsername(),
                            sessionInfoProvider.getSessionId());
        }
        catch (ServiceException e) {
            DebugUtilities.printTrace("RadiologistReportTemplateService1 is not supported on this server.");
            if (!(e instanceof UnsupportedProtocolException)) {
                DebugUtilities.printException("Unexpected exception. Is the worklist service web app running?", e);
            }
            return null;
        }
        return new RadiologistReportTemplateServiceClientDelegate(sessionInfoProvider);
    }

    /**
     * Returns null when the probe fails. On success, the returned wrapper creates a new dictionary
     * client for each getDictionaryData call, using the provider's current base URL, username and
     * session id.
     */
    private static RadiologistDictionaryService1 createRadiologistDictionaryService(
            final SessionInfoProvider sessionInfoProvider)
    {
        try {
            RadiologistDictionaryServiceClient.createDictionaryClient(
                    sessionInfoProvider.getBaseUrl(),
                    sessionInfoProvider.getUsername(),
                    sessionInfoProvider.getSessionId());
        }
        catch (ServiceException e) {
            DebugUtilities.printTrace("RadiologistDictionaryServices1 is not supported on this server.");
            if (!(e instanceof UnsupportedProtocolException)) {
                DebugUtilities.printException("Unexpected exception. Is the worklist service web app running?", e);
            }
            return null;
        }

        return new RadiologistDictionaryService1() {
            @Override
            public DictionaryData getDictionaryData() throws ServiceException
            {
                return RadiologistDictionaryServiceClient.createDictionaryClient(
                        sessionInfoProvider.getBaseUrl(),
                        sessionInfoProvider.getUsername(),
                        sessionInfoProvider.getSessionId()).getDictionaryData();
            }
        };
    }
}
