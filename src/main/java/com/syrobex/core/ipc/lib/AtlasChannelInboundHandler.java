/*
 * A callback pair for a channel's inbound side: a received message arrives with an Executor and
 * the owning handler context, and inactivity arrives with the context alone.
 */
package com.syrobex.core.ipc.lib;

import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.Executor;

/**
 * Abstracts the methods used by atlas' "InboundHandlers".
 * 
 */
public interface AtlasChannelInboundHandler<T> {
  void messageReceived( Executor executor, ChannelHandlerContext owningHandlerContext,
      T command )
          throws Exception;

  void channelInactive( ChannelHandlerContext owningHandlerContext );
}
