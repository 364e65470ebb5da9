/*
 * Tracks the remote commands an acceptor is serving, keyed by command UUID, from the start request
 * through pause, unpause and stop to a final reply or a closed channel. commandReceived routes
 * each request by its stream control: a start builds a context through the factory and registers
 * it in both collections, while the other controls look up or remove the running context and
 * return an event for it. replySent counts reply bytes and, on a stopped or done reply, removes
 * the command and records its duration and any error. channelClosed drops all commands started on
 * a channel at once, and the lookup methods read the map under the same lock.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.ResponseInfo;
import com.syrobex.common.utilities.lib.CommonStructures.StreamControl;
import com.syrobex.common.utilities.lib.CommonStructures.StreamState;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.time.Clock;
import java.time.Instant;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * All state sits in two collections guarded by this object's monitor; metrics and event recording
 * run outside the lock.
 */
class CommandStreamControlMapImpl implements CommandStreamControlMap {

    /**
     * Every counter shares the same eleven base labels, so baseLabels must always yield them in
     * that order.
     */
    private static final Counter TOTAL_COMMANDS_RECEIVED = Counter.build()
        .name("ims_atlas_commands_received_total")
        .help("remote commands received by service and class")
        .labelNames("service", "destination", "channel_tag", "protocol_wire_id", "protocol_name",
                    "command_wire_id", "command_name", "command_class",
                    "command_version", "command_type", "is_invariant").register();

    /**
     * Incremented once per removed command, whether by a stop, a final reply or a closed channel;
     * handleStart first creates the command's series at zero.
     */
    private static final Counter TOTAL_COMMANDS_COMPLETED = Counter.build()
        .name("ims_atlas_commands_completed_total")
        .help("remote commands that have run to completion with or without errors " +
              "by service and class")
        .labelNames("service", "destination", "channel_tag",  "protocol_wire_id", "protocol_name",
                    "command_wire_id", "command_name", "command_class",
                    "command_version", "command_type", "is_invariant").register();

    /**
     * Uses a twelfth label, exception_class, appended to the base labels by IpcHelper; a start
     * pre-creates only the series whose exception class is the simple name Exception.
     */
    private static final Counter TOTAL_COMMANDS_COMPLETED_WITH_ERRORS = Counter.build()
        .name("ims_atlas_commands_errors_total")
        .help("remote commands that have run to completion and produced an error " +
              "by service and class")
        .labelNames("service", "destination", "channel_tag",  "protocol_wire_id", "protocol_name",
                    "command_wire_id", "command_name", "command_class",
                    "command_version", "command_type", "is_invariant",
                    "exception_class").register();

    /**
     * Incremented by explicit stop requests in handleStop and once for each context dropped in
     * channelClosed.
     */
    private static final Counter TOTAL_COMMANDS_STOPPED = Counter.build()
        .name("ims_atlas_commands_stopped_total")
        .help("remote commands stopped by request or a closed channel by service and class")
        .labelNames("service", "destination", "channel_tag",  "protocol_wire_id", "protocol_name",
                    "command_wire_id", "command_name", "command_class",
                    "command_version", "command_type", "is_invariant").register();

    /**
     * Increased by replySize for every reply sent, not only final ones, so the replies of a
     * streaming command add up.
     */
    private static final Counter TOTAL_REPLY_BYTES = Counter.build()
        .name("ims_atlas_commands_reply_bytes_total")
        .help("bytes generated as a single or stream reply for a remote command")
        .labelNames("service", "destination", "channel_tag",  "protocol_wire_id", "protocol_name",
                    "command_wire_id", "command_name", "command_class",
                    "command_version", "command_type", "is_invariant").register();

    /**
     * Unlike the counters, this histogram has no channel_tag label, so values go through
     * noChannelTagLabels before being observed.
     */
    private static final Histogram COMMANDS_COMPLETED_DURATION_SECONDS = Histogram.build()
        .name("ims_atlas_commands_completed_duration_seconds")
        .help("duration in seconds of remote commands that have run to completion " +
              "by service and class")
        .labelNames("service", "destination",  "protocol_wire_id", "protocol_name",
                    "command_wire_id", "command_name", "command_class",
                    "command_version", "command_type", "is_invariant")
        .buckets(0.1, 0.5, 1.0, 5.0, 10.0, 25.0)
        .register();

