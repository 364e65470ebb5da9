/*
 * Offers each inbound ProtobufAndMetadata to an RpcResponseListener and routes it by the outcome.
 * Accepted replies go on wrapped in an RpcResponseEvent, discarded replies are logged and dropped,
 * and messages with no metadata or that are not replies go on unchanged. On channel close the
 * listener is told before the inactive event moves on.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

public class SimpleResponseListenerHandler extends SimpleChannelInboundHandler<ProtobufAndMetadata> {

	private final RpcResponseListener mResponseListener;
	private final EventRecorder mEventRecorder;

	@Inject
	SimpleResponseListenerHandler(RpcResponseListener responseListener, EventRecorderFactory recorderFactory) {
		this.mResponseListener = checkNotNull(responseListener);
		this.mEventRecorder = recorderFactory.newEventRecorder(getClass());
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) {
		// The listener hears of the close before later handlers receive channelInactive.
		mResponseListener.channelClosed(ctx);
		ctx.fireChannelInactive();
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ProtobufAndMetadata reply) {
		messageReceived(ctx, reply);
	}

	private void messageReceived(ChannelHandlerContext ctx, ProtobufAndMetadata reply) {
		// The listener decides per channel whether the message answers a pending request; the
		// returned outcome drives the switch below.
		RpcResponseListener.ListenerOutcome listeningOutcome = mResponseListener.messageReceived(ctx.channel(), reply);
		switch(listeningOutcome.getOutcomeValue()) {
		case ReplyAccepted:
			ctx.fireChannelRead(new RpcResponseEvent(reply, listeningOutcome));
			break;
		// A discarded reply is only logged, with the reply as an argument, and is not fired
		// onward, so no later handler sees it.
		case ReplyDiscarded:
			mEventRecorder.warn("dce0fd23-f8ee-4e24-adde-9f1b5e39b5f7", "The following reply was discarded:\n{1}",
					mEventRecorder.newArgument(InfrastructureDomain.remoteCommand, reply)
					);
			break;
		case NoMetadata:
		case NotAReply:
			ctx.fireChannelRead(reply);
			break;
		// Reached only by an outcome value with no case above, which fails the read with
		// IllegalStateException.
		default:
			throw new IllegalStateException("Unknown outcome '"+listeningOutcome+"'");
		}
	}
}
