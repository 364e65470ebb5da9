/*
 * A single-reply future for a raw command. The constructor accepts only a stream-start request,
 * replyReceived completes an internal SettableFuture, and get blocks until then. Interruption and
 * execution failures during get are turned into IpcException subtypes. The request UUID, source
 * application and destination are all read from the command's request info, and listeners are
 * handed this future rather than the reply.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.SettableFuture;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.StreamControl;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.core.ipc.lib.RpcReplyFuture.RawRpcReplyFuture;
import com.syrobex.core.ipc.lib.RpcReplyFuture.RpcReplyListener;

import io.netty.channel.Channel;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/** Implementation of the {@link RawRpcReplyFuture} interface. */
class RawRpcReplyFutureImpl implements RawRpcReplyFuture {

    private final ProtobufAndMetadata mCommand;
    private final Channel mChannel;
    /**
     * Completed once by replyReceived; SettableFuture ignores any later set, so only the first
     * reply counts.
     */
    private final SettableFuture<ProtobufAndMetadata> mReply;

    @AssistedInject
    RawRpcReplyFutureImpl(@Assisted ProtobufAndMetadata command,
                          @Assisted Channel channel) {

        mCommand = checkCommand(command);
        mChannel = Preconditions.checkNotNull(channel);
        mReply = SettableFuture.create();
    }

    /**
     * Rejects null metadata, missing request info, or any stream control other than start; for
     * example, a pause request throws IllegalArgumentException.
     */
    private static ProtobufAndMetadata checkCommand(ProtobufAndMetadata command) {

        CommandMetadata metadata = command.getMetadata();
        Preconditions.checkNotNull(metadata, "Command meta data is required");
        Preconditions.checkArgument(metadata.hasRequest(), "Request info is required");
        RequestInfo request = metadata.getRequest();
        // The hasStreamControl check means a request with no stream control set is rejected,
        // rather than judged by the field's default value.
        Preconditions.checkArgument(request.hasStreamControl() && StreamControl.start.equals(request.getStreamControl()),
                "Request info must specify the start of the command");
        return command;
    }

    @Override
    public UUID getRequest() {

        return getRequestInfo().getCommandUuid();
    }

    @Override
    public UUID getSourceApplication() {

        return getRequestInfo().getSourceApplicationUuid();
    }

    @Override
    public ServiceAtApplication getDestination() {

        RequestInfo requestInfo = getRequestInfo();
        return new ServiceAtApplication(requestInfo.getDestinationService(), requestInfo.getDestinationApplicationUuid());
    }

    @Override
    public Channel getChannel() {

        return mChannel;
    }

    @Override
    public void replyReceived(ProtobufAndMetadata reply) {

        mReply.set(reply);
    }


    @Override
    public ProtobufAndMetadata get() throws IpcException {

        try {

            return mReply.get();
        } catch (InterruptedException e) {

            // Restores the interrupt flag before throwing, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new ResponseInterruptionException("Interrupted while waiting for a reply to:\n" + getMetadata(), e);
        } catch (ExecutionException e) {

            // The ExecutionException is kept as the cause of the thrown exception.
            throw new ResponseExecutionException("Execution failure while waiting for a reply to:\n" + getMetadata(), e);
        }
    }

    @Override
    public boolean isDone() {

        return mReply.isDone();
    }

    @Override
    public void addListener(RpcReplyListener<RawRpcReplyFuture> listener, Executor executor) {

        // The listener runs on the given executor once the reply is set, or soon after
        // registration if it is already set, and receives this future rather than the reply.
        mReply.addListener(() -> listener.execute(RawRpcReplyFutureImpl.this), executor);
    }

    private CommandMetadata getMetadata() {

        return mCommand.getMetadata();
    }

    private RequestInfo getRequestInfo() {

        return getMetadata().getRequest();
    }
}
