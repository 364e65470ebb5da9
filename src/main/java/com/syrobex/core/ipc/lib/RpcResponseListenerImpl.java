/*
 * Tracks outstanding remote commands by command UUID and routes each incoming reply to the control
 * registered for that command. registerCommand and registerRawCommand build a raw future or queue
 * from the factory and wrap it in a raw, immediate, proxied-future or proxied-queue control. They
 * can also schedule a timeout task on the channel's event loop, and they store the control in a
 * map guarded by this object's monitor. messageReceived validates the metadata, looks up the
 * control (removing it and cancelling its timeout on a final stream state), updates Prometheus
 * counters, decodes the payload and hands it to the raw control; turning replies into declared
 * responses or exceptions happens later, when callers read from the control. Timeouts and channel
 * closure both build failure replies and feed them back through messageReceived.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Optional.of;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.syrobex.core.ipc.lib.RpcResponseListener.ListenerOutcome.NOT_A_REPLY;
import static com.syrobex.core.ipc.lib.RpcResponseListener.ListenerOutcome.NO_META_DATA;
import static com.syrobex.core.ipc.lib.RpcResponseListener.ListenerOutcome.REPLY_DISCARDED;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures.BaseError;
import com.syrobex.common.utilities.lib.CommonStructures.CommandMetadata;
import com.syrobex.common.utilities.lib.CommonStructures.CommandType;
import com.syrobex.common.utilities.lib.CommonStructures.ErrorProperties;
import com.syrobex.common.utilities.lib.CommonStructures.ErrorTraceElement;
import com.syrobex.common.utilities.lib.CommonStructures.NonRegisteredMessage;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;
import com.syrobex.common.utilities.lib.CommonStructures.ResponseInfo;
import com.syrobex.common.utilities.lib.CommonStructures.ServiceError;
import com.syrobex.common.utilities.lib.CommonStructures.SimpleResponse;
import com.syrobex.common.utilities.lib.CommonStructures.StreamState;
import com.syrobex.common.utilities.lib.ExceptionProperties;
import com.syrobex.common.utilities.lib.MessageRegistry;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ServiceAtApplication;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.ipc.lib.RpcReplyFuture.RawRpcReplyFuture;
import com.syrobex.core.ipc.lib.RpcReplyFuture.RpcReplyListener;
import com.syrobex.core.ipc.lib.RpcReplyQueue.RawRpcReplyQueue;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.ScheduledFuture;
import io.prometheus.client.Counter;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Listener for request replies.
 *
 * This class does not listen to requests. It is a result listener. While we must continue to call new commands
 * 'request', it is better to call its responses 'replies' instead of 'responses', so as to avoid confusion with
 * 'channel responses', i.e. the actual response bytes.
 */
class RpcResponseListenerImpl implements RpcResponseListener
{
	/**
	 * Counts replies dropped before reaching a control. The labels are the base reception labels
	 * plus "reason", which appendReason fills with the ListenerOutcome value (NO_META_DATA,
	 * NOT_A_REPLY or REPLY_DISCARDED). The Prometheus client rejects a labels() call whose value
	 * count differs from the declared names, so the base label array must line up with all names
	 * but the last.
	 */
	private static final Counter TOTAL_REPLIES_DISCARDED = Counter.build()
			.name("ims_atlas_commands_reception_discarded_total")
			.help("messages dropped because they were malformed replies or because the remote command timed out")
			.labelNames("service", "destination", "channel_tag", "stream_state", "protocol_wire_id",
					"protocol_name", "command_wire_id", "command_name", "command_class", "command_version",
					"command_type", "is_invariant", "reply_wire_id", "reply_name", "reply_class", "reply_version",
					"reason")
			.register();

	/**
	 * Incremented once for each matched reply whose stream state is in FINAL_STATES, so each
	 * registered command counts here at most once, because the final reply removes its control.
	 */
	private static final Counter TOTAL_REPLIES_COMPLETED = Counter.build()
			.name("ims_atlas_commands_reception_completed_total")
			.help("final remote command replies representing a completed or stopped request")
			.labelNames("service", "destination", "channel_tag", "stream_state", "protocol_wire_id",
					"protocol_name", "command_wire_id", "command_name", "command_class", "command_version",
					"command_type", "is_invariant", "reply_wire_id", "reply_name", "reply_class", "reply_version")
			.register();

	/**
	 * Incremented for matched replies in FRAGMENT_TRANSFER_STATES. A done reply counts both here
	 * and as completed, a stopped reply only as completed, a normal reply only here, and any other
	 * state in neither.
	 */
	private static final Counter TOTAL_REPLY_FRAGMENTS = Counter.build()
			.name("ims_atlas_commands_reception_fragments_total")
			.help("partial and final replies to a remote command request")
			.labelNames("service", "destination", "channel_tag", "stream_state", "protocol_wire_id",
					"protocol_name", "command_wire_id", "command_name", "command_class", "command_version",
					"command_type", "is_invariant", "reply_wire_id", "reply_name", "reply_class", "reply_version")
			.register();

	/**
	 * The extra exception_class label is appended by IpcHelper.appendErrorClass from the reply's
	 * ResponseInfo; only matched replies whose response has an error are counted.
	 */
	private static final Counter TOTAL_REPLY_ERRORS = Counter.build()
			.name("ims_atlas_commands_reception_error_total")
			.help("partial or final errors to a remote command request")
			.labelNames("service", "destination", "channel_tag", "stream_state", "protocol_wire_id",
					"protocol_name", "command_wire_id", "command_name", "command_class", "command_version",
					"command_type", "is_invariant", "reply_wire_id", "reply_name", "reply_class", "reply_version",
					"exception_class")
			.register();

	/**
	 * A reply in one of these states ends tracking: its control leaves mResponseControls and its
	 * pending timeout is cancelled, so later replies with the same id are discarded.
	 */
	private static final EnumSet<StreamState> FINAL_STATES = EnumSet.of(StreamState.done, StreamState.stopped);
	/**
	 * Shares done with FINAL_STATES on purpose of counting: a done reply is both the last fragment
	 * and the completion, while stopped is not counted as a fragment.
	 */
	private static final EnumSet<StreamState> FRAGMENT_TRANSFER_STATES = EnumSet.of(StreamState.done, StreamState.normal);

	/**
	 * These names are resolved by reflection in the static initializer at the end of the class, so
	 * a renamed or removed interface method fails class initialization instead of leaving a proxy
	 * branch that never matches. The invoke handlers look each name up on the concrete control
	 * type per call.
	 */
	private static final String METHOD_GET_REQUEST;
	private static final String METHOD_GET_SOURCE_APPLICATION;
	private static final String METHOD_GET_DESTINATION;
	private static final String METHOD_GET_CHANNEL;
	private static final String METHOD_GET;
	private static final String METHOD_IS_DONE;
	private static final String METHOD_ADD_LISTENER;
	private static final String METHOD_TAKE;
	private static final String METHOD_TAKE_ALL;
	private static final String METHOD_REQUEST_PAUSE;
	private static final String METHOD_REQUEST_UNPAUSE;
	private static final String METHOD_REQUEST_STOP;
	private static final String METHOD_IS_FINISHED;
	private static final String METHOD_POLL_WITH_TIMEOUT;
	private static final String METHOD_POLL;
	private static final String METHOD_CLOSE;

	/**
	 * Controller for run time replies.
	 *
	 * Once a result matches this particular controller, it internally casts the protobuf into the correct exception or
	 * response. If the caller explicitly wants raw result through raw listeners, the protobuf is unchanged and the raw
	 * reply control is returned with limited functionality (because we cannot cast to a future or queue).
	 */
	private abstract static class BaseResponseControl implements RawRpcResponseControl
	{
		/**
		 * Always a RawRpcReplyFuture or RawRpcReplyQueue, as checked in the constructor; every
		 * reply for the command is pushed into it by notifyReplyReceived.
		 */
		private final BaseRpcReply mRawReplyControl;
		private final ProtobufAndMetadata mCommand;
		private final Channel mChannel;
		/**
		 * Absent when the command was registered without a timeout; present holds the event-loop
		 * task that cancelTimeout stops when a final reply arrives.
		 */
		private final Optional<ScheduledFuture<?>> mCommandTimeout;