    /**
     * Divisor that turns the millisecond difference in elapsedSeconds into seconds, the unit of
     * the histogram buckets.
     */
    private static final double MILLIS_TO_SECONDS = 1_000.0;

    // The index of the channel handler instance tag in the labels produced by IpcHelper
    // as provided ChannelMetricsHandler
    private static final int CHANNEL_TAG_INDEX = 2;

    /**
     * Invariant: every UUID in mMessages also appears exactly once under its start channel in
     * mIncomingQueues.
     */
    private final Map<UUID, ServiceInvocationContext> mMessages = Maps.newHashMap();
    /**
     * For each channel, the UUIDs of the commands started on it, in start order; ArrayListMultimap
     * accepts duplicates, so removeCommand checks for them.
     */
    private final ListMultimap<Channel, UUID> mIncomingQueues = ArrayListMultimap.create();

    /**
     * Builds the metric label arrays and resolves the channel tag of a channel.
     */
    private final IpcHelper mHelper;
    /**
     * Warns about stream control requests or final replies that name a command no longer tracked.
     */
    private final EventRecorder mEventRecorder;
    /**
     * Creates the context for each start request; it is called inside the lock in handleStart.
     */
    private final ServiceInvocationContext.ServiceInvocationContextFactory mServiceContextFactory;
    /**
     * Resolves protocol and command wire ids to a message descriptor for the metric labels.
     */
    private final MessageRegistry mMessageRegistry;
    /**
     * Supplies the current instant that elapsedSeconds compares with the context's start reception
     * instant.
     */
    private final Clock mClock;

    /**
     * BaseIpcModule binds CommandStreamControlMap to this class as a singleton, so every channel
     * shares the same two collections and lock.
     */
    @Inject
    CommandStreamControlMapImpl(
            IpcHelper helper,
            EventRecorderFactory recorderFactory,
            ServiceInvocationContext.ServiceInvocationContextFactory serviceContextFactory,
            @ThisApplication MessageRegistry messageRegistry,
            Clock clock) {
        mHelper = checkNotNull(helper);
        // The recorder is created for this class and used only for the not-tracked warnings.
        mEventRecorder = recorderFactory.newEventRecorder(this.getClass());
        mServiceContextFactory = checkNotNull(serviceContextFactory);
        mMessageRegistry = checkNotNull(messageRegistry);
        mClock = checkNotNull(clock);
    }

    /**
     * Returns the event to pass to the service, or absent when a pause, unpause or stop names a
     * command no longer tracked; a start always yields an event or throws.
     */
    @Override
    public Optional<ServiceInvocationChannelEvent> commandReceived(
        ChannelHandlerContext context, ProtobufAndMetadata command) {
        final StreamControl streamControl =
            command.getMetadata().getRequest().getStreamControl();
        // Anything other than start, pause, unpause or stop is a protocol error and throws instead
        // of returning absent.
        switch (streamControl) {
            case start:
                return Optional.of(handleStart(context, command));
            // Pause and unpause share one handler, since both only route an event to the running
            // command.
            case pause:
            case unpause:
                return handlePauseAndUnpause(context, command);
            case stop:
                return handleStop(context, command);
            default:
                throw new IllegalArgumentException(
                    "Unhandled stream control command '" + streamControl + "'");
        }
    }

    /**
     * A stop counts as both completed, through removeCommand, and stopped; an unknown UUID only
     * logs a warning.
     */
    private Optional<ServiceInvocationChannelEvent> handleStop(
        ChannelHandlerContext context, ProtobufAndMetadata command) {
        final RequestInfo requestInfo = command.getMetadata().getRequest();
        final UUID commandId = requestInfo.getCommandUuid();
        // The removal happens under the lock first, so when a stop and a final reply race, only
        // one finds the context and the other sees absent.
        final Optional<ServiceInvocationContext> serviceContext = removeCommand(commandId);
        if (!serviceContext.isPresent()) {
            mEventRecorder.warn("e321e413-10fa-4a68-9d40-3682c514d6fc",
                "Received the following stream control request for a command that is not handled "
                + "anymore:\n{1}",
                mEventRecorder.newArgument(InfrastructureDomain.remoteCommand, requestInfo));
            return Optional.absent();
        }
        // Counted outside the lock, after removeCommand has already counted the completion.
        TOTAL_COMMANDS_STOPPED.labels(baseLabels(serviceContext.get())).inc();
        // The event is built from the removed context, so the service still receives the stop
        // although the command is no longer tracked.
        return Optional.of(serviceContext.get().newEvent(context, command));
    }

