/*
 * Routes each decoded ProtobufAndMetadata to a ScriptResponseAction, then reacts to the response's
 * stream state through a ScriptStreamStateAction. For every message the error, byte or protobuf
 * callback runs first and the stream-state callback second. With the default, a done or stopped
 * state closes the channel only after the action has seen the reply, while normal and paused
 * forward the message to the next inbound handler. Channel inactivity is reported to the action
 * before it is propagated.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures.ResponseInfo;
import com.syrobex.common.utilities.lib.CommonStructures.ServiceError;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class ScriptResponseHandler extends SimpleChannelInboundHandler<ProtobufAndMetadata> {

    public interface ScriptResponseAction {
        void replyReceived(final ChannelHandlerContext ctx, final ResponseInfo metadata, final Message markupElement);

        void byteReplyReceived(final ChannelHandlerContext ctx, final ResponseInfo msg, final ByteString data);

        void errorReceived(final ChannelHandlerContext ctx, final ResponseInfo metadata,
                final ServiceError error);

        void channelClosed(final ChannelHandlerContext ctx);
    }

    public interface ScriptStreamStateAction {
        void normal(ChannelHandlerContext ctx, ProtobufAndMetadata m, ResponseInfo metadata);

        void done(ChannelHandlerContext ctx, ProtobufAndMetadata m, ResponseInfo metadata);

        void paused(ChannelHandlerContext ctx, ProtobufAndMetadata m, ResponseInfo metadata);

        void stopped(ChannelHandlerContext ctx, ProtobufAndMetadata m, ResponseInfo metadata);
    }

    /**
     * Used when the injected Optional is absent.
     */
    private static final ScriptStreamStateAction DEFAULT_STREAM_STATE_ACTION =
            new ScriptStreamStateAction() {
                @Override
                public void done(ChannelHandlerContext ctx, ProtobufAndMetadata m,
                        ResponseInfo metadata) {
                    ctx.channel().close();
                }

                @Override
                public void normal(ChannelHandlerContext ctx, ProtobufAndMetadata m,
                        ResponseInfo metadata) {
                    ctx.fireChannelRead(m);
                }

                @Override
                public void paused(ChannelHandlerContext ctx, ProtobufAndMetadata m,
                        ResponseInfo metadata) {
                    ctx.fireChannelRead(m);
                }

                @Override
                public void stopped(ChannelHandlerContext ctx, ProtobufAndMetadata m,
                        ResponseInfo metadata) {
                    ctx.channel().close();
                }
            };


    @Inject
    ScriptResponseHandler(final ScriptResponseAction action,
            final Optional<ScriptStreamStateAction> streamStateAction) {
        mAction = checkNotNull(action);
        // A bound ScriptStreamStateAction replaces all four default reactions at once.
        mStreamStateAction = streamStateAction.isPresent() ? streamStateAction.get() :
                DEFAULT_STREAM_STATE_ACTION;
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) {
        // The action is told of the close before later handlers see channelInactive.
        mAction.channelClosed(ctx);
        ctx.fireChannelInactive();
    }

    @Override
    protected void channelRead0(final ChannelHandlerContext ctx, final ProtobufAndMetadata msg) {
        messageReceived(ctx, msg);
    }

    private void messageReceived(final ChannelHandlerContext ctx, final ProtobufAndMetadata m) {
        final ResponseInfo metadata = m.getMetadata().getResponse();
        // An error in the metadata wins over any payload. A response carrying both an error and a
        // byte string only triggers errorReceived.
        if (metadata.hasError()) {
            mAction.errorReceived(ctx, metadata, metadata.getError());
        } else if (m.hasByteString()) {
            mAction.byteReplyReceived(ctx, metadata, m.getByteString());
        } else {
            mAction.replyReceived(ctx, metadata, m.getProtobuf());
        }

        // Runs whichever reply callback fired. An unknown state throws IllegalStateException after
        // the action has already handled the message, so the exception travels into the pipeline's
        // exception handling.
        switch (metadata.getStreamState()) {
        case done:
            mStreamStateAction.done(ctx, m, metadata);
            break;
        case normal:
            mStreamStateAction.normal(ctx, m, metadata);
            break;
        case paused:
            mStreamStateAction.paused(ctx, m, metadata);
            break;
        case stopped:
            mStreamStateAction.stopped(ctx, m, metadata);
            break;
        default:
            throw new IllegalStateException(
                    "Unknown stream state '" + metadata.getStreamState() + "'");
        }
    }

    private final ScriptResponseAction mAction;
    private final ScriptStreamStateAction mStreamStateAction;
}