		private BaseResponseControl(
				BaseRpcReply rawReplyControl,
				ProtobufAndMetadata command,
				Channel channel,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			mRawReplyControl = checkNotNull(rawReplyControl);

			// This check makes the casts in asRawRpcReplyFuture and asRawRpcReplyQueue hold for
			// whichever of the two kinds was given; any other BaseRpcReply fails here with
			// IllegalArgumentException.
			checkArgument(rawReplyControl instanceof RawRpcReplyFuture
							|| rawReplyControl instanceof RawRpcReplyQueue,
					"Raw RPC reply control must be one of '%s' or '%s' but was '%s' instead",
					RawRpcReplyFuture.class.getName(),
					RawRpcReplyQueue.class.getName(),
					rawReplyControl.getClass().getName());

			mCommand = checkNotNull(command);
			mChannel = checkNotNull(channel);
			mCommandTimeout = checkNotNull(commandTimeout);
		}

		@Override
		public final boolean hasTimeout()
		{
			return mCommandTimeout.isPresent();
		}

		@Override
		public final ScheduledFuture<?> getTimeout()
		{
			// Optional.get throws IllegalStateException when no timeout was registered, so callers
			// test hasTimeout first, as cancelTimeout does.
			return mCommandTimeout.get();
		}

		@Override
		public final ProtobufAndMetadata getCommand()
		{
			return mCommand;
		}

		@Override
		public final RequestInfo getRequestInfo()
		{
			return mCommand.getMetadata().getRequest();
		}

		@SuppressWarnings("unchecked")
		@Override
		public final <T extends BaseRpcReply> T getRawControl()
		{
			// Unchecked: the caller's type argument decides the cast, and a wrong choice only
			// fails with ClassCastException where the result is used.
			return (T)mRawReplyControl;
		}

		final Channel getChannel()
		{
			return mChannel;
		}

		/**
		 * Called from messageReceived for every accepted reply, partial or final; the reply is
		 * forwarded unchanged, and any unpacking happens later when a caller reads from the
		 * control.
		 */
		final void notifyReplyReceived(ProtobufAndMetadata reply)
		{
			// Anything that is not an RpcReplyFuture takes the queue path, which the constructor
			// check restricts to a RawRpcReplyQueue.
			if (mRawReplyControl instanceof RpcReplyFuture)
			{
				asRawRpcReplyFuture().replyReceived(reply);
			}
			else
			{
				asRawRpcReplyQueue().replyReceived(reply);
			}
		}

		final RawRpcReplyFuture asRawRpcReplyFuture()
		{
			return (RawRpcReplyFuture)getRawControl();
		}

		final RawRpcReplyQueue asRawRpcReplyQueue()
		{
			return (RawRpcReplyQueue)getRawControl();
		}
	}

	private static final class SingleRawResponseControl extends BaseResponseControl
	{
		private SingleRawResponseControl(
				RawRpcReplyFuture rawReplyControl,
				ProtobufAndMetadata command,
				Channel channel,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			super(rawReplyControl, command, channel, commandTimeout);
		}
	}

	private static final class QueueRawResponseControl extends BaseResponseControl
	{
		private QueueRawResponseControl(
				RawRpcReplyQueue rawReplyControl,
				ProtobufAndMetadata command,
				Channel channel,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			super(rawReplyControl, command, channel, commandTimeout);
		}
	}

	/**
	 * Control with information about the method that initiated the request
	 *
	 * This control has all needed information to unpack the protobuf into the correct response instance.
	 */
	private abstract static class BaseResponseControlWithMethodInfo extends BaseResponseControl
			implements RpcResponseControl
	{
		/**
		 * Built once per control from the original command's metadata; it holds the MethodInfo
		 * returned by getMethodInfo and does all conversion of replies into declared responses or
		 * exceptions.
		 */
		private final Unpacker mUnpacker;

		private BaseResponseControlWithMethodInfo(
				BaseRpcReply rawReplyControl,
				ProtobufAndMetadata command,
				MethodInfo methodInfo,
				Channel channel,
				Protobufs protobufs,
				EventRecorder eventRecorder,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			super(rawReplyControl, command, channel, commandTimeout);

			mUnpacker = new Unpacker(command.getMetadata(), channel, methodInfo, protobufs, eventRecorder);
		}

		@Override
		public final MethodInfo getMethodInfo()
		{
			return mUnpacker.getMethodInfo();
		}

		/**
		 * Supplies the control that messageReceived puts into its ListenerOutcome: the proxied
		 * future or queue for proxy-backed controls, absent for the immediate control.
		 */
		protected abstract Optional<? extends BaseRpcReply> getReplyControlInstance();

		/**
		 * Unpacks a {@link ProtobufAndMetadata} into the response declared by the method.
		 *
		 * @param reply Reply to unpack
		 * @return The declared response, or null for methods without a response
		 * @throws Exception The declared exception carried by the reply, or if the reply cannot be unpacked
		 */
		final Object unpackReply(ProtobufAndMetadata reply) throws Exception
		{
			return mUnpacker.unpackReply(reply);
		}
	}

	private abstract static class SingleResponseControl extends BaseResponseControlWithMethodInfo
	{
		private SingleResponseControl(
				RawRpcReplyFuture rawRpcReplyFuture,
				ProtobufAndMetadata command,
				MethodInfo methodInfo,
				Channel channel,
				Protobufs protobufs,
				EventRecorder eventRecorder,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			super(rawRpcReplyFuture, command, methodInfo, channel, protobufs, eventRecorder, commandTimeout);
		}
	}

	/**
	 * Control for a single unpacked response or exception
	 *
	 * The {@link #get()} method is blocking.
	 */
	private static final class ImmediateResponseControl extends SingleResponseControl
	{
		private ImmediateResponseControl(
				RawRpcReplyFuture rawRpcReplyFuture,
				ProtobufAndMetadata command,
				MethodInfo methodInfo,
				Channel channel,
				Protobufs protobufs,
				EventRecorder eventRecorder,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			super(rawRpcReplyFuture, command, methodInfo, channel, protobufs, eventRecorder, commandTimeout);
		}

		@Override
		public Object get() throws Exception
		{
			// Blocks on the raw future, then unpacks, so a remote error surfaces here as the
			// declared exception and a void method yields null.
			return unpackReply(asRawRpcReplyFuture().get());
		}

		@Override
		protected Optional<BaseRpcReply> getReplyControlInstance()
		{
			// The immediate control has no separate control object for callers, so the outcome
			// carries no reply control.
			return Optional.absent();
		}
	}

	/**
	 * Control for a single unpacked response or exception that is called in another thread
	 *
	 * The {@link #get()} method allows its caller to get the controlling future. That future will be dynamically built
	 * to match the return type of the {@link #invoke(Object, Method, Object[]) proxied method}.
	 */
	private static final class FutureResponseControl extends SingleResponseControl implements InvocationHandler
	{
		private final RpcReplyFuture<?, ?> mFutureControl;

		private FutureResponseControl(
				RawRpcReplyFuture rawRpcReplyFuture,
				ProtobufAndMetadata command,
				MethodInfo methodInfo,
				Channel channel,
				Protobufs protobufs,
				EventRecorder eventRecorder,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			super(rawRpcReplyFuture, command, methodInfo, channel, protobufs, eventRecorder, commandTimeout);

			// Created once in the constructor so get() and getReplyControlInstance() always hand
			// out the same proxy, whose calls all come back to invoke on this object.
			mFutureControl = newRpcReplyFuture();
		}

		@SuppressWarnings("unchecked")
		private RpcReplyFuture<?, ?> newRpcReplyFuture()
		{
			// The proxy implements only the method's declared response control type, which
			// newRawControl has matched to a future because it is assignable to RpcReplyFuture.
			return (RpcReplyFuture<?, ?>)Proxy.newProxyInstance(
					getClass().getClassLoader(),
					new Class[] { getMethodInfo().getResponseControlType() },
					this);
		}

		@Override
		public RpcReplyFuture<?, ?> get()
		{
			return mFutureControl;
		}

