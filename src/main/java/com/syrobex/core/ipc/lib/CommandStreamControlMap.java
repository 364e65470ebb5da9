package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.UUID;

/**
 * Tracks the commands received on acceptor channels by UUID from start until a final reply, a stop
 * or the channel closing.
 */
public interface CommandStreamControlMap {

    /**
     * Reacts to a received command and issues a
     * {@link ServiceInvocationContext.ServiceInvocationChannelEvent}.
     * Note that paused commands that are not known never result into an event being created.
     *
     * @param context handler context where {@code command} was received
     * @param command received command
     * @return an event that has to be passed to a handler or absent
     *         if the stream control does not warrant a new event (ie: unknown pause requests)
     */
    Optional<ServiceInvocationContext.ServiceInvocationChannelEvent> commandReceived(
        ChannelHandlerContext context, ProtobufAndMetadata command);

    /**
     * Register that a response has been sent to a remotely invoked command and
     * collect some metrics about it.
     *
     * @param responseBundle sent bundle
     */
    void replySent(ServiceInvocationContext.ServiceInvocationResponseBundle responseBundle);

    /**
     * Returns all the invocation contexts associated to commands that were still being handled at
     * the time the {@code channel} was closed.
     *
     * @param channel closed channel
     * @return all contexts that were unresolved at the time {@code channel} was closed; empty if no
     *         such command was found
     */
    List<ServiceInvocationContext> channelClosed(Channel channel);

    /**
     * Returns the invocation context associated to an unresolved command which UUID is {@code id}.
     *
     * @param id handled command UUID
     * @return command invocation context or absent if command is already resolved or is
     *         not recognized
     */
    Optional<ServiceInvocationContext> getServiceContext(UUID id);

    /**
     * Looks in all the service invocation contexts for commands whose type is a subclass of
     * {@code requestClass}.
     *
     * @param requestClass protobuf class serving as the search argument
     * @return all the service invocation contexts associated to commands whose type is a
     *         subclass of {@code requestClass}, not null
     */
    List<ServiceInvocationContext> serviceContextsForRequest(Class<? extends Message> requestClass);

    /**
     * A request is handled if its stream control is in {@code start} or {@code unpause} state;
     * the paused state does not result in {@code true} being returned even though it is
     * handled.
     *
     * @param id handled command UUID
     * @return {@code true} if {@code id} refers to a request that has been started or unpaused,
     *         {@code false} if the UUID does not refer to a command that is handled or if the
     *         command is no longer handled (ie: paused)
     */
    boolean isRequestServiced(UUID id);

}
