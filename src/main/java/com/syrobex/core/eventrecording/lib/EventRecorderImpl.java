/*
 * Records structured log events. Each public recording method bundles a fixed semantic id, an
 * EventClass, a tag set and typed arguments into an argument array with prepareEvent. It then
 * sends the array through the private info/warn/error helpers to log. log asks the LogEventPolicy
 * whether to output the event, counts it in Prometheus counters labelled by its fate, and writes
 * it through the Logback logger. The shared EventRecordingMdc supplies the traceable entity and
 * the execution and application contexts that several methods read or change. The nested thread
 * factory wraps each task so that its thread renames itself, emits start and end events, and
 * cleans the MDC afterwards.
 */
package com.syrobex.core.eventrecording.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.Sets.newHashSet;
import static com.syrobex.core.eventrecording.lib.LoggingEventArgumentHelper.prepareEvent;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.ByteString;
import com.syrobex.common.eventrecording.lib.ApplicationContext;
import com.syrobex.core.eventrecording.lib.DomainValue;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.core.eventrecording.lib.EmitterArgumentFactory;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.core.eventrecording.lib.EventRecordingDomain;
import com.syrobex.common.eventrecording.lib.EventRecordingMdc;
import com.syrobex.core.eventrecording.lib.EventTag;
import com.syrobex.common.eventrecording.lib.ExecutionContext;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.common.eventrecording.lib.LogEventPolicy;
import com.syrobex.core.eventrecording.lib.NamedValue;
import com.syrobex.common.eventrecording.lib.TraceableEntity;
import com.syrobex.common.eventrecording.lib.TraceableEntityFactory;
import com.syrobex.core.eventrecording.lib.UnitValue;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ServiceAtApplication;

import io.prometheus.client.Counter;

