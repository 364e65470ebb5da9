/*
 * Wraps one received message as an identifiable task that passes it, with its channel context and
 * executor, to an inbound handler, and reports any exception the handler throws to the channel
 * pipeline.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.syrobex.common.utilities.lib.QueueExecutor.Identifiable;

import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.Executor;

final class MessageReceivedTask<T> implements Identifiable {

    private final Object mId;
    private final AtlasChannelInboundHandler<? super T> mHandler;
    private final ChannelHandlerContext mContext;
    private final T mMessage;
    private final Executor mExecutor;

    public MessageReceivedTask(Object id, AtlasChannelInboundHandler<? super T> handler, ChannelHandlerContext context,
            T message, Executor executor) {
        mId = checkNotNull(id);
        mHandler = checkNotNull(handler);
        mContext = checkNotNull(context);
        mMessage = checkNotNull(message);
        mExecutor = checkNotNull(executor);
    }

    @Override
    public void run() {
        try {
            mHandler.messageReceived(mExecutor, mContext, mMessage);
        } catch (InterruptedException e) {
            // Restore interrupted state
            Thread.currentThread().interrupt();
            // The interruption is reported down the pipeline like any other failure, after the
            // flag has been set again.
            mContext.fireExceptionCaught(e);
        } catch (Exception e) {
            // Exceptions are not rethrown, so the executor thread sees a normal completion while
            // the pipeline's exceptionCaught handlers receive the failure.
            mContext.fireExceptionCaught(e);
        }
    }

    @Override
    public Object getId() {
        return mId;
    }
}
