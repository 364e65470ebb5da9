/*
 * Outbound handler that unwraps ServiceInvocationResponseBundle writes: it reports the bundle to
 * the CommandStreamControlMap and writes only the inner response, while any other message passes
 * unchanged.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

public class StreamStateHandler extends ChannelOutboundHandlerAdapter {

	private final CommandStreamControlMap mControlMap;

	@Inject
	StreamStateHandler(CommandStreamControlMap controlMap) {
		this.mControlMap = checkNotNull(controlMap);
	}

	@Override
	public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
		if(!(msg instanceof ServiceInvocationContext.ServiceInvocationResponseBundle)) {
			// Uses writeAndFlush rather than write, so every message written through this handler
			// is flushed at once.
			ctx.writeAndFlush(msg, promise);
			return;
		}
		ServiceInvocationContext.ServiceInvocationResponseBundle responseBundle = (ServiceInvocationContext.ServiceInvocationResponseBundle)msg;
		// The map is told before the response is written, so it is updated whether or not the
		// write later succeeds.
		mControlMap.replySent(responseBundle);
		ctx.writeAndFlush(responseBundle.getResponse(), promise);
	}
}
