/*
 * Factory contract for building an RpcInvocationHandler bound to a Netty channel, a destination
 * service, the source application id and optional client info.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.ServiceAtApplication;

import io.netty.channel.Channel;

import java.util.UUID;

public interface RpcInvocationHandlerFactory {

    RpcInvocationHandler newInvocationHandler(Channel channel,
                                              ServiceAtApplication destination,
                                              UUID sourceApplication,
                                              Optional<CommonStructures.ClientInfoMessage> clientInfo);
}