import org.slf4j.Marker;
import org.slf4j.spi.LocationAwareLogger;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EventRecorderImpl implements EventRecorder {

  /**
   * Counts every event that reaches log, whether it is emitted or suppressed by policy, labelled
   * with argumentArray[0] as event class, a severity derived from the SLF4J level, and the fate.
   */
  private static final Counter TOTAL_LOG_EVENTS =
      Counter.build()
          .name("ims_atlas_log_events_total")
          .help("all log events handled by the event recorder, without the event ID")
          .labelNames("event_class", "severity", "fate")
          .register();

  /**
   * Gets one increment per throwable in the cause chain, so an exception wrapping two nested
   * causes adds three, each labelled with its own simple class name.
   */
  private static final Counter TOTAL_LOG_EXCEPTION =
      Counter.build()
          .name("ims_atlas_log_exceptions_total")
          .help("all log events handled by the event recorder and containing an exception, without the event ID")
          .labelNames("event_class", "severity", "fate", "exception_class")
          .register();

  /**
   * Keyed by the semantic id taken from argumentArray[1], so each distinct id passed in grows its
   * own time series.
   */
  private static final Counter TOTAL_LOG_EVENTS_IDS =
      Counter.build()
          .name("ims_atlas_log_event_ids_total")
          .help("all log event IDs handled by the event recorder")
          .labelNames("event_id", "fate")
          .register();

  /**
   * Fate label for events the policy refused; they are still counted but never written.
   */
  private static final String LABEL_POLICY_SUPPRESSED = "policy_suppressed";

  private static final String LABEL_EMITTED = "emitted";

  /**
   * Passed to prepareEvent in place of mInfoTags by the emit* remote command methods, so those
   * events do not use this instance's base tags.
   */
  private static final Set<EventTag> MINUTIA = Sets.newHashSet((EventTag) InfoGranularity.minutia);

  /**
   * Both suffixes are applied with String.format; a description "worker" yields " [worker
   * <execution id>]", and no description yields " [<execution id>]".
   */
  private static final String THREAD_ID_SUFFIX = " [%s]";
  private static final String THREAD_DESCRIPTION_AND_ID_SUFFIX = " [%s %s]";

  private final EventRecordingMdc mEventRecordingMdc;
  private final EmitterArgumentFactory mArgumentFactory;
  private final TraceableEntityFactory mTraceableEntityFactory;
  private final Protobufs mProtobufs;

  private final Logger mLogger;

  /**
   * Each of the three sets holds exactly one NarrativeType, the one for its level, because getTags
   * strips any others before adding it; only the info set keeps InfoGranularity tags.
   */
  private final Set<EventTag> mInfoTags;
  private final Set<EventTag> mWarnTags;
  private final Set<EventTag> mErrorTags;
  private final LogEventPolicy mPolicy;

  /**
   * Guice assisted-inject entry point: the owner class supplied at creation selects the Logback
   * logger. No base tags are passed, so the varargs parameter arrives as an empty array, not null,
   * and each level set starts with just its NarrativeType.
   */
  @AssistedInject
  EventRecorderImpl(
      EventRecordingMdc mdc,
      EmitterArgumentFactory argumentFactory,
      TraceableEntityFactory traceableEntityFactory,
      LoggerContext context,
      LogEventPolicy policy,
      @Assisted Class<?> owner,
      Protobufs protobufs) {
    this(mdc, argumentFactory, traceableEntityFactory, context.getLogger(owner), policy, protobufs);
  }

  private EventRecorderImpl(
      EventRecordingMdc mdc,
      EmitterArgumentFactory argumentFactory,
      TraceableEntityFactory traceableEntityFactory,
      Logger logger,
      LogEventPolicy policy,
      Protobufs protobufs,
      EventTag... baseTags) {

    // The collaborators stored here are handed unchanged to every instance derived through tag(),
    // so all derived recorders share the same MDC, factories, logger and policy.
    mEventRecordingMdc = mdc;
    mArgumentFactory = argumentFactory;
    mTraceableEntityFactory = traceableEntityFactory;
    mLogger = logger;
    mInfoTags = getTags(NarrativeType.info, baseTags);

    // Warn and error events drop every InfoGranularity tag, so granularity only ever qualifies
    // info events.
    mWarnTags = removeInfoGranularity(getTags(NarrativeType.warn, baseTags));
    mErrorTags = removeInfoGranularity(getTags(NarrativeType.error, baseTags));
    // Only the policy and protobufs are null-checked here; a null policy fails at construction
    // rather than on the first log call.
    mPolicy = checkNotNull(policy);
    mProtobufs = checkNotNull(protobufs);
  }

  /**
   * Builds a new recorder from this one's info tags minus any InfoGranularity, plus the new tags.
   * For example, base {info, minutia, X} and tag(Y) gives info {info, X, Y} and warn {warn, X, Y}.
   * An earlier granularity is therefore dropped, while one passed in this call is kept. The info
   * NarrativeType carried over is replaced per level by getTags.
   */
  @Override
  public EventRecorder tag(EventTag... tags) {
    Set<EventTag> tagSet = removeInfoGranularity(newHashSet(mInfoTags));
    tagSet.addAll(newHashSet(tags));
    return new EventRecorderImpl(
        mEventRecordingMdc,
        mArgumentFactory,
        mTraceableEntityFactory,
        mLogger,
        mPolicy,
        mProtobufs,
        tagSet.toArray(new EventTag[tagSet.size()]));
  }

  /**
   * Creates the entity through the factory, registers it in the MDC and logs it through the shared
   * private helper, then returns it to the caller.
   */
  @Override
  public TraceableEntity serviceNewTraceableEntity(final UUID classId) {
    TraceableEntity traceableEntity = mTraceableEntityFactory.create(classId);
    String narrative = "This execution context now services new traceable entity {1}";
    serviceTraceableEntity(
        EventClass.serviceNewTraceableEntity,
        traceableEntity,
        "7f09afd0-52f9-42d6-acc5-4d0b1ee2463b",
        narrative);
    return traceableEntity;
  }

  @Override
  public void serviceTraceableEntity(TraceableEntity traceableEntity) {
    String narrative = "This execution context now services existing traceable entity {1}";
    serviceTraceableEntity(
        EventClass.serviceTraceableEntity,
        traceableEntity,
        "17704edd-823c-479c-8b3c-8a2248ee2e58",
        narrative);
  }

  /**
   * Registration happens before logging, so the MDC that log hands to the policy already holds the
   * new entity when this event is evaluated.
   */
  private void serviceTraceableEntity(
      EventClass eventClass, TraceableEntity traceableEntity, String semanticUid, String narrative) {
    mEventRecordingMdc.registerTraceableEntity(traceableEntity);
    info(
        narrative,
        prepareEvent(semanticUid, eventClass, mInfoTags, newEntityArgument(traceableEntity)), null);
  }

  @Override
  public void abandonTraceableEntity() {
    // removeTraceableEntity yields null when nothing was registered; in that case no event is
    // logged.
    TraceableEntity traceableEntity = mEventRecordingMdc.removeTraceableEntity();
    String narrative = "This execution context abandons traceable entity {1}";
    if (traceableEntity != null) {
      this.info(
          narrative,
          prepareEvent(
              "9e35060a-8790-42fb-b0e8-70ce73718339",
              EventClass.abandonTraceableEntity,
              mInfoTags,
              newEntityArgument(traceableEntity)), null);
    }
  }

  /**
   * Picks between two narratives depending on whether an application context exists. The
   * three-argument form fills {1} to {3} from prepareWithExecutionContext, and the seven-argument
   * form fills {1} to {7} from prepareWithApplicationContext, in the order those helpers add them.
   */
  public void emitExecutionContextStart() {
    if (mEventRecordingMdc.getApplicationContext() == null) {
      String narrative = "Thread {1} started (id {2}, pid {3})";
      info(
          narrative,
          prepareWithExecutionContext("ef587c25-99d8-4cdf-979d-54e8c0e344aa", EventClass.emitExecutionContextStart),
          null);
    } else {
      String narrative =
          "Thread {1} started (id {2}, pid {3}). This thread belongs to "
              + "application {4} (id {5}, running id {6}) on host {7}";
      info(
          narrative,
          prepareWithApplicationContext("4b117e3a-ab89-4322-8a55-78d11e9f7034", EventClass.emitExecutionContextStart),
          null);
    }
  }

  /**
   * The finally block cleans the MDC even when logging the end event throws, so the thread's
   * recorded state never outlives its work.
   */
  public void emitExecutionContextEnd() {
    try {
      tryEmitExecutionContextEnd();
    } finally {
      mEventRecordingMdc.clean();
    }
  }

  private void tryEmitExecutionContextEnd() {
    if (mEventRecordingMdc.getApplicationContext() == null) {
      String narrative = "Thread {1} is stopping (id {2}, pid {3})";
      info(
          narrative,
          prepareWithExecutionContext("5bfc4695-d342-4804-94dd-c5468d9c597d", EventClass.emitExecutionContextEnd),
          null);
    } else {
      String narrative =
          "Thread {1} is stopping (id {2}, pid {3}). This thread belongs to "
              + "application {4} (id {5}, running id {6}) on host {7}";
      info(
          narrative,
          prepareWithApplicationContext("43ead79a-90e7-4766-8cfe-68c52c3eb56c", EventClass.emitExecutionContextEnd),
          null);
    }
  }

  /**
   * Threads made by this factory record through this recorder, so they carry its tags and logger.
   */
  @Override
  public ThreadFactory newThreadFactory(String threadDescription) {
    return new EventRecorderThreadFactory(this, threadDescription);
  }

  /**
   * Dereferences the application context without a null check, so it must only be called once one
   * is set in the MDC. The seven arguments fill {1} to {7} in order; hostname and host uuid become
   * {5}-{6}.
   */
  public void emitApplicationStart() {
    ApplicationContext applicationContext = mEventRecordingMdc.getApplicationContext();

    String narrative =
        "Application {1} (id {2}, running id {3}, pid {4}) started on host {5}-{6}. "
            + "Atlas release version is {7}";
    info(
        narrative,
        prepareEvent(
            "66a38381-4615-486e-9ec2-a0a35f88e044",
            EventClass.emitApplicationStart,
            mInfoTags,
            newArgument(InfrastructureDomain.applicationName, applicationContext.getApplicationName()),
            newArgument(InfrastructureDomain.applicationUuid, applicationContext.getApplicationId()),
            newArgument(InfrastructureDomain.applicationRunningUuid, applicationContext.getApplicationRunningId()),
            newArgument(InfrastructureDomain.pid, Integer.valueOf(mEventRecordingMdc.getExecutionContext().getPid())),
            newArgument(InfrastructureDomain.hostname, applicationContext.getHostname()),
            newArgument(InfrastructureDomain.hostUuid, applicationContext.getHostUuid()),
            newArgument(InfrastructureDomain.atlasVersion, applicationContext.getAtlasVersion().getLabel())), null);
  }

  /**
   * Mirror of emitApplicationStart with its own semantic id and event class; it has the same
   * requirement that an application context is present.
   */
  public void emitApplicationStop() {
    ApplicationContext applicationContext = mEventRecordingMdc.getApplicationContext();

    String narrative =
        "Application {1} (id {2}, running id {3}, pid {4}) on host {5}-{6} is stopping. "
            + "Atlas release version is {7}";
    info(
        narrative,
        prepareEvent(
            "c066c3d7-4e3a-4c89-a139-1cc3841c865b",
            EventClass.emitApplicationStop,
            mInfoTags,
            newArgument(InfrastructureDomain.applicationName, applicationContext.getApplicationName()),
            newArgument(InfrastructureDomain.applicationUuid, applicationContext.getApplicationId()),
            newArgument(InfrastructureDomain.applicationRunningUuid, applicationContext.getApplicationRunningId()),
            newArgument(InfrastructureDomain.pid, Integer.valueOf(mEventRecordingMdc.getExecutionContext().getPid())),
            newArgument(InfrastructureDomain.hostname, applicationContext.getHostname()),
            newArgument(InfrastructureDomain.hostUuid, applicationContext.getHostUuid()),
            newArgument(InfrastructureDomain.atlasVersion, applicationContext.getAtlasVersion().getLabel())), null);
  }

  /**
   * Requires a traceable entity in the MDC, because getTraceableEntity's result is used directly.
   * The command is attached to the entity before the event is logged. The address argument is the
   * request's destination service and application.
   */
  public void registerRemoteCommandCreation(ProtobufAndMetadata command) {
    TraceableEntity traceableEntity = mEventRecordingMdc.getTraceableEntity();

    String narrative = "Traceable entity {1} is now tracking new remote command {2} of type {3} for destination {4}";
    traceableEntity.addCreatedRemoteCommand(command);
    info(
        narrative,
        prepareEvent(
            "97d93292-24a0-4dd2-8688-fcf918a166b4",
            EventClass.registerRemoteCommandCreate,
            mInfoTags,
            newEntityArgument(traceableEntity),
            newArgument(
                InfrastructureDomain.remoteCommandId, command.getMetadata().getRequest().getCommandUuid()),
            newArgument(InfrastructureDomain.remoteCommandClassName, getCommandClassName(command)),
            newArgument(InfrastructureDomain.address, getCommandDestination(command.getMetadata().getRequest()))),
        null);
  }

  /**
   * Unlike registerRemoteCommandCreation, this leaves the traceable entity untouched and tags the
   * event only with MINUTIA.
   */
  @Override
  public void emitRemoteCommandCreation(ProtobufAndMetadata command) {
    String narrative = "Created new remote command {1} of type {2} for destination {3}";
    info(
        narrative,
        prepareEvent(
            "621b2ce9-d4b5-4f62-9a10-8c4c67598e08",
            EventClass.emitRemoteCommandCreate,
            MINUTIA,
            newArgument(
                InfrastructureDomain.remoteCommandId, command.getMetadata().getRequest().getCommandUuid()),
            newArgument(InfrastructureDomain.remoteCommandClassName, getCommandClassName(command)),
            newArgument(InfrastructureDomain.address, getCommandDestination(command.getMetadata().getRequest()))),
        null);
  }

  /**
   * Like registerRemoteCommandCreation, but it records the command as serviced and uses the
   * request's source application uuid as the address instead of the destination.
   */
  public void serviceRemoteCommand(ProtobufAndMetadata command) {
    TraceableEntity traceableEntity = mEventRecordingMdc.getTraceableEntity();

    String narrative = "Traceable entity {1} is now servicing remote command {2} of type {3} from source {4}";
    traceableEntity.addServicedRemoteCommand(command);
    info(
        narrative,
        prepareEvent(
            "66c804ed-8eda-42e1-b277-6762e3335a24",
            EventClass.serviceRemoteCommand,
            mInfoTags,
            newEntityArgument(traceableEntity),
            newArgument(
                InfrastructureDomain.remoteCommandId, command.getMetadata().getRequest().getCommandUuid()),
            newArgument(InfrastructureDomain.remoteCommandClassName, getCommandClassName(command)),
            newArgument(
                InfrastructureDomain.address, command.getMetadata().getRequest().getSourceApplicationUuid())),
        null);
  }

  /**
   * Same arguments as serviceRemoteCommand, without an entity argument and without changing the
   * entity.
   */
  @Override
  public void emitRemoteCommandServicing(ProtobufAndMetadata command) {
    String narrative = "Now servicing remote command {1} of type {2} from source {3}";
    info(
        narrative,
        prepareEvent(
            "2d9c8d27-9f8c-4ebe-81a8-6bd94b692356",
            EventClass.emitRemoteCommandService,
            MINUTIA,
            newArgument(
                InfrastructureDomain.remoteCommandId, command.getMetadata().getRequest().getCommandUuid()),
            newArgument(InfrastructureDomain.remoteCommandClassName, getCommandClassName(command)),
            newArgument(
                InfrastructureDomain.address, command.getMetadata().getRequest().getSourceApplicationUuid())),
        null);
  }

  /**
   * Public level methods all use EventClass.narrative and the tag set fixed for their level. The
   * variants taking a Throwable pass it through, so the logger and the exception counter both see
   * it.
   */
  @Override
  public void error(String semanticUid, String narrative, EmitterArgument<?>... arguments) {
    error(
        narrative,
        prepareEvent(semanticUid, EventClass.narrative, mErrorTags, arguments), null);
  }

  @Override
  public void error(
      String semanticUid,
      Throwable t,
      String narrative,
      EmitterArgument<?>... arguments) {
    error(
        narrative,
        prepareEvent(semanticUid, EventClass.narrative, mErrorTags, arguments), t);
  }

  /**
   * Info events use mInfoTags, the only level set that can still carry InfoGranularity tags.
   */
  @Override
  public void info(String semanticUid, String narrative, EmitterArgument<?>... arguments) {
    info(
        narrative,
        prepareEvent(semanticUid, EventClass.narrative, mInfoTags, arguments), null);
  }

  @Override
  public void info(
      String semanticUid,
      Throwable t,
      String narrative,
      EmitterArgument<?>... arguments) {
    info(
        narrative,
        prepareEvent(semanticUid, EventClass.narrative, mInfoTags, arguments), t);
  }

  /**
   * Warn events use mWarnTags, from which granularity tags were stripped at construction.
   */
  @Override
  public void warn(String semanticUid, String narrative, EmitterArgument<?>... arguments) {
    warn(
        narrative,
        prepareEvent(semanticUid, EventClass.narrative, mWarnTags, arguments), null);
  }

  @Override
  public void warn(
      String semanticUid,
      Throwable t,
      String narrative,
      EmitterArgument<?>... arguments) {
    warn(
        narrative,
        prepareEvent(semanticUid, EventClass.narrative, mWarnTags, arguments), t);
  }

  /**
   * The newArgument overloads only delegate to the argument factory. Primitive overloads let
   * callers pass int, long, boolean, float or double without boxing at the call site, and the unit
   * variants pair a long with an enum unit.
   */
  @Override
  public <T> DomainValue<T> newArgument(EventRecordingDomain domain, T value) {
    return mArgumentFactory.newArgument(domain, value);
  }

  @Override
  public <T> NamedValue<T> newArgument(String name, T value) {
    return mArgumentFactory.newArgument(name, value);
  }

  public <T extends Enum<T>> NamedValue<UnitValue<T>> newArgument(String name, long value, T unit) {
    return mArgumentFactory.newArgument(name, value, unit);
  }

  @Override
  public NamedValue<Integer> newArgument(String name, int value) {
    return mArgumentFactory.newArgument(name, value);
  }

  @Override
  public NamedValue<Long> newArgument(String name, long value) {
    return mArgumentFactory.newArgument(name, value);
  }

  @Override
  public NamedValue<Boolean> newArgument(String name, boolean value) {
    return mArgumentFactory.newArgument(name, value);
  }

  @Override
  public NamedValue<Float> newArgument(String name, float value) {
    return mArgumentFactory.newArgument(name, value);
  }

  public NamedValue<Double> newArgument(String name, double value) {
    return mArgumentFactory.newArgument(name, value);
  }

  @Override
  public DomainValue<Integer> newArgument(EventRecordingDomain domain, int value) {
    return mArgumentFactory.newArgument(domain, value);
  }

  public DomainValue<Long> newArgument(EventRecordingDomain domain, long value) {
    return mArgumentFactory.newArgument(domain, value);
  }

  public DomainValue<Boolean> newArgument(EventRecordingDomain domain, boolean value) {
    return mArgumentFactory.newArgument(domain, value);
  }

  public DomainValue<Float> newArgument(EventRecordingDomain domain, float value) {
    return mArgumentFactory.newArgument(domain, value);
  }

  public DomainValue<Double> newArgument(EventRecordingDomain domain, double value) {
    return mArgumentFactory.newArgument(domain, value);
  }

  @Override
  public <T extends Enum<T>> DomainValue<UnitValue<T>> newArgument(EventRecordingDomain domain, long value, T unit) {
    return mArgumentFactory.newArgument(domain, value, unit);
  }

  /**
   * Inner logging methods share the same convention: <code>argumentArray</code> is an {@link Object} array
   * whose index <code>[0]</code> contains the {@link EventClass label} and index <code>[1]</code> contains the unique ID
   * of this log statement.
   *
   * @param narrative the narrative string
   * @param argumentArray an array of packaged arguments ready to be used by the underlying logger
   * @param throwable the optional throwable, while the narrative should describe the issue as much as possible, the
   *        stack trace might sometimes provide additional details
   */
  private void info(String narrative, Object[] argumentArray, Throwable throwable) {
    // Each helper only fixes the SLF4J level integer; that integer drives the policy check, the
    // severity label and the logger call alike.
    log(LocationAwareLogger.INFO_INT, narrative, argumentArray, throwable);
  }

  private void warn(String narrative, Object[] argumentArray, Throwable throwable) {
    log(LocationAwareLogger.WARN_INT, narrative, argumentArray, throwable);
  }

  private void error(String narrative, Object[] argumentArray, Throwable throwable) {
    log(LocationAwareLogger.ERROR_INT, narrative, argumentArray, throwable);
  }

  /**
   * Outputs the log event if the policy allows it, updating the corresponding counters.
   */
  private void log(int logLevel, String narrative, Object[] argumentArray, Throwable throwable) {
    // The policy sees the level, the full argument array and the MDC. A refusal still increments
    // all counters with the suppressed fate before returning.
    if (!mPolicy.evaluateOutputPolicy(logLevel, argumentArray, mEventRecordingMdc)) {
      incMetrics(argumentArray, logLevel, throwable, LABEL_POLICY_SUPPRESSED);
      return;
    }
    incMetrics(argumentArray, logLevel, throwable, LABEL_EMITTED);
    // No marker is used. The logger's own name is passed where LocationAwareLogger expects the
    // fully qualified caller class name.
    mLogger.log((Marker) null, mLogger.getName(), logLevel, narrative, argumentArray, throwable);
  }

  /**
   * Wraps the entity under the traceableEntity domain, so every entity-related event presents it
   * the same way.
   */
  private DomainValue<TraceableEntity> newEntityArgument(TraceableEntity traceableEntity) {
    return newArgument(InfrastructureDomain.traceableEntity, traceableEntity);
  }

  /**
   * Adds thread name, thread id, pid, application name, application uuid, running uuid and
   * hostname in that order, matching placeholders {1} to {7} of the application-aware narratives.
   */
  private Object[] prepareWithApplicationContext(String semanticUid, EventClass eventClass) {
    ExecutionContext executionContext = mEventRecordingMdc.getExecutionContext();
    ApplicationContext applicationContext = mEventRecordingMdc.getApplicationContext();

    return prepareEvent(
        semanticUid,
        eventClass,
        mInfoTags,
        newArgument(InfrastructureDomain.threadName, executionContext.getThread().getName()),
        newArgument(InfrastructureDomain.threadId, Long.valueOf(executionContext.getThread().getId())),
        newArgument(InfrastructureDomain.pid, Integer.valueOf(executionContext.getPid())),
        newArgument(InfrastructureDomain.applicationName, applicationContext.getApplicationName()),
        newArgument(InfrastructureDomain.applicationUuid, applicationContext.getApplicationId()),
        newArgument(InfrastructureDomain.applicationRunningUuid, applicationContext.getApplicationRunningId()),
        newArgument(InfrastructureDomain.hostname, applicationContext.getHostname()));
  }

  /**
   * Adds only thread name, thread id and pid, matching {1} to {3} of the narratives used when no
   * application context exists.
   */
  private Object[] prepareWithExecutionContext(String semanticUid, EventClass eventClass) {
    ExecutionContext executionContext = mEventRecordingMdc.getExecutionContext();

    return prepareEvent(
        semanticUid,
        eventClass,
        mInfoTags,
        newArgument(InfrastructureDomain.threadName, executionContext.getThread().getName()),
        newArgument(InfrastructureDomain.threadId, Long.valueOf(executionContext.getThread().getId())),
        newArgument(InfrastructureDomain.pid, Integer.valueOf(executionContext.getPid())));
  }

  private static Set<EventTag> removeInfoGranularity(Set<EventTag> tags) {
    return removeAllEnums(tags, InfoGranularity.class);
  }

  /**
   * Mutates and returns the given set itself; every caller here passes a freshly built HashSet, so
   * stored tag sets are never altered through it.
   */
  private static <T extends Enum<T>> Set<EventTag> removeAllEnums(Set<EventTag> tags, Class<T> type) {
    tags.removeAll(EnumSet.allOf(type));
    return tags;
  }

  /**
   * The null branch is taken only for an explicit null array. For example, tags {warn, X} with
   * narrativeType info becomes {info, X}, because every NarrativeType constant is removed before
   * the requested one is added.
   */
  private static Set<EventTag> getTags(NarrativeType narrativeType, EventTag[] tags) {
    if (tags == null) {
      return Sets.newHashSet((EventTag) narrativeType);
    } else {
      Set<EventTag> t = Sets.newHashSet(tags);
      removeAllEnums(t, NarrativeType.class);
      t.add(narrativeType);
      return t;
    }
  }

  /**
   * Combines the request's destination service and destination application uuid into one argument
   * value.
   */
  private ServiceAtApplication getCommandDestination(CommonStructures.RequestInfo request) {
    return new ServiceAtApplication(request.getDestinationService(), request.getDestinationApplicationUuid());
  }

  /**
   * Reports the runtime class of a parsed protobuf, the ByteString class name for raw bytes, and
   * otherwise a label built from the wire ids. For example, protocol 3 and command 7 give
   * "[protocol 3, command 7]".
   */
  private String getCommandClassName(ProtobufAndMetadata command) {
    if (command.hasProtobuf()) {
      return ((Object) command.getProtobuf()).getClass().getName();
    } else if (command.hasByteString()) {
      return ByteString.class.getName();
    } else {
      CommonStructures.CommandMetadata metadata = command.getMetadata();
      return "[protocol " + metadata.getProtocolWireId() + ", command " + metadata.getCommandWireId() + "]";
    }
  }

  /**
   * Always called from within this {@link EventRecorder} by {@link ExecutionContextLifeCycleWrapper#run()}
   */
  private void overrideThreadName(String threadDescription) {
    // checkState throws IllegalStateException when the calling thread is not the thread recorded
    // in the execution context, so renaming only ever touches the context's own thread.
    ExecutionContext executionContext = mEventRecordingMdc.getExecutionContext();

    Thread currentThread = Thread.currentThread();
    String currentThreadName = currentThread.getName();
    checkState(
        currentThread == executionContext.getThread(),
        "This code should execute in thread '%s' but was executed in thread '%s'",
        executionContext.getThread().getName(),
        currentThreadName);

    String threadNameSuffix = buildSuffix(threadDescription, executionContext.getId());

    // The suffix is appended only when the name does not already end with it, so running the
    // wrapper again on the same thread does not stack suffixes. For example, "pool-1-thread-1"
    // becomes "pool-1-thread-1 [worker <id>]" once.
    if (!currentThreadName.endsWith(threadNameSuffix)) {
      currentThread.setName(currentThreadName + threadNameSuffix);
    }
  }

  private String buildSuffix(String threadDescription, UUID id) {
    // A null or empty description falls back to the id-only suffix.
    if (Strings.isNullOrEmpty(threadDescription)) {
      return String.format(THREAD_ID_SUFFIX, id);
    } else {
      return String.format(THREAD_DESCRIPTION_AND_ID_SUFFIX, threadDescription, id);
    }
  }

  /**
   * Index 1 holds the semantic id under the argument array convention documented on the inner
   * logging methods.
   */
  private static String[] eventIdLabels(Object[] argumentArray, String fate) {
    return new String[] {argumentArray[1].toString(), fate};
  }

  /**
   * Index 0 holds the event class; its toString becomes the event_class label.
   */
  private static String[] baseEventLabels(Object[] argumentArray, int logLevel, String fate) {
    return new String[] {argumentArray[0].toString(), slf4jLeveltoSeverity(logLevel), fate};
  }

  /**
   * Copies the three base labels and appends the throwable's simple class name as the fourth,
   * matching the four label names of TOTAL_LOG_EXCEPTION.
   */
  private static String[] exceptionEventLabels(String[] baseLabels, Throwable throwable) {
    final String[] labels = new String[4];
    System.arraycopy(baseLabels, 0, labels, 0, baseLabels.length);
    labels[3] = throwable.getClass().getSimpleName();
    return labels;
  }

  /**
   * Only info, warn and error reach log from this class; any other level would be labelled
   * "other".
   */
  private static String slf4jLeveltoSeverity(int logLevel) {
    switch (logLevel) {
    case LocationAwareLogger.INFO_INT:
      return "info";

    case LocationAwareLogger.WARN_INT:
      return "warn";

    case LocationAwareLogger.ERROR_INT:
      return "error";

    default:
      return "other";
    }
  }

  /**
   * Base and id counters are bumped once per event. The loop then walks getCause until it reaches
   * null, adding one exception count per link, and the loop body never runs when throwable is
   * null.
   */
  private static void incMetrics(Object[] argumentArray, int logLevel, Throwable throwable, String fate) {
    final String[] baseEventLabels = baseEventLabels(argumentArray, logLevel, fate);
    TOTAL_LOG_EVENTS.labels(baseEventLabels).inc();
    TOTAL_LOG_EVENTS_IDS.labels(eventIdLabels(argumentArray, fate)).inc();

    Throwable throwableOrCause = throwable;
    while (throwableOrCause != null) {
      TOTAL_LOG_EXCEPTION.labels(exceptionEventLabels(baseEventLabels, throwableOrCause)).inc();
      throwableOrCause = throwableOrCause.getCause();
    }
  }

  /**
   * Delegates actual thread creation to Executors.defaultThreadFactory, which supplies the
   * pool-style names that overrideThreadName later extends, and only wraps the runnable.
   */
  private static final class EventRecorderThreadFactory implements ThreadFactory {

    private final EventRecorderImpl mEventRecorder;
    private final String mOptionalThreadDescription;
    private final ThreadFactory mFactory;

    private EventRecorderThreadFactory(EventRecorderImpl eventRecorder, String optionalThreadDescription) {
      mEventRecorder = checkNotNull(eventRecorder);
      mOptionalThreadDescription = optionalThreadDescription;
      mFactory = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(Runnable r) {
      Runnable command = new ExecutionContextLifeCycleWrapper(r, mEventRecorder, mOptionalThreadDescription);
      return mFactory.newThread(command);
    }
  }

  /**
   * Runs on the new thread itself, which overrideThreadName's thread check depends on.
   */
  private static final class ExecutionContextLifeCycleWrapper implements Runnable {

    private final Runnable mRunnable;
    private final EventRecorderImpl mEventRecorder;
    private final String mThreadDescription;

    private ExecutionContextLifeCycleWrapper(
        Runnable runnable, EventRecorderImpl eventRecorder, String optionalThreadDescription) {
      mRunnable = checkNotNull(runnable);
      mEventRecorder = checkNotNull(eventRecorder);
      mThreadDescription = optionalThreadDescription;
    }

    @Override
    public void run() {
      // The rename comes first, so the start event, which reads the thread name from the execution
      // context, already shows the suffixed name.
      mEventRecorder.overrideThreadName(mThreadDescription);
      mEventRecorder.emitExecutionContextStart();
      try {
        mRunnable.run();
      } finally {
        // The end event and MDC cleanup run even when the wrapped runnable throws; the exception
        // still propagates afterwards.
        mEventRecorder.emitExecutionContextEnd();
      }
    }
  }
}
