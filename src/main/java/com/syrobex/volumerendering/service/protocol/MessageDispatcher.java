/*
 * Netty upstream handler that routes each decoded VolumeRenderingMessage payload to the
 * MessageConsumer registered for its stream type. It asks ConsumerProvider for the consumer per
 * message. Messages with no stream type, or with no consumer for that type, are dropped, and the
 * second case logs a debug line. Channel disconnects and caught exceptions are forwarded to an
 * optional ExceptionListener.
 */
package com.syrobex.volumerendering.service.protocol;

import com.syrobex.lib.logging.DebugManager;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class MessageDispatcher extends SimpleChannelUpstreamHandler {

    public interface ConsumerProvider {
        MessageConsumer getMessageConsumer(StreamType streamType);
    }

    public interface ExceptionListener {
        void disconnected();
        void exception(Throwable cause);
    }

    public static final String PIPELINE_KEY = "volumeRenderingMessageDispatcher";

    private final ConsumerProvider mConsumerProvider;
    private final ExceptionListener mExceptionListener;

    public MessageDispatcher(ConsumerProvider consumerProvider, ExceptionListener exceptionListener) {
        mConsumerProvider = consumerProvider;
        mExceptionListener = exceptionListener;
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // The listener is optional; with null, disconnects and exceptions are ignored here.
        if (mExceptionListener != null) {
            mExceptionListener.disconnected();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        if (mExceptionListener != null) {
            mExceptionListener.exception(e.getCause());
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws Exception {
        // Assumes an upstream handler has already produced VolumeRenderingMessage objects, as
        // MessageDecoder does; any other message type fails this cast.
        VolumeRenderingMessage message = (VolumeRenderingMessage) e.getMessage();
        StreamType type = message.getStreamType();

        if (type == null) { // If unregistered stream type - do nothing
            return;
        }

        // The consumer is looked up on every message rather than cached, so a provider can change
        // its mapping between messages.
        MessageConsumer consumer = mConsumerProvider.getMessageConsumer(type);
        if (consumer == null) {
            DebugManager.getDefault().printDebug("MessageDispatcher dropped message type: " + type);
            return;
        }
        // Only the payload is passed on; the stream type has already served to choose the
        // consumer.
        consumer.consume(message.getPayload());
    }
}