		@Override
		protected Optional<RpcReplyFuture<?, ?>> getReplyControlInstance()
		{
			return Optional.of(get());
		}

		/**
		 * Each call is matched by comparing the Method against the control type's public method of
		 * the same name and parameters. Anything unmatched throws IllegalArgumentException,
		 * including equals, hashCode and toString, which Proxy also routes through the handler.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			Class<?> controlType = getMethodInfo().getResponseControlType();

			if (controlType.getMethod(METHOD_GET_REQUEST).equals(method))
			{
				// The future answers request queries from the command's RequestInfo, whereas the
				// queue control asks its raw queue.
				return getRequestInfo().getCommandUuid();
			}
			else if (controlType.getMethod(METHOD_GET_SOURCE_APPLICATION).equals(method))
			{
				return getRequestInfo().getSourceApplicationUuid();
			}
			else if (controlType.getMethod(METHOD_GET_DESTINATION).equals(method))
			{
				RequestInfo info = getRequestInfo();
				return new ServiceAtApplication(info.getDestinationService(), info.getDestinationApplicationUuid());
			}
			else if (controlType.getMethod(METHOD_GET_CHANNEL).equals(method))
			{
				return getChannel();
			}
			else if (controlType.getMethod(METHOD_GET).equals(method))
			{
				// Same path as ImmediateResponseControl.get: block on the raw future, then unpack
				// into the declared response or throw the declared exception.
				return unpackReply(asRawRpcReplyFuture().get());
			}
			else if (controlType.getMethod(METHOD_IS_DONE).equals(method))
			{
				return asRawRpcReplyFuture().isDone();
			}
			else if (controlType.getMethod(METHOD_ADD_LISTENER, RpcReplyListener.class, Executor.class).equals(method))
			{
				// Listener manipulation is hard because we don't know the values at compile time. Instead, we can close
				// over the listener and call the internal proxy method when a reply has arrived.

				RawRpcReplyFuture rawFuture = asRawRpcReplyFuture();
				// The argument positions follow the addListener(RpcReplyListener, Executor)
				// signature matched just above.
				RpcReplyListener<?> listener = (RpcReplyListener<?>)args[0];
				Executor executor = (Executor)args[1];
				// The proxy itself is passed so that the listener receives the typed future and
				// can call get() on it to obtain the unpacked result.
				addListener(rawFuture, (RpcReplyFuture<?, ?>)proxy, listener, executor);

				return null;
			}
			else
			{
				throw new IllegalArgumentException("Method [" + method + "] for class '"
						+ controlType.getName() + "' is not handled");
			}
		}

		/**
		 * Binds the wildcard types to T and F so that a listener typed on the future can be called
		 * with it; both casts are unchecked and rely on the proxy implementing the listener's
		 * future type.
		 */
		private static <T, F extends RpcReplyFuture<T, F>> void addListener(
				RawRpcReplyFuture rawReplyFuture,
				RpcReplyFuture<?, ?> future,
				RpcReplyListener<?> listener,
				Executor executor)
		{
			@SuppressWarnings("unchecked")
			F castedFuture = (F)future;

			@SuppressWarnings("unchecked")
			RpcReplyListener<F> castedListener = (RpcReplyListener<F>)listener;

			// The raw future's listener ignores the raw result and runs the typed listener with
			// the proxy on the given executor.
			rawReplyFuture.addListener(result -> castedListener.execute(castedFuture), executor);
		}
	}

	/**
	 * Control for streamed, unpacked responses and/or exceptions
	 *
	 * This control delegates all methods to the raw reply queue used to dispatch responses from the endpoint, with the
	 * exception of the {@link RpcReplyQueue#poll(long, TimeUnit) #poll} and {@link RpcReplyQueue#take #take} methods,
	 * which need a return type and must be handled explicitly.
	 */
	private static final class QueueResponseControl extends BaseResponseControlWithMethodInfo implements InvocationHandler
	{
		/**
		 * Taken from MethodInfo's response control type, which newRawControl only pairs with a
		 * queue when it is assignable to RpcReplyQueue.
		 */
		private final Class<? extends RpcReplyQueue<?>> mControlType;
		/**
		 * Created once here and returned by get(), so every caller shares one proxy backed by this
		 * handler.
		 */
		private final RpcReplyQueue<?> mQueueControl;

		private QueueResponseControl(
				RawRpcReplyQueue rawRpcReplyQueue,
				ProtobufAndMetadata command,
				MethodInfo methodInfo,
				Channel channel,
				Protobufs protobufs,
				EventRecorder eventRecorder,
				Optional<ScheduledFuture<?>> commandTimeout)
		{
			super(rawRpcReplyQueue, command, methodInfo, channel, protobufs, eventRecorder, commandTimeout);

			mControlType = castControlType(getMethodInfo().getResponseControlType());
			mQueueControl = (RpcReplyQueue<?>)Proxy.newProxyInstance(
					getClass().getClassLoader(),
					new Class[] { mControlType },
					this);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			// Metadata and flow-control calls are passed straight to the raw queue; only the
			// methods that return replies need unpacking.
			if (mControlType.getMethod(METHOD_GET_REQUEST).equals(method))
			{
				return asRawRpcReplyQueue().getRequest();
			}
			else if (mControlType.getMethod(METHOD_GET_SOURCE_APPLICATION).equals(method))
			{
				return asRawRpcReplyQueue().getSourceApplication();
			}
			else if (mControlType.getMethod(METHOD_GET_DESTINATION).equals(method))
			{
				return asRawRpcReplyQueue().getDestination();
			}
			else if (mControlType.getMethod(METHOD_GET_CHANNEL).equals(method))
			{
				return asRawRpcReplyQueue().getChannel();
			}
			else if (mControlType.getMethod(METHOD_TAKE).equals(method))
			{
				return handleTake();
			}
			else if (mControlType.getMethod(METHOD_TAKE_ALL).equals(method))
			{
				return handleTakeAll();
			}
			else if (mControlType.getMethod(METHOD_POLL).equals(method))
			{
				return handlePoll();
			}
			else if (mControlType.getMethod(METHOD_POLL_WITH_TIMEOUT, long.class, TimeUnit.class).equals(method))
			{
				return handlePollWithTimeout(args);
			}
			else if (mControlType.getMethod(METHOD_REQUEST_PAUSE).equals(method))
			{
				asRawRpcReplyQueue().requestPause();
				return null;
			}
			else if (mControlType.getMethod(METHOD_REQUEST_UNPAUSE).equals(method))
			{
				asRawRpcReplyQueue().requestUnpause();
				return null;
			}
			else if (mControlType.getMethod(METHOD_REQUEST_STOP).equals(method))
			{
				asRawRpcReplyQueue().requestStop();
				return null;
			}
			else if (mControlType.getMethod(METHOD_IS_FINISHED).equals(method))
			{
				return handleIsFinished();
			}
			else if (mControlType.getMethod(METHOD_CLOSE).equals(method))
			{
				// close is resolved from AutoCloseable, so the queue control type is expected to
				// expose it; otherwise getMethod throws NoSuchMethodException from here.
				asRawRpcReplyQueue().close();
				return null;
			}
			else
			{
				throw new IllegalArgumentException("Method [" + method + "] for class '"
						+ mControlType.getName() + "' is not handled");
			}
		}

		@SuppressWarnings("unchecked")
		private Class<? extends RpcReplyQueue<?>> castControlType(Class<?> controlType)
		{
			return (Class<? extends RpcReplyQueue<?>>)controlType;
		}

		private Boolean handleIsFinished()
		{
			return asRawRpcReplyQueue().isFinished();
		}

		private Object handlePollWithTimeout(Object[] args) throws Exception
		{
			// args[0] arrives boxed as a Long and is unboxed by the cast. A null result from the
			// raw queue is returned as is without unpacking.
			ProtobufAndMetadata reply = asRawRpcReplyQueue().poll((long)args[0], (TimeUnit)args[1]);
			if (reply == null)
			{
				return null;
			}

			return unpackReply(reply);
		}

