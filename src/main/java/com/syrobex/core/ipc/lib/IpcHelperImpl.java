/*
 * Implements the IpcHelper operations over Netty channels. It turns a finished bind future into a
 * server channel or an AddressBindException, and writes messages with a listener from the injected
 * factory attached. It wraps inbound handlers in a MessageReceivedExecutionHandler once their
 * generic type arguments agree, and keeps a per-channel tag in a channel attribute that can be set
 * once until removed. A large part builds positional String label arrays from command metadata,
 * request and response info and protobuf descriptors, filling fixed fallback values wherever a
 * piece is absent. The append methods extend those arrays, and writeFailureResponse records an
 * error and sends failure metadata back.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.internal.MoreTypes;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.BaseError;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.CommandOptions;
import com.syrobex.common.utilities.lib.CommonStructures.CommandType;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.ResponseInfo;
import com.syrobex.common.utilities.lib.CommonStructures.ServiceError;
import com.syrobex.common.utilities.lib.CommonStructures.StreamState;
import com.syrobex.common.utilities.lib.MessageReceivedIdGenerator;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationChannelEvent;
import com.syrobex.core.ipc.lib.ServiceInvocationContext.ServiceInvocationResponseBundle;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ServerChannel;
import io.netty.util.AttributeKey;

import java.net.SocketAddress;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Holds no per-call state, only the three collaborators fixed in the constructor, so every method
 * works purely from its arguments and the channel attributes.
 */
class IpcHelperImpl implements IpcHelper {

	/**
	 * Returned by commandClass when the descriptor is absent or has no command options, and then
	 * written into label arrays through toString.
	 */
	private static final UUID UNKNOWN_COMMAND_CLASS = UUID.fromString("10cb6749-326a-4727-972d-2ec752a63002");
	/**
	 * Destination label used when neither a reply source application nor a request destination
	 * application is available.
	 */
	private static final UUID UNKNOWN_DESTINATION = UUID.fromString("c4437a38-6503-4648-95b8-96b1a81927e9");
	/**
	 * Shared fallback text for every label that cannot be derived, including the invariant flag,
	 * the version and the error class.
	 */
	private static final String UNKNOWN_NAME = "unknown";
	/**
	 * Wire id used when metadata lacks one, so it appears as "-1" in the label arrays.
	 */
	private static final Integer UNKNOWN_WIRE_ID = -1;

	private static final String INVARIANT_TRUE = "true";
	private static final String INVARIANT_FALSE = "false";
	/**
	 * Channel label used when getChannelTag finds no tag on the channel.
	 */
	private static final String UNTRACKED_CHANNEL = "untracked";

	/**
	 * AttributeKey.valueOf returns the same key for the same name across the JVM, so any other
	 * code using this name reads and writes the same attribute.
	 */
	private static final AttributeKey<String> CHANNEL_TAG = AttributeKey.valueOf("channel_tag");

	private final ChannelFutureListenerFactory mListenerFactory;
	private final Protobufs mProtobufs;
	private final EventRecorder mEventRecorder;

