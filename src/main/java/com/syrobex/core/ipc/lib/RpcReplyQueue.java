package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * RPC reply control which returns multiple response
 */
public interface RpcReplyQueue<T> extends BaseRpcReply, AutoCloseable {

    /**
     * Blocks and waits for the next right of reply from the endpoint
     *
     * @return Next reply to the invoked request
     * @throws RuntimeException if the request was canceled for any reason
     */
    T take() throws Exception;

    /**
     * Returns all the replies to the original request.
     *
     * After the request is complete this queue will report that it is finished and closed. After which all further
     * requests will return null values.
     *
     * @return All the replies associated to the original request. Note: this is a blocking call.
     *
     * @throws RuntimeException if the request was canceled for any reason
     */
    List<T> takeAll() throws Exception;

    /**
     * Polls for the next reply from the endpoint. When the timeout period expires, the method returns null.
     *
     * @param replyTimeout The provided timeout value to wait for the next reply.
     * @param timeUnit Provides the unit of time to interpret the {@code replyTimeout} value.
     * @return The next reply in the stream.
     *
     * @throws RuntimeException if the request was canceled for any reason
     */
    T poll(long replyTimeout, TimeUnit timeUnit) throws Exception;

    /**
     * Polls for the next reply from the endpoint. When the timeout period expires, the method returns null.
     *
     * By default, the queue will continue to poll until the remote peer has either completed response or the remote
     * peer reported a failure as the result of the request.
     *
     * @return The next reply in the stream.
     *
     * @throws RuntimeException if the request was canceled for any reason
     */
    T poll() throws Exception;

    /**
     * Will request that the remote peer pause operation. After which, calling {@see #poll() } or
     * {@see #poll(long, TimeUnit)} will return null until calling {@see requestUnpause} is performed. Closing
     * this {@code RpcReplyQueue} will automatically dispose of any stale messages put onto the queue.
     */
    void requestPause();

    /**
     * Will request that the remote peer resume operation. After this method is called the caller can resume work by
     * calling {@see #poll()} or {@see #poll(long, TimeUnit)} to get the waiting replies.
     */
    void requestUnpause();

    /**
     * Will request that the remote peer stop operation. Similar to {@code requestPause}, any replies that occur after
     * calling {@see #requestStop()} will be ignored and cleared.
     */
    void requestStop();

    /**
     * When waiting on replies from an {@code RpcReplyQueue} this method will be called to determine if more responses
     * are needed to be queued. If this returns {@code true} {@see take()} will stop waiting for new responses from the
     * stream.
     *
     * @return Returns {@code true} if responses are finished streaming.
     */
    public boolean isFinished();

    /**
     * Cleans up the queue: requesting the remote peer to stop or dispose of operation, clearing any stale messages and
     * resources needed to be cleaned up.
     */
    @Override
    public void close();

    static interface RawRpcReplyQueue extends RpcReplyQueue<ProtobufAndMetadata> {

        /**
         * Pushes each streamed reply, with its metadata, into the queue as it arrives.
         */
        public void replyReceived(ProtobufAndMetadata reply);

    }

}