		private Object handlePoll() throws Exception
		{
			// Same contract as the timed poll: null passes through, and anything else is unpacked,
			// so an error reply is thrown to the caller.
			ProtobufAndMetadata reply = asRawRpcReplyQueue().poll();
			if (reply == null)
			{
				return null;
			}

			return unpackReply(reply);
		}

		private Object handleTakeAll() throws Exception
		{
			// Replies are unpacked in queue order. If one carries an error, its exception
			// propagates and the list built so far is not returned.
			List<ProtobufAndMetadata> allReplies = asRawRpcReplyQueue().takeAll();
			List<Object> unpackedReplies = Lists.newArrayList();
			for (ProtobufAndMetadata msg : allReplies)
			{
				unpackedReplies.add(unpackReply(msg));
			}

			return unpackedReplies;
		}

		private Object handleTake() throws Exception
		{
			// Unlike the poll variants, the result is unpacked with no null check.
			ProtobufAndMetadata reply = asRawRpcReplyQueue().take();
			return unpackReply(reply);
		}

		@Override
		public RpcReplyQueue<?> get()
		{
			return mQueueControl;
		}

		@Override
		protected Optional<RpcReplyQueue<?>> getReplyControlInstance()
		{
			return Optional.of(get());
		}
	}

	/**
	 * Scheduled on the channel's event loop by registerTimeout. When it runs it builds a failure
	 * reply carrying RemoteCommandTimeoutException and passes it through messageReceived as if it
	 * came from the remote side.
	 */
	private static final class CommandTimeoutTask implements Runnable
	{
		/**
		 * Millisecond precision and the zone offset are included so that the timeout creation and
		 * expiration in the exception message can be compared precisely.
		 */
		private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS ZZZ";

		private final Instant mTimeoutCreation;
		private final Instant mTimeoutExpiration;
		private final Protobufs mProtobufs;
		private final ProtobufAndMetadata mCommand;
		private final RpcResponseListener mListener;
		private final Channel mChannel;
		private final EventRecorder mEventRecorder;

		private CommandTimeoutTask(
				Instant creation,
				Instant expiration,
				Protobufs protobufs,
				ProtobufAndMetadata command,
				RpcResponseListener listener,
				Channel channel,
				EventRecorder eventRecorder)
		{
			mTimeoutCreation = checkNotNull(creation);
			mTimeoutExpiration = checkNotNull(expiration);
			mProtobufs = checkNotNull(protobufs);
			mCommand = checkNotNull(command);
			mListener = checkNotNull(listener);
			mChannel = checkNotNull(channel);
			mEventRecorder = checkNotNull(eventRecorder);
		}

		@Override
		public void run()
		{
			// A new SimpleDateFormat is created on each run because the class is not thread-safe
			// and is cheap to build here.
			DateFormat format = new SimpleDateFormat(DATE_FORMAT);
			RequestInfo request = mCommand.getMetadata().getRequest();
			String creation = format.format(new Date(mTimeoutCreation.toEpochMilli()));
			String expiration = format.format(new Date(mTimeoutExpiration.toEpochMilli()));
			RemoteCommandTimeoutException timeoutException = new RemoteCommandTimeoutException(
					"Remote command of type '" + mCommand.getProtobuf().getClass().getName() + "' timed out. The"
							+ " timeout was created at '" + creation + "' and expired at '" + expiration + "'."
							+ " The request metadata is:\n"
							+ request);
			// Protobufs.newFailureMetadata turns the request and exception into reply metadata;
			// the payload is null, so messageReceived has neither a protobuf nor a byte string to
			// decode.
			CommandMetadata metadata = mProtobufs.newFailureMetadata(request, timeoutException);

			// The outcome tells whether a control still existed: REPLY_DISCARDED when it was
			// already removed, for instance by an earlier final reply, and ReplyAccepted when this
			// failure resolved the command.
			ListenerOutcome outcome = mListener.messageReceived(mChannel, new ProtobufAndMetadata(metadata, (Message)null));

			switch (outcome.getOutcomeValue())
			{
				case ReplyDiscarded:
					mEventRecorder.info(
							"6f85adc7-8455-4be4-b3cd-18582423dd19",
							"Timeout created at {1} and expiring at {2} for command {3} was fired but the command"
									+ " had already received a reply",
							mEventRecorder.newArgument("timeout creation", mTimeoutCreation),
							mEventRecorder.newArgument("timeout expiration", mTimeoutExpiration),
							mEventRecorder.newArgument(InfrastructureDomain.remoteCommandId, request.getCommandUuid()));
					break;
				case ReplyAccepted:
					mEventRecorder.warn(
							"c13d591b-46a3-499f-aab5-803141b409db",
							"Timeout created at {1} and expiring at {2} for command {3} fired."
									+ " The command will fail with an exception",
							mEventRecorder.newArgument("timeout creation", mTimeoutCreation),
							mEventRecorder.newArgument("timeout expiration", mTimeoutExpiration),
							mEventRecorder.newArgument(InfrastructureDomain.remoteCommandId, request.getCommandUuid()));
					break;
				// Outcomes such as no metadata or not a reply would mean the built failure
				// metadata was malformed, so this throws from the event-loop task.
				default:
					// This shouldn't happen, as the crafted failure reply must be handled as a reply
					throw new IllegalStateException(
							"This task should craft a proper reply message but did not since receiving the reply"
									+ " generated the outcome '" + outcome.getOutcomeValue() + "'");
			}
		}
	}

	/**
	 * Keyed by command UUID. Every read and write here happens inside synchronized(this), in
	 * registerCommand, messageReceived and channelClosed, because a HashMap offers no thread
	 * safety of its own.
	 */
	private final Map<UUID, BaseResponseControl> mResponseControls = Maps.newHashMap();
	private final MessageRegistry mMessageRegistry;
	private final Protobufs mProtobufs;
	private final IpcHelper mIpcHelper;
	private final RawRpcReplyControlFactory mRawControlFactory;
	private final EventRecorder mEventRecorder;
	/**
	 * Used only to stamp the creation instant of a timeout, from which the expiration shown in
	 * messages is derived.
	 */
	private final Clock mClock;

	@Inject
	RpcResponseListenerImpl(
			@ThisApplication MessageRegistry remoteCommandMap,
			Protobufs protobufs,
			IpcHelper ipcHelper,
			RawRpcReplyControlFactory rawControlFactory,
			EventRecorderFactory recorderFactory,
			Clock clock)
	{
		mMessageRegistry = checkNotNull(remoteCommandMap);
		mProtobufs = checkNotNull(protobufs);
		mIpcHelper = checkNotNull(ipcHelper);
		mRawControlFactory = checkNotNull(rawControlFactory);
		// The recorder created for this class is also passed to every control's Unpacker and to
		// each timeout task.
		mEventRecorder = recorderFactory.newEventRecorder(getClass());
		mClock = checkNotNull(clock);
	}

