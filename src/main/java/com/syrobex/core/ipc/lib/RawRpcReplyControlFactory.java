/*
 * Builds the reply queue and the reply future for a raw command written to a given channel.
 */
package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.Channel;

public interface RawRpcReplyControlFactory {

    RpcReplyQueue.RawRpcReplyQueue newQueue(ProtobufAndMetadata command, Channel channel);

    RpcReplyFuture.RawRpcReplyFuture newFuture(ProtobufAndMetadata command, Channel channel);
}
