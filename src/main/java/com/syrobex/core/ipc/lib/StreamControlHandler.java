/*
 * Sits between decoded commands and later handlers and feeds every received message to a
 * CommandStreamControlMap. The map decides whether to forward a ServiceInvocationChannelEvent.
 * When the channel closes, a stop command is built for each invocation still pending on it and
 * fired upstream, so later handlers see those streams end. CommandStreamControlEvent carries a
 * stop, pause or unpause control message with its invocation context; on the write side
 * StreamStateHandler reports sent replies to a CommandStreamControlMap.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.AtlasChannelMessageEvent;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ThisApplication;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.List;
import java.util.UUID;

public class StreamControlHandler extends SimpleChannelInboundHandler<ProtobufAndMetadata> {

	/**
	 * Wraps a control message for an ongoing stream; isStop, isPause and isUnpause each read the
	 * message's stream control value again on every call.
	 */
	public static final class CommandStreamControlEvent implements AtlasChannelMessageEvent {

		private final ServiceInvocationContext mServiceInvocationContext;
		private final ProtobufAndMetadata mMessage;

		private CommandStreamControlEvent(ServiceInvocationContext serviceInvocationContext,
										  ProtobufAndMetadata message) {
			this.mServiceInvocationContext = checkNotNull(serviceInvocationContext);
			this.mMessage = checkNotNull(message);
			// Construction fails with IllegalStateException for a start control, so only non-start
			// controls can be wrapped.
			checkState(!getMessageStreamControl().equals(CommonStructures.StreamControl.start),
					"A start command should be sent upstream in the original form");
		}

		@Override
		public ProtobufAndMetadata getMessageEvent() {
			return mMessage;
		}

		public ServiceInvocationContext getServiceInvocationContext() {
			return mServiceInvocationContext;
		}

		public boolean isStop() {
			return getMessageStreamControl().equals(CommonStructures.StreamControl.stop);
		}

		public boolean isPause() {
			return getMessageStreamControl().equals(CommonStructures.StreamControl.pause);
		}

		public boolean isUnpause() {
			return getMessageStreamControl().equals(CommonStructures.StreamControl.unpause);
		}

		private CommonStructures.StreamControl getMessageStreamControl() {
			// The control value comes from the request section of the message metadata, not from
			// its protobuf body.
			return mMessage.getMetadata().getRequest().getStreamControl();
		}
	}

	private final CommandStreamControlMap mControlMap;
	private final Protobufs mProtobufs;
	private final UUID mApplicationId;
	private final EventRecorder mEventRecorder;

	@Inject
	StreamControlHandler(CommandStreamControlMap controlMap, Protobufs protobufs, @ThisApplication UUID applicationId,
			EventRecorderFactory eventRecorderFactory) {
		this.mApplicationId = checkNotNull(applicationId);
		this.mControlMap = checkNotNull(controlMap);
		this.mProtobufs = checkNotNull(protobufs);
		this.mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) {
		// Send a synthetic stop command upstream for each command still pending on the closed channel
		List<ServiceInvocationContext> pendingCommands = mControlMap.channelClosed(ctx.channel());
		for(ServiceInvocationContext pendingCommand : pendingCommands) {
			CommonStructures.CommandMetadata startCommandMetadata = pendingCommand.getStartRequestMetadata();
			// Stop metadata is derived from the original start request, then the protocol and
			// command wire ids are copied and the source application is set to this application,
			// so the stop matches the command it ends.
			CommonStructures.CommandMetadata.Builder stopCommandBuilder = mProtobufs.newStopMetadata(startCommandMetadata.getRequest()).toBuilder();
			stopCommandBuilder
					.setProtocolWireId(startCommandMetadata.getProtocolWireId())
					.setCommandWireId(startCommandMetadata.getCommandWireId())
					.getRequestBuilder().setSourceApplication(mApplicationId);
			ServiceInvocationContext.ServiceInvocationChannelEvent messageEvent = pendingCommand.newEvent(ctx,
					new ProtobufAndMetadata(stopCommandBuilder.build(), (Message) null));
			ctx.fireChannelRead(messageEvent);
		}
		// Fired after all synthetic stops, so later handlers get the stops before the inactive
		// event.
		ctx.fireChannelInactive();
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ProtobufAndMetadata message) {
		messageReceived(ctx, message);
	}

	private void messageReceived(ChannelHandlerContext ctx, ProtobufAndMetadata message) {
		// Each message is recorded before the map sees it, including messages the map then
		// absorbs.
		mEventRecorder.emitRemoteCommandServicing(message);
		Optional<ServiceInvocationContext.ServiceInvocationChannelEvent> invocationEvent = mControlMap.commandReceived(ctx, message);
		// An absent result means the map consumed the message, and nothing is forwarded.
		if(!invocationEvent.isPresent()) {
			return;
		}
		ctx.fireChannelRead(invocationEvent.get());
	}
}
