/*
 * Client side of RPC: a dynamic-proxy handler turns each Java method call into a protobuf command
 * with synchronous request metadata, and a raw path writes commands that already carry metadata.
 * Every command is first registered with the RpcResponseListener, with an optional per-command
 * timeout, so a reply can be matched, and is then written to the Netty channel. A WriteListener on
 * the write future counts emissions and, on cancellation or failure, feeds a failure reply to the
 * same listener so the waiting caller completes. Channel-only construction leaves destination,
 * source and registry absent, so only the raw path can work then.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.ClientInfoMessage;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.ipc.lib.RpcResponseListener.RawRpcResponseControl;
import com.syrobex.core.ipc.lib.RpcResponseListener.RpcResponseControl;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.prometheus.client.Counter;

import java.lang.reflect.Method;
import java.util.UUID;

public class RpcInvocationHandlerImpl implements RpcInvocationHandler, RawRpcInvocationHandler {

    /**
     * Attached to every write; a successful write needs no further action because the real reply
     * arrives later through the listener.
     */
    private static final class WriteListener implements ChannelFutureListener {

        private final Protobufs mProtobufs;
        private final IpcHelper mHelper;
        private final RpcResponseListener mListener;
        private final ProtobufAndMetadata mCommand;

        /**
         * Static, so each counter is registered once per class load; the label values passed to
         * labels() must match these twelve names in count.
         */
        private static final Counter TOTAL_COMMANDS_EMITTED = Counter.build()
            .name("ims_atlas_commands_emission_total")
            .help("remote commands issued by a client")
            .labelNames(new String[]{"service", "destination", "channel_tag", "stream_control", "protocol_wire_id",
                "protocol_name", "command_wire_id", "command_name", "command_class", "command_version",
                "command_type", "is_invariant"})
            .register();

        private static final Counter TOTAL_COMMANDS_EMISSION_CANCELLED = Counter.build()
            .name("ims_atlas_commands_emission_cancelled_total")
            .help("remote commands issued by a client that were cancelled before being sent")
            .labelNames(new String[]{"service", "destination", "channel_tag", "stream_control", "protocol_wire_id",
                "protocol_name", "command_wire_id", "command_name", "command_class", "command_version",
                "command_type", "is_invariant"})
            .register();

        /**
         * Has a thirteenth label, exception_class, which appendThrowableClass adds to the base
         * labels.
         */
        private static final Counter TOTAL_COMMANDS_EMISSION_ERROR = Counter.build()
            .name("ims_atlas_commands_emission_error_total")
            .help("remote commands issued by a client that failed from being sent")
            .labelNames(new String[]{"service", "destination", "channel_tag", "stream_control", "protocol_wire_id",
                "protocol_name", "command_wire_id", "command_name", "command_class", "command_version",
                "command_type", "is_invariant", "exception_class"})
            .register();

        private WriteListener(Protobufs protobufs,
                             IpcHelper ipcHelper,
                             ProtobufAndMetadata command,
                             RpcResponseListener listener) {
            mProtobufs = protobufs;
            mHelper = ipcHelper;
            mCommand = command;
            mListener = listener;
        }

        @Override
        public void operationComplete(ChannelFuture future) {
            Channel channel = future.channel();
            // Built once and shared by all three counters so their label values agree.
            String[] baseLabels = mHelper.baseConnectorEmissionLabels(mCommand, mHelper.getChannelTag(channel));
            // Incremented for every completed write, successful or not, so the cancelled and error
            // counters count subsets of this one.
            TOTAL_COMMANDS_EMITTED.labels(baseLabels).inc();
            if (future.isSuccess()) {
                // Successfully wrote the request on the wire-- nothing to do
                return;
            }

            RequestInfo requestInfo = mCommand.getMetadata().getRequest();
            // Checked before the cause so a cancellation is reported with its own exception type
            // and counter rather than as a generic failure.
            if (future.isCancelled()) {
                TOTAL_COMMANDS_EMISSION_CANCELLED.labels(baseLabels).inc();
                CommandMetadata metadata = mProtobufs.newFailureMetadata(requestInfo,
                        new RequestWriteCancelledException("Write requested for the following command was cancelled:\n" + requestInfo));
                mListener.messageReceived(channel, new ProtobufAndMetadata(metadata, (Message) null));
                return;
            }

            // A done, unsuccessful and uncancelled Netty future always has a cause; the check
            // makes a violation fail with that message.
            Throwable cause = Preconditions.checkNotNull(future.cause(),
                    "A completed future can only be successful, cancelled, or failed with a cause");
            TOTAL_COMMANDS_EMISSION_ERROR.labels(mHelper.appendThrowableClass(baseLabels, cause)).inc();
            CommandMetadata metadata =
                    mProtobufs.newFailureMetadata(requestInfo, new RequestWriteFailedException(
                            "Write requested for the following command failed:\n" + requestInfo, future.cause()));
            // The failure reply wraps the original write cause inside RequestWriteFailedException.
            mListener.messageReceived(null, new ProtobufAndMetadata(metadata, (Message) null));
        }

    }

    private final Channel mChannel;
    /**
     * Destination, source application and registry are absent when built through the channel-only
     * constructor.
     */
    private final Optional<ServiceAtApplication> mDestination;
    private final Optional<UUID> mSourceApplication;
    private final Optional<ClientInfoMessage> mClientInfo;
    private final Optional<ServiceApiRegistry> mRegistry;
    private final RpcResponseListener mListener;
    private final Protobufs mProtobufs;
    private final IpcHelper mHelper;
    private final RemoteCommandTimeoutProvider mTimeoutProvider;

    private final EventRecorder mEventRecorder;

    /**
     * Channel-only form: only writeRawCommand is usable, because invoke calls get() on the absent
     * registry and destination and Guava's Optional then throws IllegalStateException.
     */
    @AssistedInject
    RpcInvocationHandlerImpl(@Assisted Channel channel, RpcResponseListener listener, Protobufs protobufs, IpcHelper helper,
                                 RemoteCommandTimeoutProvider timeoutProvider, EventRecorderFactory eventRecorderFactory) {
        this(channel, Optional.<ServiceAtApplication>absent(), Optional.<UUID>absent(), Optional.<ClientInfoMessage>absent(),
                Optional.<ServiceApiRegistry>absent(), listener, protobufs, helper, timeoutProvider, eventRecorderFactory);
    }

    /**
     * Full form used for proxied method calls; all assisted values except client info become
     * present.
     */
    @AssistedInject
    RpcInvocationHandlerImpl(@Assisted Channel channel,
                                 @Assisted ServiceAtApplication destination,
                                 @Assisted UUID sourceApplication,
                                 @Assisted Optional<ClientInfoMessage> clientInfo,
                                 ServiceApiRegistry registry,
                                 RpcResponseListener listener,
                                 Protobufs protobufs,
                                 IpcHelper helper,
                                 RemoteCommandTimeoutProvider timeoutProvider,
                                 EventRecorderFactory eventRecorderFactory) {
        this(channel, Optional.of(destination), Optional.of(sourceApplication), clientInfo,
                Optional.of(registry), listener, protobufs, helper, timeoutProvider, eventRecorderFactory);
    }

    private RpcInvocationHandlerImpl(Channel channel,
                                     Optional<ServiceAtApplication> destination,
                                     Optional<UUID> sourceApplication,
                                     Optional<ClientInfoMessage> clientInfo,
                                     Optional<ServiceApiRegistry> registry,
                                     RpcResponseListener listener,
                                     Protobufs protobufs,
                                     IpcHelper helper,
                                     RemoteCommandTimeoutProvider timeoutProvider,
                                     EventRecorderFactory eventRecorderFactory) {
        mProtobufs = checkNotNull(protobufs);
        mDestination = checkNotNull(destination);
        mListener = checkNotNull(listener);
        mChannel = checkNotNull(channel);
        mRegistry = checkNotNull(registry);
        mSourceApplication = checkNotNull(sourceApplication);
        mClientInfo = checkNotNull(clientInfo);
        mHelper = checkNotNull(helper);
        mTimeoutProvider = checkNotNull(timeoutProvider);
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
    }

    /**
     * The mapper turns the proxy arguments into a command message, a closed channel is rejected
     * before anything is registered, metadata is added, and the command is registered and written;
     * the proxy caller receives what the response control's get returns.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        Message m = mRegistry.get().getMapper(method).toMessage(args);
        assertChannel(m.getClass());
        MethodInfo methodInfo = mRegistry.get().getInfo(method);
        ProtobufAndMetadata p = newProtobufAndMetadata(m, methodInfo);
        mEventRecorder.emitRemoteCommandCreation(p);
        RpcResponseControl responseControl = (RpcResponseControl) internalWrite(p, Optional.of(methodInfo));
        return responseControl.get();
    }

    /**
     * The command must already carry complete metadata since none is added here. The unchecked
     * cast means a wrong T surfaces as a ClassCastException at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseRpcReply> T writeRawCommand(ProtobufAndMetadata command) throws IpcException {
        assertChannel(command.getProtobuf().getClass());
        RawRpcResponseControl rawResponseControl = internalWrite(command, Optional.<MethodInfo>absent());
        T control = (T) rawResponseControl.getRawControl();
        return control;
    }

    /**
     * A response control of type RpcReplyQueue, or a subtype, gets stream metadata; every other
     * method gets single-reply synchronous metadata.
     */
    private ProtobufAndMetadata newProtobufAndMetadata(Message m, MethodInfo methodInfo) {
        if (methodInfo.hasResponseControl()
                && RpcReplyQueue.class.isAssignableFrom(methodInfo.getResponseControlType())) {
            return new ProtobufAndMetadata(mProtobufs.newSynchronousStreamMetadataWithoutContext(
                    mDestination.get(), m, mSourceApplication.get(), mClientInfo), m);
        }
        return new ProtobufAndMetadata(mProtobufs.newSynchronousMetadataWithoutContext(
                mDestination.get(), m, mSourceApplication.get(), mClientInfo), m);
    }

    /**
     * The command is registered before it is written so that an immediate reply, or a failure from
     * the WriteListener, finds it already known to the listener. With method info, registerCommand
     * is used; raw writes use registerRawCommand.
     */
    private RawRpcResponseControl internalWrite(ProtobufAndMetadata command, Optional<MethodInfo> methodInfo) {
        Optional<Long> timeoutMillis = mTimeoutProvider.getTimeoutMillis(command);
        RawRpcResponseControl responseControl;
        if (methodInfo.isPresent()) {
            responseControl = mListener.registerCommand(mChannel, command, methodInfo.get(), timeoutMillis);
        } else {
            responseControl = mListener.registerRawCommand(mChannel, command, timeoutMillis);
        }

        ChannelFuture writeFuture = mHelper.writeWithThrowingListener(mChannel, command);
        // The WriteListener shares the response listener, so write cancellation or failure
        // completes the same registered control.
        writeFuture.addListener(new WriteListener(mProtobufs, mHelper, command, mListener));
        return responseControl;
    }

    /**
     * Throws InvocationOnClosedChannelException naming the command class when the channel is not
     * active; the message is not otherwise used.
     */
    private void assertChannel(Class<? extends Message> message) throws InvocationOnClosedChannelException {
        if (!mChannel.isActive()) {
            throw new InvocationOnClosedChannelException("Unable to issue command ["
                    + message.getName() + "]: channel is not connected");
        }
    }

}
