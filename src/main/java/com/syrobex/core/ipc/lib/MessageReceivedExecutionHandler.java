package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.syrobex.common.utilities.lib.MessageReceivedIdGenerator;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.concurrent.Executor;

/**
 * A specialized channel handler that supports the execution of the handling of the received messages within some
 * executor-based threads.
 *
 * <p>
 * A message that needs to be processed by this handler -upon reception on a channel- is first transformed into a task
 * for being scheduled for execution.
 */
public class MessageReceivedExecutionHandler<T> extends SimpleChannelInboundHandler<T> {

    private final AtlasChannelInboundHandler<T> mHandler;
    private final Executor mExecutor;
    private final MessageReceivedIdGenerator<? super T> mIdGenerator;

    /**
     * @param type the type of object expected by this
     * @param handler the handler to be wrapped by this execution handler
     * @param executor the executor by which the method {@link AtlasChannelInboundHandler#messageReceived(Executor,
     *            ChannelHandlerContext, Object)} is called
     * @param idGenerator the object generating an ID for each message received
     */
    public MessageReceivedExecutionHandler(Class<T> type, AtlasChannelInboundHandler<T> handler, Executor executor,
            MessageReceivedIdGenerator<? super T> idGenerator) {
        super(type);
        mHandler = checkNotNull(handler);
        mExecutor = checkNotNull(executor);
        mIdGenerator = checkNotNull(idGenerator);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        mHandler.channelInactive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, T msg) {
        messageReceived(ctx, msg);
    }

    private void messageReceived(ChannelHandlerContext ctx, T msg) {
        // Fails with IllegalStateException unless the handler runs on the channel's own event
        // loop.
        checkState(ctx.executor() == ctx.channel().eventLoop(), "This handler must be executed in the event loop");

        // Handling is moved off the event loop. The generated ID travels with the task through
        // getId.
        mExecutor.execute(
                new MessageReceivedTask<>(id(ctx, msg), mHandler, ctx, msg, mExecutor));
    }

    private Object id(ChannelHandlerContext ctx, T msg) {
        return mIdGenerator.generateId(ctx, msg);
    }
}
