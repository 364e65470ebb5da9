package com.syrobex.core.ipc.lib;

import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.Executor;

/**
 * Default handler that passes received messages and inactive events on to the next handler of the owning context.
 * 
 */
public class AtlasChannelInboundHandlerAdapter<T> implements AtlasChannelInboundHandler<T> {

  /**
   * Forwards unchanged, ignoring the executor, so the message is still handled on the calling
   * thread.
   */
  @Override
  public void messageReceived( Executor executor, ChannelHandlerContext owningHandlerContext, T command )
      throws Exception {
    owningHandlerContext.fireChannelRead( command );
  }

  @Override
  public void channelInactive( ChannelHandlerContext owningHandlerContext ) {
    owningHandlerContext.fireChannelInactive();
  }
}