	@Override
	public ListenerOutcome messageReceived(Channel channel, ProtobufAndMetadata message)
	{
		CommandMetadata replyMetadata = message.getMetadata();
		// The tag is only used as a metric label value; its absence is passed through as an absent
		// Optional.
		Optional<String> channelTag = mIpcHelper.getChannelTag(channel);

		// Discarded replies are labelled with an absent command because no control was found; only
		// the reply contributes labels.
		if (replyMetadata == null)
		{
			// Session data did not contain the metadata
			TOTAL_REPLIES_DISCARDED.labels(appendReason(mIpcHelper.baseConnectorReceptionLabels(
					absent(),
					of(message),
					channelTag),
					NO_META_DATA)).inc();
			return NO_META_DATA;
		}

		// Metadata with no response section, such as a request, is not handled by this listener.
		if (!replyMetadata.hasResponse())
		{
			// Not a response
			TOTAL_REPLIES_DISCARDED.labels(appendReason(mIpcHelper.baseConnectorReceptionLabels(
					absent(),
					of(message),
					channelTag),
					NOT_A_REPLY)).inc();
			return NOT_A_REPLY;
		}

		ResponseInfo response = replyMetadata.getResponse();
		// Throws IllegalArgumentException to the caller, without touching the discard counter,
		// when a reply lacks its request id or stream state.
		checkArgument(response.hasRequest() && response.hasStreamState(),
				"Request ID and stream state are required");

		UUID commandId = response.getRequestUuid();
		StreamState streamState = response.getStreamState();
		BaseResponseControl control;
		// Lookup and removal happen under the lock, so only one final reply can take a given
		// control. A racing timeout failure or a second final reply finds nothing and is
		// discarded.
		synchronized (this)
		{
			if (FINAL_STATES.contains(streamState))
			{
				// We are about to resolve this request, so remove it from the list
				control = mResponseControls.remove(commandId);
				// cancel(false) stops a pending timeout without interrupting it if it is already
				// running; cancelTimeout tolerates the null returned for unknown ids.
				cancelTimeout(control);
			}
			else
			{
				control = mResponseControls.get(commandId);
			}
		}

		// Reached for ids that were never registered, or whose final reply was already handled,
		// for instance when a timeout fires after the real reply.
		if (control == null)
		{
			TOTAL_REPLIES_DISCARDED.labels(appendReason(mIpcHelper.baseConnectorReceptionLabels(
					absent(),
					of(message),
					channelTag),
					REPLY_DISCARDED)).inc();
			return REPLY_DISCARDED;
		}

		// Computed once with both the command and the reply, then shared by the completed,
		// fragment and error counters below.
		String[] baseLabels = mIpcHelper.baseConnectorReceptionLabels(of(control.getCommand()), of(message), channelTag);
		// Example: a done reply increments both completed and fragments, a stopped reply only
		// completed, and a normal reply only fragments.
		if (FINAL_STATES.contains(streamState))
		{
			TOTAL_REPLIES_COMPLETED.labels(baseLabels).inc();
		}

		if (FRAGMENT_TRANSFER_STATES.contains(streamState))
		{
			TOTAL_REPLY_FRAGMENTS.labels(baseLabels).inc();
		}

		if (hasError(response))
		{
			TOTAL_REPLY_ERRORS.labels(mIpcHelper.appendErrorClass(baseLabels, response)).inc();
		}

		// Built before the reply is delivered. It carries the method info (absent for raw
		// controls), the original command, and the reply control: the proxy, absent for the
		// immediate control, or the raw control for raw registrations.
		ListenerOutcome outcome =
				new ListenerOutcomeImpl(getMethodInfo(control), control.getCommand(), getReplyControl(control));

		// Decodes the byte string when no parsed protobuf is present; the new ProtobufAndMetadata
		// keeps the original metadata with the decoded payload.
		Message protobuf = getProtobuf(message, replyMetadata);
		ProtobufAndMetadata myMessage = new ProtobufAndMetadata(message.getMetadata(), protobuf);
		// For method-backed controls, a non-null payload must have exactly the class of the
		// method's default response instance, otherwise IllegalArgumentException is thrown; a null
		// payload, as in failure replies, passes.
		if (outcome.getMethodInfo().isPresent())
		{
			Class<? extends Message> expectedResponseClass =
					outcome.getMethodInfo().get().getDefaultResponseInstance().getClass();
			checkArgument(protobuf == null || protobuf.getClass().equals(expectedResponseClass),
					"Default response class is '%s' and reply message class is '%s'",
					expectedResponseClass.getName(),
					protobuf == null ? "N/A" : protobuf.getClass());
		}

		// Delivery to the raw control comes last, after counting and validation.
		control.notifyReplyReceived(myMessage);

		return outcome;
	}

	private String[] appendReason(String[] baseLabels, ListenerOutcome outcome)
	{
		// The outcome value becomes the trailing "reason" label expected by
		// TOTAL_REPLIES_DISCARDED.
		return mIpcHelper.appendSimpleLabel(baseLabels, outcome.getOutcomeValue());
	}

	private Optional<MethodInfo> getMethodInfo(BaseResponseControl control)
	{
		if (control instanceof BaseResponseControlWithMethodInfo)
		{
			return Optional.of(((BaseResponseControlWithMethodInfo)control).getMethodInfo());
		}

		return Optional.absent();
	}

	/**
	 * Raw registrations have no typed wrapper, so their outcome exposes the raw future or queue
	 * itself.
	 */
	private Optional<? extends BaseRpcReply> getReplyControl(BaseResponseControl control)
	{
		if (control instanceof BaseResponseControlWithMethodInfo)
		{
			return ((BaseResponseControlWithMethodInfo)control).getReplyControlInstance();
		}

		return Optional.of(control.getRawControl());
	}

	/**
	 * Payload precedence: an already parsed protobuf, then the byte string decoded by the
	 * registry, then null when the message has neither.
	 */
	private Message getProtobuf(ProtobufAndMetadata message, CommandMetadata replyMetadata)
	{
		Message protobuf = message.getProtobuf();

		if (protobuf != null)
		{
			return protobuf;
		}
		else
		{
			ByteString byteString = message.getByteString();
			if (byteString == null)
			{
				return null;
			}

			return convertToProtobuf(replyMetadata, byteString);
		}
	}

	private void cancelTimeout(BaseResponseControl control)
	{
		if (control != null && control.hasTimeout())
		{
			control.getTimeout().cancel(false);
		}
	}

	/**
	 * The message type is chosen by the reply metadata's protocol and command wire ids. A pair
	 * unknown to the registry is parsed as NonRegisteredMessage, and bytes that fail to parse are
	 * logged and yield null instead of an exception.
	 */
	private Message convertToProtobuf(CommandMetadata replyMetadata, ByteString byteString)
	{
		Message messageInstance;
		Descriptors.Descriptor command = mMessageRegistry.getDescriptorByCommandIds(
				replyMetadata.getProtocolWireId(),
				replyMetadata.getCommandWireId())
				.orElse(null);
		if (command != null)
		{
			messageInstance = mProtobufs.getDefaultInstance(command);
		}
		else
		{
			// Non-registered message
			messageInstance = NonRegisteredMessage.getDefaultInstance();
		}

		Message protobuf = null;
		try
		{
			// newBuilderForType on the default instance gives an empty builder of the right type,
			// which is then filled from the raw bytes.
			protobuf = messageInstance.newBuilderForType().mergeFrom(byteString.toByteArray()).build();
		}
		catch (InvalidProtocolBufferException e)
		{
			mEventRecorder.info(
					"a661208a-533d-4048-bb6e-7113a3aa3a65",
					e,
					"Can't convert byte string {1} to expected message type {2}, set payload to null",
					mEventRecorder.newArgument("ByteStringPayload", byteString),
					mEventRecorder.newArgument(InfrastructureDomain.className, messageInstance.getClass()));
		}
		return protobuf;
	}

	@Override
	public RpcResponseControl registerCommand(
			Channel channel,
			ProtobufAndMetadata command,
			MethodInfo info,
			Optional<Long> timeoutMillis)
	{
		// The cast holds because newControl, given method info, only returns subclasses of
		// BaseResponseControlWithMethodInfo, which implement RpcResponseControl.
		return (RpcResponseControl)registerCommand(channel, command, of(info), timeoutMillis);
	}

	@Override
	public RawRpcResponseControl registerRawCommand(Channel channel, ProtobufAndMetadata command, Optional<Long> timeoutMillis)
	{
		// Without method info, newControl builds a raw single or queue control, which leaves
		// replies as unconverted protobufs.
		return registerCommand(channel, command, absent(), timeoutMillis);
	}

	private BaseResponseControl registerCommand(
			Channel channel,
			ProtobufAndMetadata command,
			Optional<MethodInfo> info,
			Optional<Long> timeoutMillis)
	{
		// This id is the key that messageReceived later matches against each reply's request UUID.
		UUID commandId = command.getMetadata().getRequest().getCommandUuid();
		BaseResponseControl control;

		synchronized (this)
		{
			// A duplicate command id throws before its timeout is scheduled and before the earlier
			// control in the map is replaced.
			checkArgument(!mResponseControls.containsKey(commandId),
					"Command '%s' of class '%s' cannot be registered twice",
					commandId,
					command.getProtobuf().getClass().getName());

			// The timeout is scheduled while the lock is held and before the control is stored.
			// Its task calls messageReceived, which takes this same lock, so even a zero delay
			// cannot look up the id before the put below completes.
			Optional<ScheduledFuture<?>> commandTimeout = registerTimeout(channel, command, timeoutMillis);

			control = newControl(command, info, channel, mProtobufs, commandTimeout);

			mResponseControls.put(commandId, control);
		}

		return control;
	}

