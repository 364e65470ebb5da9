package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import java.util.concurrent.Executor;

/**
 * RPC reply control which returns a single response.
 */
public interface RpcReplyFuture<T, F extends RpcReplyFuture<T, F>> extends BaseRpcReply {

    /**
     * Blocks until the single reply is available; throws if the call failed.
     */
    T get() throws Exception;

    boolean isDone();

    void addListener(RpcReplyListener<F> rpcReplyListener, Executor executor);

    /**
     * Called once the future has completed, on the executor given to addListener.
     */
    public static interface RpcReplyListener<R extends RpcReplyFuture<?, ?>> {

        /**
         * Executes the listener given the completed reply future.
         *
         * @param replyFuture Represents the completed remote operation. {@link RpcReplyFuture#isDone()} for the
         *            provided {@code replyFuture} instance will return {@code true}.
         */
        void execute(R replyFuture);
    }

    /**
     * Untyped form used by raw commands; replies arrive through replyReceived as whole messages
     * with their metadata.
     */
    static interface RawRpcReplyFuture extends RpcReplyFuture<ProtobufAndMetadata, RawRpcReplyFuture> {

        void replyReceived(ProtobufAndMetadata reply);

        @Override
        public ProtobufAndMetadata get() throws IpcException;

    }
}
