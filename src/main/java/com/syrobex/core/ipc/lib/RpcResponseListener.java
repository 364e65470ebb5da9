package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.ScheduledFuture;

/**
 * A special listener of channel events that supports tracking RPC commands and processing their
 * replies.
 * 
 */
public interface RpcResponseListener {

    /**
     * The predefined and only publicly supported outcomes.
     * 
     */
    public static enum OutcomeValue
    {
        /**
         * The reply is received is accepted for normal processing and delivery into application
         * space.
         * 
         */
        ReplyAccepted,

        /**
         * The reply is received but discarded for some reason.
         * 
         */
        ReplyDiscarded,

        /**
         * No meta data is included in the reply to help uniquely identify the channel message as
         * an RPC reply.
         * 
         */
        NoMetadata,

        /**
         * Metadata is included in the message but it refers to a request type that does not expect reply
         * headers. In addition, the command definition may indicate the target response type is incompatible
         * (such as a ONE_WAY delivery mode).
         * 
         */
        NotAReply;

    }

    /**
     * The outcome reported for each inbound message; only ReplyAccepted outcomes carry the method
     * info, the command and the control.
     */
    public static interface ListenerOutcome {

        /**
         * Shared constant outcomes for the non-accepted cases, which carry no method info, command
         * or control.
         */
        public static final ListenerOutcome REPLY_DISCARDED = new ListenerOutcomeImpl(OutcomeValue.ReplyDiscarded);
        public static final ListenerOutcome NO_META_DATA = new ListenerOutcomeImpl(OutcomeValue.NoMetadata);
        public static final ListenerOutcome NOT_A_REPLY = new ListenerOutcomeImpl(OutcomeValue.NotAReply);

        /**
         * Callers can compare this value to decide whether the remaining fields are meaningful.
         */
        public OutcomeValue getOutcomeValue();

        /**
         * The method definition only needs to be present when the incoming reply is of type
         * 'ReplyAccepted'. The definition might be applied by the inbound expectations pipeline in order
         * to confirm the supported reply and its delivery mode expectations.
         * 
         */
        public Optional<ServiceApiRegistry.MethodInfo> getMethodInfo();

        /**
         * Returns the original command to which this optional reply is being processed further.
         * This request command is only defined for the 'ReplyAccepted' value.
         * 
         */
        public Optional<ProtobufAndMetadata> getCommand();

        /**
         * Returns the optional control mechanism that was registered at the time a command was issued
         * by this application instance. The return type may be one of four supported values.
         * 
         * <ul>
         * <li>RpcReplyFuture - the reply is delivered through a future
         * <li>RpcReplyQueue - the reply is delivered through a queue
         * <li>RawRpcReplyFuture - raw protobufs are delivered to a future
         * <li>RawRpcReplyQueue - raw protobufs are delivered to a queue
         * </ul>
         * 
         * <p>The control can be used to both signal the arrival of an inbound reply, but also to get access
         * to the reply body itself.
         * 
         * <p>The return type is of type BaseRpcReply so the type needs to be extracted further according
         * to the actual method definition found in the command registry.
         * 
         * <pre>
         * Method         | Reply Control     | Reply Payload Type
         * Information    | Type Requested    | Requested
         * -----------------------------------------------------------------------------
         * Present        | Future            | NONE/Command Def
         * Not-Present    | RawRpcReplyFuture | NONE/Protobuf Message 
         * </pre>
         * 
         */
        public Optional<? extends BaseRpcReply> getControl();
    }

    /**
     * A control mechanism that allow for hooking into an incoming reply (accepted by the server) once it
     * is relayed up the channel pipeline to that point.
     * 
     *
     */
    interface RpcResponseControl extends RawRpcResponseControl
    {
        /**
         * Typed controls always carry the method definition, unlike raw controls, which are
         * registered without one.
         */
        ServiceApiRegistry.MethodInfo getMethodInfo();

        /**
         * Waits for the reply and then returns, throwing any exception to the caller.
         * 
         */
        Object get() throws Exception;
    }

    /**
     * A control mechanism that allow for hooking into an incoming reply (accepted by the server) once it is relayed up the
     * channel pipeline to that point.
     * 
     */
    interface RawRpcResponseControl
    {
        /**
         * Returns the base instance of a control. Implementations of this method will need to cast appropriately
         * to be of use.
         * 
         */
        <T extends BaseRpcReply> T getRawControl();

        /**
         * Returns the request info of the registered command.
         * 
         */
        CommonStructures.RequestInfo getRequestInfo();

        /**
         * The outgoing command exactly as it was registered, so a reply can be matched back to its
         * request.
         */
        ProtobufAndMetadata getCommand();

        /**
         * Only meaningful when hasTimeout() returns true; check that first.
         */
        ScheduledFuture<?> getTimeout();

        /**
         * Presumably true when a deadline was supplied at registration; with an absent deadline
         * there may be no scheduled timeout.
         */
        boolean hasTimeout();
    }
    
    /**
     * Will be invoked when each newly received message arrives at the channel pipeline.
     * 
     */
    ListenerOutcome messageReceived(Channel channel, ProtobufAndMetadata message);
    
    /**
     * Will be invoked when the channel is closed.
     * 
     */
    void channelClosed(ChannelHandlerContext ctx);

    /**
     * Registers the outgoing command for the specified method, so that its reply is delivered through the
     * returned RpcResponseControl.
     * 
     */
    RpcResponseControl registerCommand(Channel channel, ProtobufAndMetadata outgoingCommand, ServiceApiRegistry.MethodInfo method, Optional<Long> maybeDeadline);

    /**
     * Registers a command without a method definition; its reply is delivered as raw protobufs
     * through a RawRpcReplyFuture or RawRpcReplyQueue.
     */
    RawRpcResponseControl registerRawCommand(Channel channel, ProtobufAndMetadata outgoingCommand, Optional<Long> maybeDeadline);
}