    private Optional<ServiceInvocationChannelEvent> handlePauseAndUnpause(
        ChannelHandlerContext context, ProtobufAndMetadata command) {
        final RequestInfo requestInfo = command.getMetadata().getRequest();
        final UUID commandId = requestInfo.getCommandUuid();

        final ServiceInvocationContext serviceContext;
        // The lock is held only for the lookup; the context may be removed by another thread
        // before newEvent runs.
        synchronized (this) {
            serviceContext = mMessages.get(commandId);
        }

        if (serviceContext == null) {
            mEventRecorder.warn("be9b4e57-af3e-4361-8c92-069a38471d15",
                "Received the following stream control request for a command that is not "
                + "handled anymore:\n{1}",
                mEventRecorder.newArgument(InfrastructureDomain.remoteCommand, requestInfo));
            return Optional.absent();
        }

        // Pause and unpause leave both collections unchanged; they only produce an event for the
        // running context.
        return Optional.of(serviceContext.newEvent(context, command));
    }

    private ServiceInvocationChannelEvent handleStart(
        ChannelHandlerContext context, ProtobufAndMetadata command) {

        final CommandMetadata cmdMetadata = command.getMetadata();
        final UUID commandId = cmdMetadata.getRequest().getCommandUuid();
        final ServiceInvocationContext serviceContext;
        synchronized (this) {
            // The context is built before the duplicate check, so a repeated start still calls the
            // factory before it fails.
            serviceContext = mServiceContextFactory.newRequestContext(context, command);
            // A second start with the same UUID throws before the running context in mMessages
            // is replaced.
            checkState(
                !mMessages.containsKey(commandId),
                "A command can be started only once");
            mMessages.put(commandId, serviceContext);
            // Keyed by the start channel, so closing that channel later finds this command.
            mIncomingQueues.put(serviceContext.getStartChannel(), commandId);
        }

        // Computed once and reused for every counter below.
        final String[] baseLabels = baseLabels(serviceContext);

        // Initiating the counters eagerly populates the registry
        // FIXME: are there class names better than "Exception" that could be used?
        TOTAL_COMMANDS_COMPLETED.labels(baseLabels).inc(0);
        // The pre-created error series uses the label Exception; an actual error later takes its
        // class from appendErrorClass.
        TOTAL_COMMANDS_COMPLETED_WITH_ERRORS.labels(
            mHelper.appendSimpleLabel(baseLabels, Exception.class.getSimpleName())).inc(0);
        TOTAL_COMMANDS_STOPPED.labels(baseLabels).inc(0);
        TOTAL_REPLY_BYTES.labels(baseLabels).inc(0);

        // Of the counters touched here, only the received counter actually increases on a start.
        TOTAL_COMMANDS_RECEIVED.labels(baseLabels).inc();

        // Built outside the lock; by now the context is already visible to other threads.
        return serviceContext.newEvent(context, command);
    }

    @Override
    public void replySent(ServiceInvocationResponseBundle responseBundle) {
        // The command to close is identified by the request UUID carried in the response.
        final ResponseInfo response = responseBundle.getResponse().getMetadata().getResponse();
        final StreamState streamState = response.getStreamState();
        final UUID commandId = response.getRequestUuid();

        final ServiceInvocationContext invocationContext =
            responseBundle.getInvocationChannelEvent().getServiceInvocationContext();
        // Labels come from the invocation event's context, so they can be built even after the
        // command has left the maps.
        final String[] labels = baseLabels(invocationContext);

        // Every reply adds its size, whether intermediate or final.
        TOTAL_REPLY_BYTES.labels(labels).inc(replySize(responseBundle.getResponse()));

        // A stopped or done reply closes the command
        if (streamState.equals(StreamState.stopped) || streamState.equals(StreamState.done)) {
            // removeCommand also counts the completion when it finds the command.
            if (!removeCommand(commandId).isPresent()) {
                mEventRecorder.warn("7aaf55e7-89af-4a80-8e6e-c66044f0d433",
                                    "Attempted to send final reply to the following non-existing "
                                    + "command:\n{1}",
                                    mEventRecorder.newArgument(
                                        InfrastructureDomain.remoteCommand,
                                        response));
            }
            // Duration is recorded even if the command was already removed, for example by a stop
            // that raced this reply.
            COMMANDS_COMPLETED_DURATION_SECONDS.labels(
                noChannelTagLabels(labels)).observe(
                    elapsedSeconds(invocationContext.getStartReceptionInstant()));

            // Errors are counted only for stopped or done replies; an error on an intermediate
            // reply is not counted here.
            if (hasError(response)) {
                TOTAL_COMMANDS_COMPLETED_WITH_ERRORS.labels(
                    mHelper.appendErrorClass(labels, response)).inc();
            }
        }
    }

