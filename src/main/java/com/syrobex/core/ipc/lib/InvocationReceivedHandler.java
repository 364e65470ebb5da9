/*
 * Offers each inbound service invocation event to the RPC command handler. If a reply bundle comes
 * back, it is written to the same channel with a listener that rethrows write failures; otherwise
 * the event continues down the pipeline to later handlers.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.Executor;

public class InvocationReceivedHandler
		extends AtlasChannelInboundHandlerAdapter<ServiceInvocationContext.ServiceInvocationChannelEvent> {

	private final RpcCommandHandler mCommandHandler;
	private final IpcHelper mHelper;

	@Inject
	InvocationReceivedHandler(RpcCommandHandler commandHandler, IpcHelper helper) {
		mCommandHandler = Preconditions.checkNotNull(commandHandler);
		mHelper = Preconditions.checkNotNull(helper);
	}

	/**
	 * The executor argument is not used, so the command handler runs on the thread that calls this
	 * method.
	 */
	@Override
	public void messageReceived(Executor ignored, ChannelHandlerContext context,
			ServiceInvocationContext.ServiceInvocationChannelEvent event) {
		// An absent Optional means the command handler produced no reply for this event.
		Optional<ServiceInvocationContext.ServiceInvocationResponseBundle> reply = mCommandHandler.handleRequest(event);
		if (reply.isPresent()) {
			mHelper.writeWithThrowingListener(context.channel(), reply.get());
		} else {
			// No reply from the command handler: pass the event down the pipeline
			context.fireChannelRead(event);
		}
	}

}