	/**
	 * Picks the wrapper: with no method info, a raw single or queue control by raw type; with a
	 * response control type, a proxied future or queue; otherwise an ImmediateResponseControl,
	 * whose raw control newRawControl always makes a future.
	 */
	private BaseResponseControl newControl(
			ProtobufAndMetadata command,
			Optional<MethodInfo> optionalInfo,
			Channel c,
			Protobufs protobufs,
			Optional<ScheduledFuture<?>> commandTimeout)
	{
		BaseRpcReply rawControl = newRawControl(command, optionalInfo, c);

		if (!optionalInfo.isPresent())
		{
			if (rawControl instanceof RawRpcReplyFuture)
			{
				return new SingleRawResponseControl((RawRpcReplyFuture)rawControl, command, c, commandTimeout);
			}
			else
			{
				return new QueueRawResponseControl((RawRpcReplyQueue)rawControl, command, c, commandTimeout);
			}
		}

		MethodInfo info = optionalInfo.get();
		if (info.hasResponseControl())
		{
			if (rawControl instanceof RawRpcReplyFuture)
			{
				return new FutureResponseControl(
						(RawRpcReplyFuture)rawControl,
						command,
						info,
						c,
						protobufs,
						mEventRecorder,
						commandTimeout);
			}

			// Reached only when the raw control is not a future, which newRawControl makes a queue
			// for queue-assignable control types.
			return new QueueResponseControl((RawRpcReplyQueue)rawControl, command, info, c, protobufs, mEventRecorder, commandTimeout);
		}

		return new ImmediateResponseControl(
				(RawRpcReplyFuture)rawControl,
				command,
				info,
				c,
				protobufs,
				mEventRecorder,
				commandTimeout);
	}

	/**
	 * Without method info, only syncStream requests get a queue, and every other type gets a
	 * future. With method info, the declared control type decides, and a method without a control
	 * type gets a future for a single blocking reply.
	 */
	private BaseRpcReply newRawControl(
			ProtobufAndMetadata command,
			Optional<MethodInfo> optionalInfo,
			Channel c)
	{
		if (!optionalInfo.isPresent())
		{
			if (CommandType.syncStream.equals(command.getMetadata().getRequest().getType()))
			{
				return mRawControlFactory.newQueue(command, c);
			}
			else
			{
				return mRawControlFactory.newFuture(command, c);
			}
		}

		MethodInfo info = optionalInfo.get();
		if (info.hasResponseControl())
		{
			Class<?> controlType = info.getResponseControlType();
			if (RpcReplyFuture.class.isAssignableFrom(controlType))
			{
				return mRawControlFactory.newFuture(command, c);
			}
			else if (RpcReplyQueue.class.isAssignableFrom(controlType))
			{
				return mRawControlFactory.newQueue(command, c);
			}

			// A control type that is neither a future nor a queue cannot be served by any wrapper,
			// so registration fails here.
			throw new IllegalStateException("Unrecognized response control of type '" + controlType.getName() + "'");
		}

		return mRawControlFactory.newFuture(command, c);
	}

	/**
	 * Example: a timeoutMillis of 5000 with the clock at instant T gives expiration T plus 5000 ms
	 * and schedules the task 5000 ms from now on the channel's event loop. An absent value
	 * schedules nothing.
	 */
	private Optional<ScheduledFuture<?>> registerTimeout(
			Channel channel,
			ProtobufAndMetadata command,
			Optional<Long> timeoutMillis)
	{
		if (!timeoutMillis.isPresent())
		{
			return Optional.absent();
		}

		long timeout = timeoutMillis.get();
		Instant creation = mClock.instant();
		Instant expiration = creation.plus(timeout, ChronoUnit.MILLIS);
		ScheduledFuture<?> timeoutFuture = channel.eventLoop().schedule(
				new CommandTimeoutTask(creation, expiration, mProtobufs, command, this, channel, mEventRecorder),
				timeout,
				TimeUnit.MILLISECONDS);
		return Optional.of(timeoutFuture);
	}

	/**
	 * Collects the affected commands under the lock, then releases it before feeding failure
	 * replies. messageReceived takes the lock again and may remove map entries, which cannot
	 * happen while the key set is being iterated.
	 */
	@Override
	public void channelClosed(ChannelHandlerContext context)
	{
		Channel closedChannel = context.channel();
		List<ProtobufAndMetadata> commandsOnClosedChannel = Lists.newArrayList();
		synchronized (this)
		{
			for (UUID id : mResponseControls.keySet())
			{
				BaseResponseControl control = mResponseControls.get(id);
				// Nested-class private fields are reachable from the enclosing class, so the
				// control's channel and command are read directly.
				if (control.mChannel.equals(closedChannel))
				{
					mEventRecorder.info(
							"dec26d22-c699-4182-83da-3f164c49239a",
							"Channel closed for control of type {1}",
							mEventRecorder.newArgument(InfrastructureDomain.className,
									control.mCommand.getProtobuf().getClass().getName()));
					commandsOnClosedChannel.add(control.mCommand);
				}
			}
		}
		if (commandsOnClosedChannel.isEmpty())
		{
			mEventRecorder.info(
					"2f376764-2235-49bf-a0b4-63f711a9fa5b",
					"No controls working with channel {1} on pipeline {2}",
					mEventRecorder.newArgument("channel", closedChannel),
					mEventRecorder.newArgument("handlers", closedChannel.pipeline().names()));
			return;
		}
		mEventRecorder.info(
				"4a597ca0-46c1-4a28-9ec0-f6802449bfea",
				"All controls working with channel {1} on pipeline {2} closed",
				mEventRecorder.newArgument("channel", closedChannel),
				mEventRecorder.newArgument("handlers", closedChannel.pipeline().names()));
		for (ProtobufAndMetadata command : commandsOnClosedChannel)
		{
			RequestInfo request = command.getMetadata().getRequest();
			CommandMetadata metadata = mProtobufs.newFailureMetadata(request,
					new ChannelClosedException("The channel has been closed"));
			ProtobufAndMetadata pam = new ProtobufAndMetadata(metadata, (Message)null);
			// Each command gets a failure reply carrying ChannelClosedException on the same
			// channel; the returned outcome is not used.
			messageReceived(context.channel(), pam);
		}
	}

	/**
	 * Any lookup failure is wrapped in IllegalStateException, which the JVM surfaces as
	 * ExceptionInInitializerError, so the class cannot be used at all when the control interfaces
	 * drift from these names.
	 */
	static
	{
		try
		{
			METHOD_GET_REQUEST = BaseRpcReply.class.getMethod("getRequest").getName();
			METHOD_GET_SOURCE_APPLICATION = BaseRpcReply.class.getMethod("getSourceApplication").getName();
			METHOD_GET_DESTINATION = BaseRpcReply.class.getMethod("getDestination").getName();
			METHOD_GET_CHANNEL = BaseRpcReply.class.getMethod("getChannel").getName();
			METHOD_GET = RpcReplyFuture.class.getMethod("get").getName();
			METHOD_IS_DONE = RpcReplyFuture.class.getMethod("isDone").getName();
			METHOD_ADD_LISTENER = RpcReplyFuture.class.getMethod(
					"addListener", RpcReplyListener.class, Executor.class).getName();
			METHOD_TAKE = RpcReplyQueue.class.getMethod("take").getName();
			METHOD_TAKE_ALL = RpcReplyQueue.class.getMethod("takeAll").getName();
			METHOD_REQUEST_PAUSE = RpcReplyQueue.class.getMethod("requestPause").getName();
			METHOD_REQUEST_UNPAUSE = RpcReplyQueue.class.getMethod("requestUnpause").getName();
			METHOD_REQUEST_STOP = RpcReplyQueue.class.getMethod("requestStop").getName();
			METHOD_IS_FINISHED = RpcReplyQueue.class.getMethod("isFinished").getName();
			METHOD_POLL_WITH_TIMEOUT = RpcReplyQueue.class.getMethod("poll", long.class, TimeUnit.class).getName();
			METHOD_POLL = RpcReplyQueue.class.getMethod("poll").getName();
			METHOD_CLOSE = AutoCloseable.class.getMethod("close").getName();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("The definition of RPC control types ('"
					+ RpcReplyFuture.class.getName() + "' and '"
					+ RpcReplyQueue.class.getName() + "') differs from the handled control types in class '"
					+ RpcResponseListenerImpl.class.getName() + "'", e);
		}
	}