    /**
     * Turns the counters' base labels into the histogram's by dropping the channel tag; it throws
     * IllegalArgumentException when the array is too short or that slot holds no channel tag,
     * which makes the observe in replySent fail.
     */
    private static String[] noChannelTagLabels(String[] labels) {
        // The message says "at least CHANNEL_TAG_INDEX items", but the check needs one more than
        // that, for example 3 items when the index is 2.
        checkArgument(labels.length > CHANNEL_TAG_INDEX,
                      "Expected labels to have at least %s items", CHANNEL_TAG_INDEX);
        final String expectedTag = labels[CHANNEL_TAG_INDEX];
        // Accepts a tag that starts with channel_ or equals untracked, the two forms treated as
        // channel tags.
        checkArgument(expectedTag.startsWith("channel_")
                      || expectedTag.equals("untracked"),
                      "Expected index %s to contain a channel tag as formatted by %s",
                      CHANNEL_TAG_INDEX, ChannelMetricsHandler.class.getSimpleName());

        // Removes one element, for example [s, d, channel_1, p, ...] becomes [s, d, p, ...].
        final String[] stripped = new String[labels.length - 1];
        // The first copy takes indices 0 and 1; the second takes all after the tag, for example
        // with 11 labels it copies 8 items from index 3 to index 2.
        System.arraycopy(labels, 0, stripped, 0, CHANNEL_TAG_INDEX);
        System.arraycopy(labels, CHANNEL_TAG_INDEX + 1,
                         stripped, CHANNEL_TAG_INDEX,
                         stripped.length - CHANNEL_TAG_INDEX);
        return stripped;
    }

    /**
     * Counts the encoded protobuf size when present, otherwise the raw bytes, and 0 when the reply
     * has neither.
     */
    private static double replySize(ProtobufAndMetadata response) {
        // When a reply has both, only the protobuf's serialized size is counted.
        if (response.hasProtobuf()) {
            return response.getProtobuf().getSerializedSize();
        }

        if (response.hasByteString()) {
            return response.getByteString().size();
        }

        return 0;
    }

    /**
     * This is the single place where completion is counted for stops and final replies.
     */
    private Optional<ServiceInvocationContext> removeCommand(UUID commandId) {
        final ServiceInvocationContext invocationContext;
        synchronized (this) {
            // Removing from mMessages first makes a second call for the same UUID return absent,
            // so each command's completion is counted once here.
            invocationContext = mMessages.remove(commandId);
            if (invocationContext == null) {
                return Optional.absent();
            }

            final Channel channel = invocationContext.getStartChannel();
            // ListMultimap.get returns a live view, so removing from it also updates
            // mIncomingQueues.
            final List<UUID> incomingCommands = mIncomingQueues.get(channel);
            // List.remove drops only the first occurrence, so the check below catches a UUID
            // queued twice on the channel.
            incomingCommands.remove(commandId);
            checkState(
                !incomingCommands.contains(commandId),
                "There must be no duplicate commands for a given channel "
                + "but %s appears more than once",
                commandId);
        }
        // The metric update runs outside the lock.
        TOTAL_COMMANDS_COMPLETED.labels(baseLabels(invocationContext)).inc();
        return Optional.of(invocationContext);
    }

