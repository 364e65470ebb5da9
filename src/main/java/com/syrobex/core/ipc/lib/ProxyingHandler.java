/*
 * Netty inbound handler that forwards service requests to a channel chosen by ProxyMessageSender
 * and routes the responses back to the requester. A supported request is queued with its
 * destination channel before it is written, and a listener then logs the write outcome and
 * dequeues failed writes and stop requests. A response is matched to the queue by request UUID and
 * written back on the requester's channel, and a final stream state removes the entry. Unsupported
 * requests and unmatched responses are passed upstream. When a channel closes, requests forwarded
 * on it get failure replies and the sender is told which requests were affected.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.AtlasChannelMessageEvent;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.StreamControl;
import com.syrobex.common.utilities.lib.CommonStructures.StreamState;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.ipc.lib.ProxyMessageQueue.ProxyMessageQueueItem;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

public class ProxyingHandler extends SimpleChannelInboundHandler<AtlasChannelMessageEvent> implements
        AtlasChannelInboundHandler<AtlasChannelMessageEvent> {

    private final Protobufs mProtobufs;
    private final ProxyMessageQueue mMessageQueue;
    private final ProxyMessageSender mProxyMessageSender;
    private final IpcHelper mIpcHelper;
    private final EventRecorder mEventRecorder;

    @Inject
    ProxyingHandler(ProxyMessageSender messageSender,
            ProxyMessageQueue messageQueue,
            IpcHelper helper,
            Protobufs protobufs,
            EventRecorderFactory recorderFactroy) {

        super();

        mProxyMessageSender = Preconditions.checkNotNull(messageSender);
        mProtobufs = Preconditions.checkNotNull(protobufs);
        mMessageQueue = Preconditions.checkNotNull(messageQueue);
        mIpcHelper = Preconditions.checkNotNull(helper);
        // Each handler gets its own recorder, created by the factory for this handler's class.
        mEventRecorder = Preconditions.checkNotNull(recorderFactroy).newEventRecorder(getClass());
    }

    /**
     * Purges the queue before notifying the sender, so handleChannelClosed receives the request
     * info of exactly the items forwarded on this channel. Requests that merely arrived on this
     * channel are dropped by the purge without any reply.
     */
    @Override
    public void channelInactive(final ChannelHandlerContext ctx) {

        // Send reply to any local requests.
        Collection<ProxyMessageQueueItem> queueItems = mMessageQueue.clearRequestByChannelContext(ctx);
        for (ProxyMessageQueueItem item : queueItems) {
            // A separate exception is built for each item; writeFailureResponse sends it back on
            // behalf of that item's request event.
            Exception error = new ProxyingException("Channel " + ctx.channel() + " was closed");
            ServiceInvocationChannelEvent event = item.getRequestEvent();
            mIpcHelper.writeFailureResponse(event, error);
        }

        // let the proxy message sender know about the event
        mProxyMessageSender.handleChannelClosed(getRequestInfo(queueItems));

        // Propagates the close so later handlers in the pipeline also see it.
        ctx.fireChannelInactive();

    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, AtlasChannelMessageEvent event) {

        // Delegates to messageReceived and passes the channel's event loop as the executor.
        messageReceived(ctx.channel().eventLoop(), ctx, event);
    }

    @Override
    public void messageReceived(Executor executor, ChannelHandlerContext ctx, AtlasChannelMessageEvent event) {

        ProtobufAndMetadata pam = event.getMessageEvent();
        CommandMetadata metadata;

        metadata = pam.getMetadata();
        // Request metadata is checked first, so a message that carries both is handled as a
        // request. It is cast to ServiceInvocationChannelEvent, so a request that arrives as
        // another event type throws ClassCastException.
        if (metadata.hasRequest()) {

            ServiceInvocationChannelEvent invocationEvent = (ServiceInvocationChannelEvent) event;
            mIpcHelper.assertEventChannel(ctx, invocationEvent);
            handleRequest(ctx, invocationEvent);
            return;
        }
        if (metadata.hasResponse()) {

            // Responses are routed using the event's ProtobufAndMetadata payload.
            ProtobufAndMetadata protobufEvent = pam;
            handleResponse(ctx, protobufEvent);
            return;
        }
        // A message with neither request nor response metadata ends in an exception that
        // propagates out of the read, rather than being passed upstream.
        throw new IllegalArgumentException("Unsupported message:\n" + pam);
    }

    /**
     * Unmatched responses are passed upstream as the bare ProtobufAndMetadata payload, not as the
     * original channel event.
     */
    private void handleResponse(ChannelHandlerContext ctx,
            ProtobufAndMetadata pam) {

        boolean responseForwarded = forwardResponse(pam);
        if (!responseForwarded) {

            mEventRecorder.info("bdfc5f97-9a88-41fa-8b0e-a4719ddb14b5",
                    "Did not forward response for message {1}.  Sending upstream.",
                    mEventRecorder.newArgument(InfrastructureDomain.remoteCommand, pam));
            ctx.fireChannelRead(pam);
        }
    }

    private void handleRequest(ChannelHandlerContext ctx,
            ServiceInvocationChannelEvent event) {

        ProtobufAndMetadata pam = event.getMessageEvent();
        // isSupported is checked before anything is queued, so an unsupported request leaves no
        // queue entry behind.
        if (!mProxyMessageSender.isSupported(pam.getMetadata())) {
            // let upstream handlers deal with unsupported messages
            ctx.fireChannelRead(event);
            return;
        }
        // A request with a body is always forwarded. A request without one is forwarded only for
        // pause, unpause or stop; for example, a body-less start request throws
        // IllegalArgumentException.
        if (pam.hasProtobuf()) {
            forwardRequest(event);
        } else if (EnumSet.of(StreamControl.pause, StreamControl.unpause, StreamControl.stop).contains(
                pam.getMetadata().getRequest().getStreamControl())) {
            forwardRequest(event);
        } else {
            throw new IllegalArgumentException("Unsupported request having no protobuf:\n" + pam);
        }
    }

    /**
     * Collects into a set, so duplicate request info appears only once in the collection given to
     * the sender.
     */
    private Collection<RequestInfo> getRequestInfo(Collection<ProxyMessageQueueItem> expiredItems) {

        Set<RequestInfo> requestInfo = Sets.newHashSet();
        for (ProxyMessageQueueItem item : expiredItems) {
            requestInfo.add(item.getRequestEvent().getRequestInfo());
        }
        return requestInfo;
    }

    private void forwardRequest(ServiceInvocationChannelEvent event) {

        ProtobufAndMetadata requestPam = event.getMessageEvent();
        RequestInfo request = event.getRequestInfo();
        CommandMetadata responseMetadata;

        try {
            Channel destinationChannel = mProxyMessageSender.getForwardChannel(requestPam.getMetadata(),
                    requestPam.getProtobuf());

            // Queued before the write so that a quick response, or the failure listener, finds the
            // entry. The listener's removeItem fails with IllegalStateException if the entry is
            // missing.
            mMessageQueue.addRequest(event, destinationChannel);
            mIpcHelper.writeWithThrowingListener(destinationChannel, requestPam).addListener(
                    new RequestChannelFutureListener(mEventRecorder,
                            mMessageQueue,
                            request,
                            event.getCurrentChannel(),
                            mIpcHelper,
                            mProtobufs));
        } catch (IpcException e) {
            // getForwardChannel runs before addRequest, so when it throws nothing has been queued,
            // and the failure reply goes straight back to the requester.
            responseMetadata = mProtobufs.newFailureMetadata(request, e);
            ServiceInvocationResponseBundle responseBundle = event.newResponseBundle().attachResponse(
                    new ProtobufAndMetadata(responseMetadata, (Message) null));
            mIpcHelper.writeWithThrowingListener(event.getCurrentChannel(), responseBundle);

        }
    }

    private boolean forwardResponse(ProtobufAndMetadata responsePam) {

        UUID requestId = responsePam.getMetadata().getResponse().getRequestUuid();
        StreamState streamState = responsePam.getMetadata().getResponse().getStreamState();
        // Only done or stopped end the stream; any other state keeps the entry for further
        // responses. For example, a stream with three responses uses getItem twice, and the final
        // done response removes the entry.
        boolean removeFromQueue = (streamState == StreamState.done) || (streamState == StreamState.stopped);
        Optional<ProxyMessageQueueItem> item = removeFromQueue ? mMessageQueue.removeItem(requestId) : mMessageQueue.getItem(requestId);

        if (item.isPresent()) {
            ProxyMessageQueueItem proxyMessageQueueItem = item.get();
            ServiceInvocationChannelEvent event = proxyMessageQueueItem.getRequestEvent();
            try {
                // The sender sees the reply before it is forwarded. If it throws, the requester
                // gets a failure response instead, and true is still returned so the response
                // isn't sent upstream.
                mProxyMessageSender.handleReply(responsePam.getMetadata());
            } catch (IpcException exception) {
                mIpcHelper.writeFailureResponse(event, exception);
                mEventRecorder.info("edbefd08-cb3f-4fe8-bb83-0283566c7f9b",
                        "Sent an IpcException response for request having command ID {1}",
                        mEventRecorder.newArgument(InfrastructureDomain.requestUuid, requestId));
                return true;
            }
            ServiceInvocationResponseBundle responseBundle = event.newResponseBundle().attachResponse(responsePam);

            // This listener only logs success and cancellation; a write that fails with a cause is
            // not logged here.
            mIpcHelper.writeWithThrowingListener(event.getCurrentChannel(), responseBundle).addListener(
                    new ChannelFutureListener() {

                        @Override
                        public void operationComplete(ChannelFuture future) {

                            if (future.isSuccess()) {
                                mEventRecorder.info("a86d8b44-5a64-48c7-9bb9-9069fb57cb60",
                                        "Replied to request having command ID {1}",
                                        mEventRecorder.newArgument(InfrastructureDomain.requestUuid, requestId));
                            }

                            if (future.isCancelled()) {
                                mEventRecorder.info("bd4db5f8-c475-403f-8535-ebf2f539dbc4",
                                        "Cancelled response to request having command ID {1}",
                                        mEventRecorder.newArgument(InfrastructureDomain.requestUuid, requestId));
                            }
                        }
                    });
            return true;
        }

        mEventRecorder.info("6ce9839a-e3a0-4e1d-9bfe-fb92281807fd",
                "Response for command ID {1} is not present in proxy message queue.",
                mEventRecorder.newArgument(InfrastructureDomain.requestUuid, requestId));
        // Returning false makes handleResponse pass the payload upstream.
        return false;
    }

    /**
     * Captures the request info and the source channel when the write starts. When the write
     * completes, it logs the outcome and, on failure or for a stop request, removes the queue
     * entry.
     */
    private static class RequestChannelFutureListener implements ChannelFutureListener {

        private final EventRecorder mEventRecorder;
        private final ProxyMessageQueue mMessageQueue;
        private final Channel mSourceChannel;
        private final IpcHelper mIpcHelper;
        private final RequestInfo mRequestInfo;
        private final Protobufs mProtobufs;

        private RequestChannelFutureListener(EventRecorder eventRecorder,
                ProxyMessageQueue messageQueue,
                RequestInfo request,
                Channel sourceChannel,
                IpcHelper helper,
                Protobufs protobufs) {

            mEventRecorder = eventRecorder;
            mMessageQueue = messageQueue;
            mRequestInfo = request;
            mSourceChannel = sourceChannel;
            mIpcHelper = helper;
            mProtobufs = protobufs;
        }

        @Override
        public void operationComplete(ChannelFuture future) {

            UUID requestId = mRequestInfo.getCommandUuid();
            if (future.isSuccess()) {
                mEventRecorder.info("3e9189fd-5dd9-44c8-9e2a-ab65e28718fb",
                        "Forwarded request having command ID {1}",
                        mEventRecorder.newArgument(InfrastructureDomain.requestUuid, requestId));
                if (mRequestInfo.getStreamControl() == StreamControl.stop) {
                    // Stop requests are dropped from the queue once forwarded.
                    removeItem();
                }
                // Successful requests other than stop stay queued until a done or stopped response
                // removes them.
                return;
            }

            // Notify source of problem.
            Optional<ProxyMessageQueueItem> item = removeItem();
            ServiceInvocationChannelEvent event = item.get().getRequestEvent();
            CommandMetadata responseMetadata = mProtobufs.newFailureMetadata(event.getRequestInfo(), new ProxyingException("The proxy was unable to forward the request"));
            ServiceInvocationResponseBundle responseBundle = event.newResponseBundle().attachResponse(
                    new ProtobufAndMetadata(responseMetadata, (Message) null));
            // The failure reply goes to the source channel captured when the write began.
            mIpcHelper.writeWithThrowingListener(mSourceChannel, responseBundle);

            // Log disposition
            if (future.isCancelled()) {
                mEventRecorder.warn("58f6843b-f381-4eea-b129-4c24e94f31a0",
                        "Cancelled forwarding of request having command ID {1}",
                        mEventRecorder.newArgument(InfrastructureDomain.requestUuid, requestId));
            } else {
                // A completed netty future that is neither successful nor cancelled must have a
                // cause, so a null here is treated as a broken state.
                Preconditions.checkNotNull(future.cause(),
                        "A completed future can only be successful, cancelled, or failed with a cause");
                mEventRecorder.error("c00a3194-6ccc-4338-bea1-445a2cb911fa",
                        future.cause(),
                        "Failed with cause for request having command ID {1}",
                        mEventRecorder.newArgument(InfrastructureDomain.requestUuid, requestId));
            }
        }

        /**
         * Removes this listener's entry by command UUID and requires that it still existed.
         */
        private Optional<ProxyMessageQueueItem> removeItem() {

            Optional<ProxyMessageQueueItem> item = mMessageQueue.removeItem(mRequestInfo.getCommandUuid());
            Preconditions.checkState(item.isPresent(), "Message queue item is not present");
            return item;
        }
    }

    /**
     * Chooses where proxied requests are forwarded and is told about replies, expired requests and closed channels.
     */
    public interface ProxyMessageSender {

        /**
         * Checks if the forwarding request is supported. Primarily used to reject unsupported requests without side
         * effects (ex.: no queue additions).
         *
         * @param metadata the metadata of the forwarding request.
         * @return true if the sender thinks it can handle the message.
         */
        boolean isSupported(CommandMetadata metadata);

        /**
         * Finds a destination for a request based on the metadata or body contents. Only called for requests that
         * {@link #isSupported(CommandMetadata)} accepted.
         *
         * @param metadata the metadata of the forwarding request.
         * @param data the request body (may be null).
         * @return the channel to forward the request to
         * @throws IpcException if there is an error getting a channel.
         */
        Channel getForwardChannel(CommandMetadata metadata,
                Message data) throws IpcException;

        /**
         * When receiving a reply to a queued request. Only fired when {@link #isSupported(CommandMetadata)} has
         * returned true for the request.
         *
         * @param metadata the metadata of the reply
         * @throws IpcException if the reply cannot be handled; a failure response is then sent to the requester
         */
        void handleReply(CommandMetadata metadata) throws IpcException;

        /**
         * If the implementation manages channels itself, they should be cleaned up here.
         *
         * @param expiredRequests the requests that expired
         */
        void handleRequestExpired(Collection<RequestInfo> expiredRequests);

        /**
         * If the impl holds onto channels that close, they should be removed from local state.
         *
         * @param requests the requests assigned to the channel
         */
        void handleChannelClosed(Collection<RequestInfo> requests);
    }
}