	/**
	 * Tolerates a null response, which counts as no error.
	 */
	private static boolean hasError(ResponseInfo response)
	{
		if (response == null)
		{
			return false;
		}

		return response.hasError();
	}

	/**
	 * Utility class to unpack protobufs into a call's response
	 */
	private static final class Unpacker
	{
		/**
		 * The original command's metadata, used in the error log and in deserialization failure
		 * messages rather than for decoding.
		 */
		private final CommandMetadata mCommandMetadata;
		private final Channel mChannel;
		private final MethodInfo mMethodInfo;
		private final Protobufs mProtobufs;
		private final EventRecorder mLocalEventRecorder;

		private Unpacker(
				CommandMetadata commandMetadata,
				Channel channel,
				MethodInfo methodInfo,
				Protobufs protobufs,
				EventRecorder eventRecorder)
		{
			mCommandMetadata = checkNotNull(commandMetadata);
			mChannel = checkNotNull(channel);
			mMethodInfo = checkNotNull(methodInfo);
			mProtobufs = checkNotNull(protobufs);
			mLocalEventRecorder = checkNotNull(eventRecorder);
		}

		MethodInfo getMethodInfo()
		{
			return mMethodInfo;
		}

		/**
		 * The order matters. An error in the response is logged and thrown as a rebuilt exception,
		 * even if a payload is present. A void or Void method then returns null. A payload that is
		 * already the declared class is returned as is. Anything else is cast to SimpleResponse
		 * and converted to the declared type by Protobufs.
		 */
		Object unpackReply(ProtobufAndMetadata reply) throws Exception
		{
			// An error in the reply metadata wins over the protobuf content
			if (reply.getMetadata().getResponse().hasError())
			{
				mLocalEventRecorder.error(
						"e73dfb01-744a-4b29-adb4-24f929f54097",
						"Received the following error:\nOriginal command:\n{1}\n\nChannel information:\n{2}",
						mLocalEventRecorder.newArgument(InfrastructureDomain.command,
								mCommandMetadata.getRequest().getCommandUuid()),
						mLocalEventRecorder.newArgument(InfrastructureDomain.channel, mChannel));

				// buildDeclaredException may itself throw IpcClassNotFoundException,
				// IpcRuntimeException, UnknownIpcErrorClassException or
				// DeserializationErrorException before anything is returned to throw here.
				throw buildDeclaredException(reply.getMetadata().getResponse().getError());
			}

			// Methods declared as void carry no response
			Class<?> declaredResponse = mMethodInfo.getResponseType();
			if (void.class.equals(declaredResponse) || Void.class.equals(declaredResponse))
			{
				return null;
			}

			//If the call returns a simple response, it is deserialized into a
			//simple response instance by the lower levels.
			//Replace it with the EXACT return type
			Message response = reply.getProtobuf();
			// An exact class match covers replies whose payload was already parsed as the declared
			// message by convertToProtobuf.
			if (declaredResponse.equals(response.getClass()))
			{
				return response;
			}

			return mProtobufs.unpackReply((SimpleResponse)response, declaredResponse);
		}

		/**
		 * Builds the top-level exception in four steps: load the remote class, reject runtime
		 * exceptions, require a declared supertype, then construct it with the remote message,
		 * stack trace and cause chain.
		 */
		private Exception buildDeclaredException(ServiceError error)
				throws IpcClassNotFoundException, IpcRuntimeException, DeserializationErrorException,
				UnknownIpcErrorClassException
		{
			BaseError baseError = error.getBaseError();
			Class<? extends Exception> exceptionClass = loadExceptionClass(baseError);
			assertNotRuntimeException(baseError, exceptionClass);
			Class<? extends Exception> exceptionType = selectExceptionType(exceptionClass, baseError);

			return newException(exceptionType, error.getBaseError(), true);
		}

		/**
		 * Any RuntimeException subtype is reported as IpcRuntimeException naming the declared
		 * exceptions and keeping the remote trace, instead of being recreated.
		 */
		private void assertNotRuntimeException(BaseError error, Class<?> exceptionClass)
				throws IpcRuntimeException
		{
			if (RuntimeException.class.isAssignableFrom(exceptionClass))
			{
				IpcRuntimeException x = new IpcRuntimeException("Service serialized a runtime exception of type '"
						+ error.getClassName() + "' instead of any of " + mMethodInfo.getDeclaredExceptions().keySet()
						+ ". The error message and stack trace follow:\n" + error.getMessage());
				x.setStackTrace(newStackTraceElement(error));

				throw x;
			}
		}

		/**
		 * The class is loaded through Unpacker's own class loader without running static
		 * initializers. A loaded class that is not a Throwable is reported like a missing class,
		 * so both cases end in IpcClassNotFoundException with the remote trace.
		 */
		private <T extends Throwable> Class<? extends T> loadExceptionClass(BaseError error)
				throws IpcClassNotFoundException
		{
			// Get the error class
			// We will throw if an error occurs as we won't be able to find a match in the error map
			try
			{
				// The class is loaded without being initialized, and only throwable types are accepted. We assume the
				// unsafe cast is valid as we are only supposed to handle declared exceptions. Otherwise, we will get a
				// class cast exception later on.
				Class<?> loadedClass = Class.forName(error.getClassName(), false, Unpacker.class.getClassLoader());
				if (!Throwable.class.isAssignableFrom(loadedClass))
				{
					throw new ClassNotFoundException("Class '" + error.getClassName() + "' is not a throwable type");
				}

				@SuppressWarnings("unchecked")
				Class<? extends T> errorType = (Class<? extends T>)loadedClass;
				return errorType;
			}
			catch (ClassNotFoundException e)
			{
				IpcClassNotFoundException x =
						new IpcClassNotFoundException("Unable to find class '" + error.getClassName()
								+ "' contained in the following error message:\n" + error, e);
				x.setStackTrace(newStackTraceElement(error));

				throw x;
			}
		}

		/**
		 * Rebuilds an exception's properties message. A mismatch between the declared and received
		 * message names only logs a warning and the bytes are still merged, while bytes that
		 * cannot be parsed throw DeserializationErrorException.
		 */
		private Message buildProperties(String exceptionClassName, Class<? extends Message> msgType,
				ErrorProperties props)
				throws DeserializationErrorException
		{
			Message.Builder defaultMessage = mProtobufs.newBuilderForType(msgType);
			String declaredMessageName = defaultMessage.getDescriptorForType().getFullName();

			if (!declaredMessageName.equals(props.getMessageName()))
			{
				mLocalEventRecorder.warn(
						"03a3eeac-1d98-4054-bc07-690c4ac52d2e",
						"Warning, the client and server are running incompatible versions."
								+ " Received message of type {1}, which does not match message type {2} for exception {3}",
						mLocalEventRecorder.newArgument(InfrastructureDomain.className, props.getMessageName()),
						mLocalEventRecorder.newArgument(InfrastructureDomain.className, declaredMessageName),
						mLocalEventRecorder.newArgument(InfrastructureDomain.className, exceptionClassName));
			}

			try
			{
				return defaultMessage.mergeFrom(props.getProperties()).build();
			}
			catch (InvalidProtocolBufferException e)
			{
				throw new DeserializationErrorException("Unable to deserialize message as " + declaredMessageName, e);
			}
		}