	@Inject
	IpcHelperImpl(
			ChannelFutureListenerFactory listenerFactory,
			Protobufs protobufs,
			EventRecorderFactory eventRecorderFactory) {
		mListenerFactory = checkNotNull(listenerFactory);
		mProtobufs = checkNotNull(protobufs);
		// One recorder is created per instance, keyed by the runtime class rather than the
		// declared one.
		mEventRecorder = checkNotNull(eventRecorderFactory).newEventRecorder(getClass());
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public <C extends ServerChannel> C interpretBind(ChannelFuture bindFuture, SocketAddress bindAddress)
			throws AddressBindException {
		try {
			// Blocks the calling thread until the bind finishes; Netty refuses this wait with
			// BlockingOperationException when it is called from the channel's own event loop.
			bindFuture.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag before converting the interruption, so callers further
			// up can still see that the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new AddressBindException("Interrupted while binding the following address: " + bindAddress, e);
		}

		checkState(bindFuture.isDone(), "Binding operation for address '%s' is expected to be completed", bindAddress);

		// C is inferred at the call site and the cast is unchecked, so a channel of the wrong type
		// only fails with ClassCastException where the caller assigns it.
		if (bindFuture.isSuccess()) {
			@SuppressWarnings("unchecked")
			C channel = (C)bindFuture.channel();
			return channel;
		} else if (bindFuture.isCancelled()) {
			throw new AddressBindException("Binding of the following address was cancelled: " + bindAddress);
		} else {
			// A done future that is neither successful nor cancelled is expected to carry a cause;
			// if it does not, IllegalArgumentException is thrown instead of AddressBindException.
			checkArgument(
					bindFuture.cause() != null,
					"A failed binding operation can only be cancelled or have an exception");
			throw new AddressBindException(
					"Failed to bind the following address: " + bindAddress,
					bindFuture.cause());
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public ChannelFuture writeWithThrowingListener(Channel channel, Object message) {
		// The listener is bound to this channel and attached to the write future, and that same
		// future is returned so callers can add listeners or wait on it.
		return channel.writeAndFlush(message).addListener(mListenerFactory.newExceptionFiringListener(channel));
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public ChannelInboundHandler newExecutionHandler(
			AtlasChannelInboundHandler<?> handler,
			Executor executor,
			MessageReceivedIdGenerator<?> idGenerator) {
		// Delegates to the generic helper so the handler's wildcard is captured as a named type T.
		return newInboundHandler(handler, executor, idGenerator);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void assertEventChannel(
			ChannelHandlerContext context,
			ServiceInvocationChannelEvent event) {
		Channel contextChannel = context.channel();
		Channel eventChannel = event.getCurrentChannel();
		// A handler receiving an event meant for another channel fails with
		// IllegalArgumentException rather than answering on the wrong channel.
		checkArgument(
				contextChannel.equals(eventChannel),
				"The current channel for the invocation event [%s] is expected to match the"
				+ " channel for this handler [%s]",
				eventChannel,
				contextChannel);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String[] baseAcceptorLabels(
			CommandMetadata metadata,
			Optional<String> channelTag,
			Optional<Descriptor> descriptor,
			Optional<Message> command) {
		Optional<RequestInfo> request = metadata.getOptionalRequest();
		// Eleven positional labels: service, destination, channel tag, protocol wire id, protocol
		// name, command wire id, command name, command class, version, command type and invariant
		// flag. For example, a command with no request info on an untagged channel starts with
		// "unknown", the fallback destination, "untracked".
		return new String[] {
				request.transform(RequestInfo::getDestinationService).or(UNKNOWN_NAME),
				request.transform(input -> input.getDestinationApplicationUuid().toString()).or(UNKNOWN_DESTINATION.toString()),
				channelTag.or(UNTRACKED_CHANNEL),
				metadata.getOptionalProtocolWireId().or(UNKNOWN_WIRE_ID).toString(),
				protocolName(descriptor),
				metadata.getOptionalCommandWireId().or(UNKNOWN_WIRE_ID).toString(),
				commandName(descriptor),
				commandClass(descriptor).toString(),
				commandVersion(command),
				request.transform(input -> input.getType().toString()).or(UNKNOWN_NAME),
				isInvariant(descriptor)};
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String[] baseConnectorEmissionLabels(ProtobufAndMetadata pam, Optional<String> channelTag) {
		// The metadata may be null here, and Optional.fromNullable turns that into absent.
		Optional<CommandMetadata> metadata = Optional.fromNullable(pam.getMetadata());
		// transform yields an Optional of an Optional, and or(absent) flattens it so a missing
		// metadata and a missing request look the same.
		Optional<RequestInfo> request = metadata
				.transform(input -> input.getOptionalRequest())
				.or(Optional.<RequestInfo>absent());
		Optional<Descriptor> descriptor = Optional.fromNullable(
				pam.hasProtobuf() ? pam.getProtobuf().getDescriptorForType() : null);
		// Twelve labels, the same as the acceptor order except that the request's stream control
		// is inserted at index 3, shifting every later entry by one.
		return new String[] {
				request.transform(RequestInfo::getDestinationService).or(UNKNOWN_NAME),
				request.transform(input -> input.getDestinationApplicationUuid().toString()).or(UNKNOWN_DESTINATION.toString()),
				channelTag.or(UNTRACKED_CHANNEL),
				request.transform(input -> input.getStreamControl().toString()).or(UNKNOWN_NAME),
				metadata
						.transform(input -> input.getOptionalProtocolWireId())
						.transform(input -> input.or(UNKNOWN_WIRE_ID))
						.or(UNKNOWN_WIRE_ID)
						.toString(),
				protocolName(descriptor),
				metadata
						.transform(input -> input.getOptionalCommandWireId())
						.transform(input -> input.or(UNKNOWN_WIRE_ID))
						.or(UNKNOWN_WIRE_ID)
						.toString(),
				commandName(descriptor),
				commandClass(descriptor).toString(),
				commandVersion(Optional.fromNullable(pam.getProtobuf())),
				request.transform(input -> input.getType().toString()).or(UNKNOWN_NAME),
				isInvariant(descriptor)};
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String[] baseConnectorReceptionLabels(
			Optional<ProtobufAndMetadata> request,
			Optional<ProtobufAndMetadata> reply,
			Optional<String> channelTag) {

		// Guava's transform rejects a null result, so a present request or reply must carry
		// non-null metadata.
		Optional<CommandMetadata> requestMetadata = request.transform(input -> input.getMetadata());
		Optional<RequestInfo> requestInfo = requestMetadata
				.transform(input -> input.getOptionalRequest())
				.or(Optional.<RequestInfo>absent());
		Optional<Message> requestCommand = Optional.fromNullable(
				request.isPresent() && request.get().hasProtobuf() ? request.get().getProtobuf() : null);
		Optional<Descriptor> requestDescriptor = requestCommand.transform(input -> input.getDescriptorForType());

		Optional<CommandMetadata> replyMetadata = reply.transform(input -> input.getMetadata());
		Optional<ResponseInfo> replyInfo = replyMetadata
				.transform(input -> input.getOptionalResponse())
				.or(Optional.<ResponseInfo>absent());
		Optional<Message> replyCommand = Optional.fromNullable(
				reply.isPresent() && reply.get().hasProtobuf() ? reply.get().getProtobuf() : null);
		Optional<Descriptor> replyDescriptor = replyCommand.transform(input -> input.getDescriptorForType());

		// Sixteen labels: service and destination prefer the reply's source over the request's
		// destination, stream state comes from the reply, the next eight come from the request,
		// and the last four describe the reply command.
		return new String[] {
				service(requestInfo, replyInfo),
				destination(requestInfo, replyInfo).toString(),
				channelTag.or(UNTRACKED_CHANNEL),
				replyInfo
						.transform(input -> input.getOptionalStreamState())
						.transform(input -> input.transform(StreamState::toString))
						.transform(input -> input.or(UNKNOWN_NAME))
						.or(UNKNOWN_NAME),
				requestMetadata
						.transform(input -> input.getOptionalProtocolWireId())
						.transform(input -> input.or(UNKNOWN_WIRE_ID))
						.or(UNKNOWN_WIRE_ID)
						.toString(),
				protocolName(requestDescriptor),
				requestMetadata
						.transform(input -> input.getOptionalCommandWireId())
						.transform(input -> input.or(UNKNOWN_WIRE_ID))
						.or(UNKNOWN_WIRE_ID).toString(),
				commandName(requestDescriptor),
				commandClass(requestDescriptor).toString(),
				commandVersion(requestCommand),
				requestInfo
						.transform(input -> input.getOptionalType())
						.transform(input -> input.transform(CommandType::toString))
						.transform(input -> input.or(UNKNOWN_NAME))
						.or(UNKNOWN_NAME),
				isInvariant(requestDescriptor),
				replyMetadata
						.transform(input -> input.getOptionalCommandWireId())
						.transform(input -> input.or(UNKNOWN_WIRE_ID))
						.or(UNKNOWN_WIRE_ID)
						.toString(),
				commandName(replyDescriptor),
				commandClass(replyDescriptor).toString(),
				commandVersion(replyCommand) };
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String[] appendThrowableClass(String[] baseLabels, Throwable t) {
		// Uses the simple class name, which is empty for an anonymous throwable class.
		return appendSimpleLabel(baseLabels, t.getClass().getSimpleName());
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String[] appendErrorClass(String[] baseLabels, ResponseInfo response) {
		return appendSimpleLabel(baseLabels, extractErrorClass(response));
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String[] appendSimpleLabel(String[] baseLabels, Object... values) {
		// With no values the same baseLabels array is returned, not a copy; otherwise a new array
		// is built, so eleven base labels plus "IOException" give twelve with the new entry at
		// index 11. A null element among values throws NullPointerException on toString.
		if (values == null || values.length <= 0) {
			return baseLabels;
		}

		String[] labels = new String[baseLabels.length + values.length];
		System.arraycopy(baseLabels, 0, labels, 0, baseLabels.length);
		for (int i = 0; i < values.length; ++i) {
			labels[baseLabels.length + i] = values[i].toString();
		}

		return labels;
	}

	@SuppressWarnings("unchecked")
	private <T> ChannelInboundHandler newInboundHandler(
			AtlasChannelInboundHandler<T> handler,
			Executor executor,
			MessageReceivedIdGenerator<?> idGenerator) {
		Class<T> handlerParameter = resolveHandlerParameter(handler);
		// Resolve the type argument of MessageReceivedIdGenerator from the generator's runtime class.
		Class<?> generatorParameter = (Class<?>)MoreTypes.resolveTypeVariable(
				idGenerator.getClass(),
				idGenerator.getClass(),
				MessageReceivedIdGenerator.class.getTypeParameters()[0]);
		// The generator receives what the handler receives, so its type argument must be the same
		// or wider: an Object generator with a String handler passes, a String generator with an
		// Object handler fails with IllegalArgumentException.
		checkArgument(
				generatorParameter.isAssignableFrom(handlerParameter),
				"Since the ID generator (type parameter '%s')" + " takes its argument from the inbound channel handler"
						+ " (type parameter '%s') the generator type parameter must be assignable from the handler type"
						+ " parameter ",
				generatorParameter.getName(),
				handlerParameter.getName());

		// The assignability check above is what makes this unchecked cast hold.
		MessageReceivedIdGenerator<? super T> castedGenerator = (MessageReceivedIdGenerator<? super T>)idGenerator;
		return new MessageReceivedExecutionHandler<>(
				handlerParameter,
				handler,
				executor,
				castedGenerator);
	}

	@SuppressWarnings("unchecked")
	private <T> Class<T> resolveHandlerParameter(AtlasChannelInboundHandler<T> handler) {
		Class<?> handlerParameter;
		// Adapters are resolved against the adapter's own type variable, and other handlers
		// against the interface's. The result is cast to Class, so the resolved argument must be a
		// plain class.
		if (handler instanceof AtlasChannelInboundHandlerAdapter<?>) {
			handlerParameter = (Class<?>)MoreTypes.resolveTypeVariable(
					handler.getClass(),
					handler.getClass(),
					AtlasChannelInboundHandlerAdapter.class.getTypeParameters()[0]);
		} else {
			handlerParameter = (Class<?>)MoreTypes.resolveTypeVariable(
					handler.getClass(),
					handler.getClass(),
					AtlasChannelInboundHandler.class.getTypeParameters()[0]);
		}
		return (Class<T>)handlerParameter;
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void writeFailureResponse(ServiceInvocationChannelEvent event, Throwable e) {
		Channel currentChannel = event.getCurrentChannel();
		RequestInfo requestInfo = event.getRequestInfo();
		// The failure is recorded before anything is written, so it is logged even if the write
		// below fails.
		mEventRecorder.error(
				"def59d98-b282-48a6-882f-a1eebbaaba75",
				e,
				"Unable to satisfy request {1} on channel {2}",
				mEventRecorder.newArgument(InfrastructureDomain.remoteCommand, requestInfo),
				mEventRecorder.newArgument(InfrastructureDomain.channel, currentChannel));
		CommandMetadata responseMetadata = mProtobufs.newFailureMetadata(requestInfo, e);
		ServiceInvocationResponseBundle responseBundle = event.newResponseBundle()
				.attachResponse(new ProtobufAndMetadata(responseMetadata, (Message) null));
		writeWithThrowingListener(currentChannel, responseBundle);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public void setChannelTag(Channel channel, String tag) {
		// compareAndSet from null succeeds only while no tag is set, so a second call throws
		// IllegalStateException even with the same tag. A null tag passes and leaves the channel
		// untagged.
		checkState(
				channel.attr(CHANNEL_TAG).compareAndSet(null, tag),
				"Channel tag for channel %s can be set at most once",
				channel);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public Optional<String> getChannelTag(Channel channel) {
		// Absent both when no tag was ever set and after removeChannelTagIfPresent.
		return Optional.fromNullable(channel.attr(CHANNEL_TAG).get());
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public Optional<String> removeChannelTagIfPresent(Channel channel) {
		// getAndRemove returns the tag and clears it, after which setChannelTag can succeed again
		// on the same channel.
		return Optional.fromNullable(channel.attr(CHANNEL_TAG).getAndRemove());
	}

	private static String protocolName(Optional<Descriptor> descriptor) {
		if (!descriptor.isPresent()) {
			return UNKNOWN_NAME;
		}
		String packageName = descriptor.get().getFile().getPackage();
		// Takes the package from the declaring file, so "a.b.Cmd" gives "a.b" and nested types
		// report the same package. A message with no package falls back to the placeholder.
		return packageName.isEmpty() ? UNKNOWN_NAME : packageName;
	}

	private static String commandName(Optional<Descriptor> descriptor) {
		if (!descriptor.isPresent()) {
			return UNKNOWN_NAME;
		}
		// Descriptor.getName is the unqualified name, so "a.b.Cmd" gives "Cmd".
		return descriptor.get().getName();
	}

	private UUID commandClass(Optional<Descriptor> descriptor) {
		if (!descriptor.isPresent()) {
			return UNKNOWN_COMMAND_CLASS;
		}
		if (!mProtobufs.hasCommandOptions(descriptor.get())) {
			return UNKNOWN_COMMAND_CLASS;
		}
		CommandOptions commandOptions = mProtobufs.getCommandOptions(descriptor.get());
		// UUID.fromString throws IllegalArgumentException when the option text is not a UUID,
		// which aborts building the whole label array.
		return UUID.fromString(commandOptions.getCommandClassUuid());
	}

	private String isInvariant(Optional<Descriptor> descriptor) {
		if (!descriptor.isPresent()) {
			return UNKNOWN_NAME;
		}
		if (!mProtobufs.hasCommandOptions(descriptor.get())) {
			return UNKNOWN_NAME;
		}
		CommandOptions commandOptions = mProtobufs.getCommandOptions(descriptor.get());
		// Yields one of three labels: "true", "false" or the unknown name when there is no
		// descriptor or there are no command options.
		return commandOptions.getInvariantCommand() ? INVARIANT_TRUE : INVARIANT_FALSE;
	}

	private String commandVersion(Optional<Message> optionalCommand) {
		if (!optionalCommand.isPresent()) {
			return UNKNOWN_NAME;
		}
		Message command = optionalCommand.get();
		FieldDescriptor majorField = mProtobufs.getMajorVersionField(command);
		if (majorField == null) {
			return UNKNOWN_NAME;
		}
		FieldDescriptor minorField = mProtobufs.getMinorVersionField(command);
		if (minorField == null) {
			return UNKNOWN_NAME;
		}
		// Joins the two field values with a dot, so major 2 and minor 5 give "2.5"; getField
		// returns the field default when it is unset, so an unset field still adds its default.
		return command.getField(majorField) + "." + command.getField(minorField);
	}

	private static String extractErrorClass(ResponseInfo response) {
		// A null response, one without an error, or an error without a base error all give the
		// unknown name.
		if (response == null || !response.hasError()) {
			return UNKNOWN_NAME;
		}
		ServiceError error = response.getError();
		if (!error.hasBaseError()) {
			return UNKNOWN_NAME;
		}
		return extractErrorClass(error.getBaseError());
	}

	private static String extractErrorClass(BaseError baseError) {
		// Recurses to the innermost cause, so only that cause's class name is reported and outer
		// class names are ignored.
		if (baseError.hasCause()) {
			// Report the class of the innermost cause.
			return extractErrorClass(baseError.getCause());
		}
		if (!baseError.hasClassName()) {
			return UNKNOWN_NAME;
		}
		String className = baseError.getClassName();
		// Tries the nested-class separator first: "com.x.Outer$Inner" gives "Inner", "com.x.Foo"
		// has no '$' and falls back to "Foo", and a bare "Foo" gives the unknown name.
		String innerClassName = shortClassName('$', className);
		if (!UNKNOWN_NAME.equals(innerClassName)) {
			return innerClassName;
		}
		return shortClassName('.', className);
	}

	private static String shortClassName(char separator, String className) {
		int index = className.lastIndexOf(separator);
		// An index of -1 or 0 means no separator or a leading one, and the last position means a
		// trailing one; for example "a.b." gives the unknown name.
		if (index <= 0 || index >= className.length() - 1) {
			return UNKNOWN_NAME;
		}
		String shortName = className.substring(index + 1, className.length());
		return shortName.isEmpty() ? UNKNOWN_NAME : shortName;
	}

	private static String service(Optional<RequestInfo> requestInfo, Optional<ResponseInfo> replyInfo) {
		// The reply's source service wins when present, and otherwise the request's destination
		// service is used.
		return extract(
				replyInfo,
				ResponseInfo::hasSourceService,
				ResponseInfo::getSourceService,
				// If we don't have a valid reply info with a source service we then move to the request info.
				requestInfo,
				RequestInfo::hasDestinationService,
				RequestInfo::getDestinationService).or(UNKNOWN_NAME);
	}

	private static UUID destination(Optional<RequestInfo> requestInfo, Optional<ResponseInfo> replyInfo) {
		// The same preference as service, applied to the application UUID, with the fallback
		// destination when neither is set.
		return extract(
				 replyInfo,
				 ResponseInfo::hasSourceApplication,
				 ResponseInfo::getSourceApplicationUuid,
				 // If we don't have a valid reply info with a source application we then move to the request info.
				 requestInfo,
				 RequestInfo::hasDestinationApplication,
				 RequestInfo::getDestinationApplicationUuid).or(UNKNOWN_DESTINATION);
	}

	private static <A, B, R> Optional<R> extract(
			Optional<A> primary,
			Predicate<A> predicatePrimary,
			Function<A, R> accessorPrimary,
			Optional<B> fallback,
			Predicate<B> predicateFallback,
			Function<B, R> accessorFallback) {
		// Each predicate guards its accessor and the first match wins; an accessor that returns
		// null makes Optional.of throw NullPointerException.
		if (primary.isPresent() && predicatePrimary.test(primary.get())) {
			return Optional.of(accessorPrimary.apply(primary.get()));
		}
		if (fallback.isPresent() && predicateFallback.test(fallback.get())) {
			return Optional.of(accessorFallback.apply(fallback.get()));
		}
		return Optional.absent();
	}

}
