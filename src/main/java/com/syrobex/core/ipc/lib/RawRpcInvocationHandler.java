package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.Channel;

/** Handler for raw commands. */
public interface RawRpcInvocationHandler {

    /**
     * Invokes a raw Atlas command.
     *
     * @param command the command to invoke.
     * @return the reply to the command invocation.
     * @throws IpcException if there is a problem invoking the command or reading the reply.
     */
    <T extends BaseRpcReply> T writeRawCommand(ProtobufAndMetadata command)
            throws IpcException;

    /**
     * Creates invocation handlers bound to one channel.
     */
    interface RawRpcInvocationHandlerFactory {

        /**
         * The returned handler writes its commands on this channel.
         */
        RawRpcInvocationHandler newInvocationHandler(Channel channel);
    }
}