		/**
		 * Walks from the exception class up through its superclasses and returns the return type
		 * of the first declared method annotated with ExceptionProperties. Example: E extends B,
		 * and B declares an annotated method returning P; E has none, so P is found at B. Running
		 * past the top of the hierarchy returns null.
		 */
		private Class<? extends Message> getExceptionPropertiesMessage(Class<? extends Throwable> exceptionClass)
		{
			if (exceptionClass == null)
			{
				return null;
			}

			for (Method m : exceptionClass.getDeclaredMethods())
			{
				if (m.isAnnotationPresent(ExceptionProperties.class))
				{
					@SuppressWarnings("unchecked")
					Class<? extends Message> msgClass = (Class<? extends Message>)m.getReturnType();
					return msgClass;
				}
			}

			@SuppressWarnings("unchecked")
			Class<? extends Throwable> superclass = (Class<? extends Throwable>)exceptionClass.getSuperclass();

			return getExceptionPropertiesMessage(superclass);
		}

		/**
		 * Turns a serialized exception into an open exception
		 *
		 * This method must construct any exception with a string, always. It must always provide the cause and stack
		 * trace to the thrown exception.
		 *
		 * @param <T> Type of the exception to construct
		 * @param xType Type of the exception
		 * @param baseError Data generated remotely
		 * @param isTopLevel Whether the exception is the top-level exception or a cause; used to adjust the message
		 * @return The new exception
		 * @throws DeserializationErrorException If the exception cannot be deserialized
		 */
		private <T extends Throwable> T newException(Class<? extends T> xType, BaseError baseError, boolean isTopLevel)
				throws DeserializationErrorException
		{
			// Constructor choice: when the remote error has properties and the class chain
			// declares a properties message, the (String, message class) constructor is used;
			// otherwise the (String) constructor. Any reflective failure becomes
			// DeserializationErrorException carrying the remote trace.
			T x;
			Class<? extends Message> propertiesMessageType = getExceptionPropertiesMessage(xType);

			if (baseError.hasProperties() && propertiesMessageType != null)
			{
				Message message = buildProperties(xType.getName(), propertiesMessageType, baseError.getProperties());
				try
				{
					// The constructor is looked up with the built message's runtime class, so the
					// exception must declare that exact parameter type.
					x = xType.getConstructor(String.class, message.getClass())
							.newInstance(baseError.getMessage(), message);
				}
				catch (Exception e)
				{
					String deserializationMessage = computeDeserializationExceptionMessage(
							baseError,
							isTopLevel,
							mCommandMetadata,
							xType.getName() + "( java.lang.String, com.google.protobuf.Message )");
					DeserializationErrorException d = new DeserializationErrorException(deserializationMessage, e);
					d.setStackTrace(newStackTraceElement(baseError));

					throw d;
				}
			}
			else
			{
				try
				{
					x = xType.getConstructor(String.class).newInstance(baseError.getMessage());
				}
				catch (Exception e)
				{
					String deserializationMessage = computeDeserializationExceptionMessage(
							baseError,
							isTopLevel,
							mCommandMetadata,
							xType.getName() + "( java.lang.String )");
					DeserializationErrorException d = new DeserializationErrorException(deserializationMessage, e);
					d.setStackTrace(newStackTraceElement(baseError));

					throw d;
				}
			}

			// The local stack trace is replaced with the remote one so the rebuilt exception
			// points at the service's code.
			x.setStackTrace(newStackTraceElement(baseError));
			if (baseError.hasCause())
			{
				initCause(x, baseError);
			}

			return x;
		}

		private String computeDeserializationExceptionMessage(
				BaseError baseError,
				boolean isTopLevel,
				CommandMetadata metadata,
				String constructorString)
		{
			RequestInfo requestInfo = metadata.getRequest();
			ServiceAtApplication destination = new ServiceAtApplication(
					requestInfo.getDestinationService(),
					requestInfo.getDestinationApplicationUuid());

			// Top-level failures suggest a mismatched protocol base exception, while cause
			// failures suggest newer or third-party exceptions the client cannot rebuild.
			if (isTopLevel)
			{
				return "Unable to create top level exception using '" + constructorString + "'.\n"
						+ "The protocol on remote service '" + destination
						+ "' might define a different protocol base exception than the one this client '"
						+ requestInfo.getSourceApplicationUuid() + "' expects.\n"
						+ "Look at the service logs to make sure that a compatible version of the protocol is used with this client.\n"
						+ "Command metadata was:\n" + metadata + "\n"
						+ "The original message and stack trace follow:\n" + baseError.getMessage();
			}

			return "Unable to create exception cause using '" + constructorString + "'.\n"
					+ "The protocol on remote service '" + destination + "' might serialize newer protocol subexceptions"
					+ " or 3rd party exceptions that this client '" + requestInfo.getSourceApplicationUuid() + "' cannot deserialize.\n"
					+ "Looking at the service logs should give more information on the cause for this issue.\n"
					+ "Command metadata was:\n" + metadata + "\n"
					+ "The original message and stack trace follow:\n" + baseError.getMessage();
		}

		/**
		 * Throwable.initCause throws IllegalStateException when a cause was already set, for
		 * instance by the exception's constructor; that case is logged with the built cause's
		 * stack trace and the built cause is dropped.
		 */
		private <T extends Throwable> void initCause(T throwable, BaseError baseError)
		{
			// Attempt to initialize the cause if it isn't done yet
			Throwable cause = buildCause(baseError.getCause());
			try
			{
				throwable.initCause(cause);
			}
			catch (IllegalStateException exception)
			{
				mLocalEventRecorder.warn(
						"cfdb6bbe-f568-484f-98a1-a3dd29593fd2",
						"Could not initialize cause {1} on exception of type {2}",
						mLocalEventRecorder.newArgument("exception cause", getStackTrace(cause)),
						mLocalEventRecorder.newArgument("exception type", throwable.getClass()));
			}
		}

		private String getStackTrace(Throwable throwable)
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			// Closing the PrintWriter flushes it into the byte stream before toString reads it, so
			// the captured trace is complete.
			try (PrintWriter out = new PrintWriter(os))
			{
				throwable.printStackTrace(out);
			}

			return os.toString();
		}

		/**
		 * Unlike the top-level path, causes skip the runtime and declared-type checks, and
		 * failures to load or build them become the cause instead of propagating.
		 */
		private Throwable buildCause(BaseError cause)
		{
			// Attempt to find an exception that matches the cause gracefully
			Class<? extends Throwable> exceptionClass;
			try
			{
				exceptionClass = loadExceptionClass(cause);
			}
			catch (IpcClassNotFoundException e)
			{
				return e;
			}
			try
			{
				return newException(exceptionClass, cause, false);
			}
			catch (DeserializationErrorException e)
			{
				return e;
			}
		}

		private StackTraceElement[] newStackTraceElement(BaseError error)
		{
			// Maps each remote trace entry one to one onto a StackTraceElement, and an empty
			// remote trace gives an empty array.
			List<ErrorTraceElement> trace = error.getTraceList();
			if (trace.isEmpty())
			{
				return new StackTraceElement[0];
			}

			StackTraceElement[] elements = new StackTraceElement[trace.size()];
			for (int i = 0; i < elements.length; ++i)
			{
				ErrorTraceElement element = trace.get(i);
				elements[i] = new StackTraceElement(
						element.getDeclaringClass(),
						element.getMethodName(),
						element.getFileName(),
						element.getLineNumber());
			}

			return elements;
		}

		/**
		 * Returns the remote class itself, not the declared one, when some declared exception is a
		 * supertype of it. Example: with IOException declared, a remote FileNotFoundException is
		 * rebuilt as FileNotFoundException. With no declared exceptions, this always throws
		 * UnknownIpcErrorClassException.
		 */
		private Class<? extends Exception> selectExceptionType(Class<? extends Exception> errorType, BaseError error)
				throws UnknownIpcErrorClassException
		{
			// Accept the error type if one of the declared errors is a supertype of it; otherwise throw an unknown
			// error
			for (Class<? extends Exception> item : mMethodInfo.getDeclaredExceptions().values())
			{
				if (item.isAssignableFrom(errorType))
				{
					return errorType;
				}
			}

			UnknownIpcErrorClassException x =
					new UnknownIpcErrorClassException("Error type '" + error.getClassName()
							+ "' is undefined for method [" + mMethodInfo.getMethod() + "]. The original message and stack trace follow:\n");
			x.setStackTrace(newStackTraceElement(error));

			throw x;
		}
	}
}
