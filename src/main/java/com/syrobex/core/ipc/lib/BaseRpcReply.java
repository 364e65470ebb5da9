/*
 * Getters shared by RPC replies: the request id, the source application id, the destination
 * service and the Netty channel.
 */
package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.ServiceAtApplication;

import io.netty.channel.Channel;

import java.util.UUID;

public interface BaseRpcReply {
  public UUID getRequest();

  public UUID getSourceApplication();

  public ServiceAtApplication getDestination();

  public Channel getChannel();
}