    /**
     * Drops every command started on the channel and returns their contexts; each counts as both
     * completed and stopped without going through removeCommand.
     */
    @Override
    public List<ServiceInvocationContext> channelClosed(Channel channel) {
        final List<ServiceInvocationContext> removedElements = Lists.newArrayList();
        synchronized (this) {
            // Scans every tracked command, so the cost grows with the total count rather than with
            // the channel's own commands.
            final Iterator<ServiceInvocationContext> iterator = mMessages.values().iterator();
            while (iterator.hasNext()) {
                final ServiceInvocationContext element = iterator.next();
                if (element.getStartChannel().equals(channel)) {
                    removedElements.add(element);
                    iterator.remove();
                }
            }
            // removeAll returns the channel's UUID list, which is empty when no command was
            // started on it.
            final List<UUID> removedCommands = mIncomingQueues.removeAll(channel);
            // After the iterator pass, no removed UUID should remain in mMessages; finding one
            // means the two collections had diverged.
            checkState(!mMessages.keySet().removeAll(removedCommands),
                "At least one of the commands associated to channel '%s' was still referenced",
                channel);
        }
        // Metrics are updated outside the lock, once per removed context.
        removedElements.stream().forEach(e -> {
            final String[]  labels = baseLabels(e);
            TOTAL_COMMANDS_COMPLETED.labels(labels).inc();
            TOTAL_COMMANDS_STOPPED.labels(labels).inc();
        });

        return removedElements;
    }

    @Override
    public Optional<ServiceInvocationContext> getServiceContext(UUID id) {
        final Optional<ServiceInvocationContext> optional;
        synchronized (this) {
            // fromNullable turns a UUID that is not tracked into absent.
            optional = Optional.fromNullable(mMessages.get(id));
        }
        return optional;
    }

    @Override
    public List<ServiceInvocationContext> serviceContextsForRequest(
            Class<? extends Message> requestClass) {

        final List<ServiceInvocationContext> channels = Lists.newArrayList();
        synchronized (this) {
            // Matches subtypes as well: a context whose request class is assignable to
            // requestClass is included, and a context with no request class is skipped.
            for (final ServiceInvocationContext context : mMessages.values()) {
                final Optional<Class<? extends Message>> requestType = context.getRequestClass();
                if (requestType.isPresent()
                    && requestClass.isAssignableFrom(requestType.get())) {
                    channels.add(context);
                }
            }
        }
        // The list is a new copy filled under the lock, so the caller can iterate it while
        // commands come and go.
        return channels;
    }

    @Override
    public boolean isRequestServiced(UUID id) {
        final ServiceInvocationContext serviceInvocationContext;
        synchronized (this) {
            serviceInvocationContext = mMessages.get(id);
        }
        if (serviceInvocationContext == null) {
            return false;
        }
        // Reads the stream control of the context's last invocation event, outside the lock.
        final StreamControl streamControl =
            serviceInvocationContext.getLastInvocationEvent().getRequestInfo().getStreamControl();
        // A paused command is still tracked but reports false; a null UUID lookup also gives
        // false.
        return EnumSet.of(StreamControl.start, StreamControl.unpause).contains(streamControl);
    }

    /**
     * Delegates to IpcHelper; noChannelTagLabels relies on the channel tag being at index 2 of the
     * result.
     */
    private String[] baseLabels(ServiceInvocationContext context) {
        final CommandMetadata metadata = context.getStartRequestMetadata();

        // An unknown protocol or command wire id gives an absent descriptor instead of failing the
        // metric update.
        final Optional<Descriptor> descriptor = Optional.fromNullable(
            mMessageRegistry.getDescriptorByCommandIds(
                metadata.getProtocolWireId(),
                metadata.getCommandWireId())
            .orElse(null));

        // A context without a request message passes absent to the label builder.
        final Optional<Message> request =
            context.hasRequestMessage() ? context.getRequestMessage() : Optional.absent();

        return mHelper.baseAcceptorLabels(
            metadata,
            mHelper.getChannelTag(context.getStartChannel()),
            descriptor,
            request);
    }

    private static boolean hasError(ResponseInfo response) {
        // A missing response counts as no error.
        if (response == null) {
            return false;
        }
        return response.hasError();
    }

    private double elapsedSeconds(Instant start) {
        // Millisecond difference divided by 1000, for example 1500 ms gives 1.5 s; clock skew can
        // make this negative.
        return (mClock.instant().toEpochMilli() - start.toEpochMilli()) / MILLIS_TO_SECONDS;
    }

}
