/*
 * Watches RPC responses passing through a Netty pipeline in both directions and sends synchronous
 * notifications for the successful ones, without altering the traffic. Inbound RpcResponseEvents
 * and outbound ServiceInvocationResponseBundles are skipped when their response info has an error
 * or their message event holds a byte string; objects of any other type pass through without a
 * notification.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.ResponseInfo;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

/**
 * A {@link ChannelDuplexHandler} that sends synchronous notifications through {@link NotificationActors} when an RPC
 * response without error is read or written.
 */
public class NotifierHandler extends ChannelDuplexHandler {

    private final NotificationActors mNotificationActors;

    /**
     * @param notificationActors the {@link NotificationActors} for distributing the event received
     */
    @Inject
    public NotifierHandler(NotificationActors notificationActors) {
        mNotificationActors = notificationActors;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        handleReadNotification(msg);
        // The message is always forwarded after the notification call, whether or not a
        // notification was sent.
        ctx.fireChannelRead(msg);
    }

    private void handleReadNotification(Object msg) {
        if (!(msg instanceof RpcResponseEvent)) {
            return;
        }
        RpcResponseEvent response = (RpcResponseEvent) msg;
        if (response.getResponseInfo().hasError()) {
            return;
        }
        if (response.getMessageEvent().hasByteString()) {
            return;
        }
        mNotificationActors.sendSynchNotificationOnResponseReceived(response);
    }
    
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        handleWriteNotification(msg);
        // Every outbound object is flushed at once with the caller's promise, not only response
        // bundles.
        ctx.writeAndFlush(msg, promise);
    }

    private void handleWriteNotification(Object msg) {
        if (!(msg instanceof ServiceInvocationResponseBundle)) {
            return;
        }
        ServiceInvocationResponseBundle responseBundle = (ServiceInvocationResponseBundle) msg;
        // For writes the error flag is read from the response section of the command metadata,
        // while reads use the event's own response info.
        ProtobufAndMetadata pam = responseBundle.getInvocationChannelEvent().getMessageEvent();
        if (pam.hasByteString()) {
            return;
        }
        CommandMetadata metadata = pam.getMetadata();
        ResponseInfo responseInfo = metadata.getResponse();
        if (responseInfo.hasError()) {
            return;
        }
        mNotificationActors.sendSynchNotificationOnResponseSent(responseBundle);
    }
}
